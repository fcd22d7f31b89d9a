package com.cynetor.graphice.activities;

import android.preference.PreferenceManager;

import com.cynetor.graphice.application.App;

public class Settings {

    public static class Prefs {

        /**
         * The most colours a palette may hold; 16, the support Palette's own default, when unset.
         */
        public static int getPaletteColorCount() {
            return PreferenceManager.getDefaultSharedPreferences(App.context).getInt("palette_color_count", 16);
        }
    }
}
