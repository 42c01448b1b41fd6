package com.mivorio.dev680484.app788508;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens. Each screen names its layout, title and type through the hooks, and
 * setupWindow puts them in place.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    public abstract String[] getActivityClasses();

    protected abstract String getActivityType();

    protected abstract String getActivityTitle();

    protected abstract boolean isSettingNone();

    protected abstract void setContentLayout();

    protected abstract boolean isLauncherActivity();

    // Screens that show ads override this.
    public void setupAds() {
    }

    protected void setupWindow() {
        setContentLayout();
        setTitle(getActivityTitle());
    }

    /**
     * Compares the setting that the app ships (R.string.app_setting) with a given value.
     */
    public static class SettingChecker {
        public boolean matches(Context context, String value) {
            return context.getString(R.string.app_setting).equals(value);
        }
    }
}
