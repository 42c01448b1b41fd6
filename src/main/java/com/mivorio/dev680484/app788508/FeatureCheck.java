package com.mivorio.dev680484.app788508;

import android.os.Build;

public final class FeatureCheck {

    private FeatureCheck() {
    }

    // WallpaperManager, which setting the wallpaper ends in, arrived with Android 2.0 (API 5).
    public static boolean isWallpaperBlocked() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }
}
