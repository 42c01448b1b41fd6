package com.mivorio.dev680484.app788508;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays the host's part (Robolectric stands for Android), starting the app's launcher
 * activity and printing what its screen holds. Run with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Gallery147753 activity = Gallery147753Test.startFromLauncher();
        RecyclerView grid = activity.findViewById(R.id.recycler);
        System.out.println("Screen: " + activity.getLocalClassName() + ", title \"" + activity.getTitle() + "\"");
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
            Bitmap bitmap = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
            System.out.printf("  cell %d: %s%s, %dx%d px, colour #%06x%n", i, Gallery147753Test.GALLERY,
                    activity.adapter.photoFiles[i], bitmap.getWidth(), bitmap.getHeight(), bitmap.getPixel(0, 0) & 0xffffff);
        }
    }
}
