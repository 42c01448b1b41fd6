package com.mivorio.dev680484.app788508;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the ad network, which is not part of this project: it fills the ad slot with a
 * plain placeholder and loads nothing.
 */
public final class AdHelper {

    private AdHelper() {
    }

    public static void loadAd(Activity activity, LinearLayout layout) {
        if (layout != null) {
            TextView placeholder = new TextView(activity);
            placeholder.setText("Ad");
            layout.removeAllViews();
            layout.addView(placeholder);
        }
    }
}
