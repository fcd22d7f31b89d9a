/*
 * Keeps the application context in a static field once onCreate runs, and hands out one cached
 * thread pool for background work. log writes debug lines under a single tag.
 */
package com.cynetor.graphice.application;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class App extends Application {

    public static Context context;

    /**
     * Shared by the background palette work and the picture's tile loading.
     */
    private static final Executor executor = Executors.newCachedThreadPool();

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    public static Executor getExecutor() {
        return executor;
    }

    public static void log(String message) {
        Log.d("Graphice", message);
    }
}
