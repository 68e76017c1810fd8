/*
 * Reads the flag "enabled" from the private "tv_settings" preferences; with nothing stored,
 * isEnabled returns true, and nothing here ever writes it.
 */
package com.belvatro.security.plugin.ctdpad.fg.model;

import android.content.Context;
import android.content.SharedPreferences;

/** The plug-in's TV switch, kept in SharedPreferences; on until turned off. */
public class TvSettings {

    private final SharedPreferences prefs;

    public TvSettings(Context context) {
        prefs = context.getSharedPreferences("tv_settings", Context.MODE_PRIVATE);
    }

    public boolean isEnabled() {
        return prefs.getBoolean("enabled", true);
    }
}
