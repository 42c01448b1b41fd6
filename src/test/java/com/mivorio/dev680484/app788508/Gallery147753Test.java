package com.mivorio.dev680484.app788508;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class Gallery147753Test {

    static final String GALLERY = "Gallery147753/gallery_0/";

    /** Starts the activity that the launcher would, and waits until each thumbnail has its image. */
    static Gallery147753 startFromLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        final Gallery147753 activity = (Gallery147753) Robolectric.buildActivity(launcher, launch).setup().get();
        waitFor(() -> {
            RecyclerView grid = activity.findViewById(R.id.recycler);
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
                    return false;
                }
            }
            return grid.getChildCount() > 0;
        });
        return activity;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static int assetColor(String assetPath) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in).getPixel(0, 0);
        }
    }

    static int shownColor(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void launcherStartsTheIndexWithOneLoadedThumbnailPerEntry() throws Exception {
        Gallery147753 activity = startFromLauncher();
        String[] thumbs = activity.getResources().getStringArray(R.array.Gallery147753_photo_index_files);
        RecyclerView grid = activity.findViewById(R.id.recycler);

        assertEquals(activity.getString(R.string.Gallery147753_activity_title), activity.getTitle());
        assertEquals(thumbs.length, grid.getChildCount());
        for (int i = 0; i < thumbs.length; i++) {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
            assertEquals(assetColor(GALLERY + thumbs[i]), shownColor(thumbnail));
        }
    }
}
