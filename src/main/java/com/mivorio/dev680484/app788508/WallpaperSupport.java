package com.mivorio.dev680484.app788508;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

public final class WallpaperSupport {

    private WallpaperSupport() {
    }

    // From Android 2.1 (API 7) the system gallery answers "set as" (ACTION_ATTACH_DATA) with its
    // wallpaper cropper.
    public static boolean supportsSetAs() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1;
    }

    // From Android 2.1 (API 7) the platform's wallpaper picker (ACTION_SET_WALLPAPER) lists the
    // gallery as a source, so the saved and scanned copy can be picked there.
    public static boolean hasFallbackSetter() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1;
    }

    public static void launchFallbackSetter(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
