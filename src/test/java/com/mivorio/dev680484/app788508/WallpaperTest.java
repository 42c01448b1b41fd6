/*
 * Tests the grid's Wallpaper menu item under Robolectric. With write permission granted, the photo
 * is copied into the Pictures folder, registered in MediaRows (mounted at the MediaStore
 * authority) and offered in an ATTACH_DATA chooser. Without the permission, the screen first shows
 * a rationale dialog or requests the permission, and it saves only on a grant. Without a set-as
 * handler it starts the platform picker. Below API 7 it sets the bitmap directly and toasts once
 * on the change broadcast. setUp starts the launcher screen and mounts the provider before each
 * test, so every test begins with an empty row list.
 */
package com.mivorio.dev680484.app788508;

import static com.mivorio.dev680484.app788508.Gallery147753Test.GALLERY;
import static com.mivorio.dev680484.app788508.Gallery147753Test.assetBytes;
import static com.mivorio.dev680484.app788508.Gallery147753Test.menuFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /** Stands for the host's MediaStore, which accepts rows that name their file: keeps the rows given to it. */
    public static class MediaRows extends ContentProvider {
        /**
         * Row ids are list positions plus one, matching the ids that insert hands out.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // One _ID column, holding a row for each stored row whose DATA equals the first
            // selection argument; an unknown path gives an empty cursor, and every stored row is
            // expected to carry DATA.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns._ID});
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).getAsString(MediaStore.MediaColumns.DATA).equals(selectionArgs[0])) {
                    cursor.addRow(new Object[] {i + 1});
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The size after adding is the new row's id, so the first insert returns id 1, which
            // is the id the set-as intent's data ends in.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private Application app;
    private Gallery147753 activity;
    private MediaRows media;
    private File folder;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        activity = Gallery147753Test.startFromLauncher();
        // Mounting under MediaStore.AUTHORITY sends the activity's MediaStore inserts and queries
        // to this list, where the tests can read them.
        media = Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        // The folder the activity is expected to save into; the tests read the saved files from
        // here.
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Tie Dye Wallpapers");
    }

    private MenuItem wallpaperItem(int position) {
        // Item 0 of a cell's menu is the wallpaper item.
        return menuFor(activity, position).getItem(0);
    }

    @Test
    public void grantedWallpaperSavesThePhotoAndOffersItToSetAs() throws Exception {
        // With the permission already granted, the item saves at once instead of asking.
        shadowOf(app).grantPermissions(WRITE);
        activity.onContextItemSelected(wallpaperItem(1));

        File saved = new File(folder, "wallpaper.jpg");
        assertArrayEquals(assetBytes(GALLERY + "photo_1.jpg"), Files.readAllBytes(saved.toPath()));
        // The saved file is registered by its absolute path.
        assertEquals(saved.getAbsolutePath(), media.rows.get(0).getAsString(MediaStore.MediaColumns.DATA));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        // The set-as intent points at the media row created for the saved file,
        // EXTERNAL_CONTENT_URI with id 1.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), setAs.getData());

        activity.onContextItemSelected(wallpaperItem(2));
        // A second save goes to wallpaper1.jpg and leaves wallpaper.jpg untouched, so earlier
        // saves are never overwritten.
        assertArrayEquals(assetBytes(GALLERY + "photo_2.jpg"), Files.readAllBytes(new File(folder, "wallpaper1.jpg").toPath()));
        assertArrayEquals(assetBytes(GALLERY + "photo_1.jpg"), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void withoutPermissionItAsksAndSetsOnlyOnGrant() throws Exception {
        // While a rationale is due, the dialog comes first and no request is made yet.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        activity.onContextItemSelected(wallpaperItem(0));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.file_save_permission_request), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the handling of the button click run before the request is checked.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Request code 2 is what onRequestPermissionsResult is called with below.
        assertEquals(2, asked.requestCode);
        assertArrayEquals(new String[] {WRITE}, asked.requestedPermissions);

        // With no rationale due, a second selection requests the permission straight away, as a
        // new request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, false);
        activity.onContextItemSelected(wallpaperItem(0));
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(activity).clearNextStartedActivities();
        // A denial and an empty result, as from a cancelled request, must neither write a file nor
        // start anything.
        activity.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(2, new String[0], new int[0]);
        assertFalse(new File(folder, "wallpaper.jpg").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(app).grantPermissions(WRITE);
        // On the grant, the position chosen before the request, 0, is still used: photo_0 is saved
        // and the chooser is started.
        activity.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(assetBytes(GALLERY + "photo_0.jpg"), Files.readAllBytes(new File(folder, "wallpaper.jpg").toPath()));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutSetAsHandlerTheFallbackOrSetStreamSetsIt() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        // startActivity now checks that some activity resolves each intent, so only the picker
        // registered below can be started.
        shadowOf(app).checkActivities(true);
        ComponentName picker = new ComponentName("host.wallpaper", "host.wallpaper.Picker");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter pick = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        // The DEFAULT category is needed for the implicit SET_WALLPAPER intent to resolve to the
        // picker.
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, pick);
        activity.onContextItemSelected(wallpaperItem(3));
        // No activity handles ATTACH_DATA, so the fallback picker is started instead.
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());

        // A change that this screen did not start shows no toast.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // Idling delivers the broadcast to any registered receiver before the toast count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        // Below Android 2.1 the stream is set directly; the system then tells of the change.
        int sdk = Build.VERSION.SDK_INT;
        // ECLAIR is API 5: supportsSetAs and hasFallbackSetter then return false, and
        // isWallpaperBlocked does too, since 5 is not below 5, so the stream is set directly.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.ECLAIR);
        try {
            activity.onContextItemSelected(wallpaperItem(3));
        } finally {
            // Restored in finally so that a failure here cannot leave later code running at the
            // lowered level.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The system bitmap in WallpaperManager now holds photo_3.
        assertEquals(Gallery147753Test.assetColor(GALLERY + "photo_3.jpg"),
                shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(0, 0));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // Two change broadcasts after one direct set produce exactly one toast.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }
}
