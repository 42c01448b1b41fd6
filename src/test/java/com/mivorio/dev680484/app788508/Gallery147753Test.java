/*
 * Runs the gallery under Robolectric, from the launcher's grid through the full-size screen, the
 * image loader's cache and tag check, and the long-press menu to sharing through
 * FileAssetProvider. startFromLauncher builds the activity from the manifest's launch intent and
 * blocks until each thumbnail has a drawable. waitFor drains the main looper so that AsyncTask
 * results are applied. menuFor, assetBytes and assetColor are shared with WallpaperTest and
 * StartApp, and they compare what is shown against the assets read directly.
 */
package com.mivorio.dev680484.app788508;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class Gallery147753Test {

    /**
     * Same prefix that Gallery147753_Content puts before a photo file name; the tests append file
     * names to it to get asset paths.
     */
    static final String GALLERY = "Gallery147753/gallery_0/";

    /** Starts the activity that the launcher would, and waits until each thumbnail has its image. */
    static Gallery147753 startFromLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher class is taken from the manifest's launch intent rather than named, so the
        // cast below fails if the launcher is any activity other than Gallery147753.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives create, start and resume, so the grid is laid out and the thumbnail loads
        // have begun.
        final Gallery147753 activity = (Gallery147753) Robolectric.buildActivity(launcher, launch).setup().get();
        waitFor(() -> {
            RecyclerView grid = activity.findViewById(R.id.recycler);
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
                    return false;
                }
            }
            // Without this check an empty grid would count as fully loaded, because the loop above
            // returns false only for a child that lacks a drawable.
            return grid.getChildCount() > 0;
        });
        return activity;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, roughly five seconds, then returns silently,
        // leaving the caller's assertions to fail.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Idling runs the messages queued on the main thread, among them each ImageLoadTask's
            // onPostExecute, which sets the drawable.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The context menu that a long press on the grid cell at this position builds. */
    static ContextMenuBuilder menuFor(Gallery147753 activity, int position) {
        // createContextMenu on the cell fills the builder the way a long press would, with the
        // header and items the activity adds.
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        ((RecyclerView) activity.findViewById(R.id.recycler)).getChildAt(position).createContextMenu(menu);
        return menu;
    }

    static byte[] assetBytes(String assetPath) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(assetPath)) {
            // Raw file bytes, compared byte for byte against what is saved or served.
            return in.readAllBytes();
        }
    }

    static int assetColor(String assetPath) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(assetPath)) {
            // Corner pixel of the decoded asset; shownColor reads the centre pixel, so the
            // assertions expect those two colours to agree.
            return BitmapFactory.decodeStream(in).getPixel(0, 0);
        }
    }

    static int shownColor(ImageView view) {
        // The cast holds because ImageLoadTask and the cache only supply BitmapDrawables.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void launcherStartsTheIndexWithOneLoadedThumbnailPerEntry() throws Exception {
        Gallery147753 activity = startFromLauncher();
        // Thumbnails come from photo_index_files, while the full-size screen reads photo_files;
        // both are joined to GALLERY.
        String[] thumbs = activity.getResources().getStringArray(R.array.Gallery147753_photo_index_files);
        RecyclerView grid = activity.findViewById(R.id.recycler);

        assertEquals(activity.getString(R.string.Gallery147753_activity_title), activity.getTitle());
        // Expects every entry to be laid out at once, one grid child per entry.
        assertEquals(thumbs.length, grid.getChildCount());
        for (int i = 0; i < thumbs.length; i++) {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
            // Checks that cell i shows entry i, not just some loaded image.
            assertEquals(assetColor(GALLERY + thumbs[i]), shownColor(thumbnail));
        }
    }

    @Test
    public void loadedImageIsSetOnlyWhileTheTagNamesItsAssetAndIsCached() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The view is tagged with photo_3 while the task loads photo_2, as happens with a recycled
        // cell bound to another entry.
        String asset = GALLERY + "photo_2.jpg";
        ImageView rebound = new ImageView(app);
        rebound.setTag(GALLERY + "photo_3.jpg");
        ImageLoader loader = ImageLoader.getInstance(app);
        ImageLoadTask task = new ImageLoadTask(rebound, asset);

        // The first request finds nothing cached, returns null and starts the task.
        assertNull(loader.loadDrawable(asset, task));
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        // The decode finished, but onPostExecute skipped the view because its tag names another
        // asset.
        assertNull(rebound.getDrawable());

        // The new task is never run, because the drawable that doInBackground stored is now
        // returned straight from the cache.
        BitmapDrawable cached = loader.loadDrawable(asset, new ImageLoadTask(rebound, asset));
        assertEquals(assetColor(asset), cached.getBitmap().getPixel(0, 0));
    }

    @Test
    public void tapOnSecondCellOpensTheSecondPhoto() throws Exception {
        Gallery147753 activity = startFromLauncher();
        ((RecyclerView) activity.findViewById(R.id.recycler)).getChildAt(1).performClick();

        // Robolectric records the started intent instead of launching it.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery147753_Content.class.getName(), opened.getComponent().getClassName());
        // A default of -1 keeps a missing extra from passing as position 0.
        assertEquals(1, opened.getIntExtra("index_position", -1));

        Activity content = Robolectric.buildActivity(Gallery147753_Content.class, opened).setup().get();
        // Gallery147753_Content sets a bare ImageView as its content, so the view is the only
        // child of android.R.id.content.
        ImageView photo = (ImageView) ((ViewGroup) content.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> photo.getDrawable() != null);
        // Position 1 must resolve to photo_1.jpg through photo_files.
        assertEquals(assetColor(GALLERY + "photo_1.jpg"), shownColor(photo));
    }

    @Test
    public void longPressMenuOffersWallpaperAndShareForThatPosition() throws Exception {
        Gallery147753 activity = startFromLauncher();
        ContextMenuBuilder menu = menuFor(activity, 2);

        assertEquals(activity.getString(R.string.photo_context_menu_title), menu.getHeaderTitle());
        // Group ids 1 and 3 with item id 2 are asserted as literals, so a change to the ids the
        // activity uses has to be made here as well.
        assertEquals(2, menu.size());
        MenuItem wallpaper = menu.getItem(0);
        MenuItem share = menu.getItem(1);
        assertEquals(1, wallpaper.getGroupId());
        assertEquals(2, wallpaper.getItemId());
        assertEquals(activity.getString(R.string.photo_context_menu_wallpaper), wallpaper.getTitle());
        assertEquals(3, share.getGroupId());
        assertEquals(2, share.getItemId());
        assertEquals(activity.getString(R.string.photo_context_menu_share), share.getTitle());
    }

    @Test
    public void shareSendsTheAssetUriThatTheAppsProviderServes() throws Exception {
        Gallery147753 activity = startFromLauncher();
        // Item 1 of cell 3's menu is Share.
        activity.onContextItemSelected(menuFor(activity, 3).getItem(1));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority is the provider's class name and the path is the asset path, which
        // openAssetFile maps back after removing the leading slash.
        assertEquals("content://com.mivorio.dev680484.app788508.provider.FileAssetProvider/" + GALLERY + "photo_3.jpg", stream.toString());
        // Reading through the content resolver reaches FileAssetProvider.openAssetFile, so byte
        // equality proves the provider serves the asset itself.
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(assetBytes(GALLERY + "photo_3.jpg"), in.readAllBytes());
        }
    }

    /**
     * openFd fails for an asset that does not exist, and the provider rethrows the failure as
     * FileNotFoundException.
     */
    @Test(expected = FileNotFoundException.class)
    public void providerUriNamingNoAssetIsNotFound() throws Exception {
        RuntimeEnvironment.getApplication().getContentResolver().openInputStream(
                Uri.parse("content://com.mivorio.dev680484.app788508.provider.FileAssetProvider/" + GALLERY + "none.jpg"));
    }
}
