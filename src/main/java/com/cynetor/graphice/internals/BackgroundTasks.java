/*
 * Starts an AsyncTask on the app's shared cached thread pool through executeOnExecutor, so such
 * tasks can run side by side.
 */
package com.cynetor.graphice.internals;

import android.os.AsyncTask;

import com.cynetor.graphice.application.App;

public class BackgroundTasks {

    public static <Params> void execute(AsyncTask<Params, ?, ?> task, Params[] params) {
        task.executeOnExecutor(App.getExecutor(), params);
    }
}
