/*
 * Reads the int kept under "index" in the default shared preferences of the given context's app.
 */
package com.mivorio.dev680484.app788508;

import android.content.Context;
import android.preference.PreferenceManager;

public final class IndexPreferences {

    private static final String KEY_INDEX = "index";

    private IndexPreferences() {
    }

    // The saved index, 0 when none has been saved.
    public static int getIndex(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_INDEX, 0);
    }
}
