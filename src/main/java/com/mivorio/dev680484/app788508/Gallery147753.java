/*
 * Shows a gallery of bundled asset images as a grid of square thumbnails and lets the user open
 * one, share it or set it as wallpaper. onCreate sizes the cells from the display and wires up
 * PhotoAdapter. Its view holders report taps to openPhotoAt and build a long-press menu whose item
 * id is the photo position. onContextItemSelected routes that menu: sharing sends a content Uri
 * for the asset, and the wallpaper action first checks the external storage write permission,
 * keeping the position so onRequestPermissionsResult can resume it. A wallpaper is set either by
 * streaming the asset straight to WallpaperManager or by copying it to the public Pictures folder,
 * registering it with MediaStore and offering a set-as chooser, with a receiver confirming direct
 * sets through the wallpaperPending flag.
 */
package com.mivorio.dev680484.app788508;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery147753 extends MivorioActivity implements ItemClickListener {

    /**
     * Computed once when the class loads, and static so the static view holder can read it. It
     * gates the wallpaper menu entry, the context-menu handler and both set-wallpaper paths.
     */
    private static boolean wallpaperEnabled = !FeatureCheck.isWallpaperBlocked();
    /**
     * Always true here. If both flags were false, view holders would not register a long-press
     * menu at all.
     */
    private static boolean shareEnabled = true;

    /**
     * -1 marks the index as not yet loaded. onCreate replaces it with the stored index only while
     * it still holds -1.
     */
    int currentIndex = -1;
    private int pendingIndex = -1;
    /**
     * Raised only by setWallpaperDirectly just before setStream, and lowered on failure or by
     * WallpaperReceiver. This way the success toast follows a set this activity started.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy. The two calls must stay paired,
     * because unregistering a receiver that was never registered throws.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    PhotoAdapter adapter;

    /**
     * Pixel side of each square cell, worked out in onCreate and handed to PhotoAdapter as the
     * thumbnail size.
     */
    private int itemWidth = 0;
    private int columnCount = 0;
    /**
     * 1 selects the grid with spacing; 0 or any other value selects a plain vertical list.
     */
    private int layoutType = 1;

    /**
     * Request code sent with the permission request; 2 is the value onRequestPermissionsResult
     * handles as the wallpaper case.
     */
    int pendingRequestCode;
    /**
     * Photo chosen for wallpaper, kept here because the permission result arrives later in a
     * separate callback.
     */
    private int selectedPosition;

    private Uri saveWallpaperImage(int position, boolean isWallpaper) {
        String assetPath = getAssetPath(position);
        Uri assetUri = null;
        File file = null;
        Uri fileUri = null;

        if (assetPath != "") {
            assetUri = Uri.parse(assetPath);
        }

        if (assetUri != null) {
            String fileName = assetUri.getLastPathSegment();
            // The extension keeps its dot: for sea.png this gives .png.
            String fileType = fileName.substring(fileName.lastIndexOf("."));

            // Override the name to use for the saved file, if
            // we're saving to set as a wallpaper
            if (isWallpaper) {
                if (fileName == null || "".equals(fileName)) {
                    fileName = "wallpaper";
                    fileType = ".jpg";
                } else {
                    fileType = fileName.substring(fileName.lastIndexOf("."));
                    fileName = "wallpaper";
                }
            } else {
                if (fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    fileType = ".jpg";
                }
            }

            // Use the standard external folder for storing photo files
            File externalFolder;
            // Froyo added the public-directory call; older releases build the same Pictures path
            // by hand under the storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                externalFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tie Dye Wallpapers");
            } else {
                externalFolder = new File(Environment.getExternalStorageDirectory()+File.separator+"Pictures"+File.separator + "Tie Dye Wallpapers");
            }

            // If the folder can't be created, opening the output file in copyAsset throws, and the
            // catch below handles it.
            if (!externalFolder.exists()) {
                // The target folder doesn't exist - try to create it
                externalFolder.mkdirs();
            }

            String destPath = externalFolder.getAbsolutePath();
            if (destPath != null) {
                destPath = uniqueFilePath(destPath, fileName, fileType);
            }

            if (destPath != null) {
                fileUri = Uri.parse(destPath);
                if (fileUri != null) {
                    file = new File(fileUri.getPath());
                }
            }

            if (file != null) {
                try {
                    // Save the file in the shared folder
                    AssetFileDescriptor descriptor = getResources().getAssets().openFd(assetPath);
                    // openFd works only for assets stored uncompressed in the package; otherwise
                    // it throws and the catch below runs.
                    copyAsset(descriptor, file);

                    // Tell the media scanner to import the file
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                    sendBroadcast(mediaScanIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                    file.delete();
                    fileUri = null;
                }
            }
        }
        // fileUri is null when the copy threw, and the partial file is deleted.
        return fileUri;
    }

    private static Uri getMediaStoreUri(Context context, File newFile) {
        String filePath = newFile.getAbsolutePath();
        Uri uri = null;
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[] {filePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if (newFile.exists()){
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DATA, filePath);
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        }
        // Closed on both branches, including when the query matched no row.
        if (cursor != null) {
            cursor.close();
        }
        return uri;
    }

    // Checks for an existing file and if one is found selects a unique name to use
    // instead
    private static String uniqueFilePath(String destinationFolder, String fileName, String fileType) {
        String newFileName = fileName + fileType;
        File testFile = new File(destinationFolder, newFileName);
        int i = 0;

        // Numbering starts at 1 after the bare name. With wallpaper.jpg and wallpaper1.jpg
        // present, the loop stops at wallpaper2.jpg.
        while (testFile.exists()) {
            i++;
            newFileName = fileName + i + fileType;
            testFile = new File(destinationFolder, newFileName);
        }

        return "file://" + destinationFolder + File.separator + newFileName;
    }

    /**
     * Streams the asset into dest through an 8192-byte buffer. Errors are printed and rethrown so
     * saveWallpaperImage can delete the partial file. Both streams are closed in finally whether
     * or not the copy succeeded.
     */
    private static void copyAsset(AssetFileDescriptor srcDescriptor, File dest) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        InputStream in = null;
        OutputStream out = null;

        try {
            in = new BufferedInputStream(srcDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));

            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Builds the asset path for a photo from the photo_files array under the gallery folder.
     * Positions come from the grid, which is filled from a separate index array, so both arrays
     * must list the photos in the same order and length for an action to hit the thumbnail the
     * user pressed.
     */
    private String getAssetPath(int position) {
        String galleryPath = "Gallery147753/gallery_0/";
        Resources res = getResources();
        String[] photoFiles = res.getStringArray(R.array.Gallery147753_photo_files);
        String assetPath = "";
        if (photoFiles[position] != "") {
            assetPath = galleryPath + photoFiles[position];
        }
        return assetPath;
    }

    /**
     * Picks how to apply the wallpaper. Only releases before Gingerbread without set-as support
     * stream the asset directly; all others use the chooser, which can itself fall back to the
     * direct path.
     */
    private void setWallpaper(int position) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.supportsSetAs()) {
                setWallpaperDirectly(position);
            } else {
                setWallpaperViaChooser(position);
            }
        }
    }

    /**
     * Streams the asset straight into WallpaperManager. wallpaperPending is raised before
     * setStream so the WALLPAPER_CHANGED broadcast that follows brings up the success toast. On
     * IOException the flag is lowered again and a failure toast is shown. The stream is closed in
     * finally, and close errors are ignored.
     */
    private void setWallpaperDirectly(int position) {
        String assetPath = getAssetPath(position);
        if (assetPath != "") {
            InputStream inputStream = null;
            try {
                wallpaperPending = true;
                inputStream = getResources().getAssets().open(assetPath);
                WallpaperManager wpm = WallpaperManager.getInstance(this);
                wpm.setStream(inputStream);
            } catch (IOException e) {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
            }

        }
    }

    /**
     * Saves a copy of the asset, looks up its MediaStore content Uri and offers an
     * ACTION_ATTACH_DATA chooser with read and write grants. wallpaperEnabled is true on this
     * path, so the copy is always named wallpaper plus the asset's extension. A failed save shows
     * a failure toast; if no MediaStore Uri is found, nothing further happens.
     */
    private void setWallpaperViaChooser(int position) {
        if (wallpaperEnabled) {
            String assetPath = getAssetPath(position);
            if (assetPath != "") {
                Uri fileUri = saveWallpaperImage(position, wallpaperEnabled);
                if (fileUri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                Uri androidUri = getMediaStoreUri(this, new File(fileUri.getPath()));

                if (androidUri != null) {
                    Intent setWallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    setWallpaperIntent.setDataAndType(androidUri, "image/*");
                    setWallpaperIntent.putExtra("mimeType", "image/*");
                    setWallpaperIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION|Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(setWallpaperIntent, getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        // Couldn't find a "set as" handler.  Use the fallback setter
                        // if there is one, otherwise we resort to calling setStream.
                        if (WallpaperSupport.hasFallbackSetter()) {
                                WallpaperSupport.launchFallbackSetter(this);
                        } else {
                            try {
                                // A NullPointerException from the direct path is swallowed here,
                                // so a missing handler does not end the activity.
                                setWallpaperDirectly(position);
                            } catch (NullPointerException npe) {
                            }
                        }
                    }

                }
            }
        }

    }

    /**
     * Opens the full-view activity for a tapped thumbnail, looked up by class name, and passes the
     * position as index_position. CLEAR_TOP removes any activities above an existing instance of
     * it. If the class can't be found, the tap does nothing.
     */
    @Override
    public void openPhotoAt(int position) {
        Class<?> imageViewActivityClass = null;
        try {
            imageViewActivityClass = Class.forName("com.mivorio.dev680484.app788508.Gallery147753_Content");
            Intent intent = new Intent(this, imageViewActivityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);

            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException e) {
        }
    }

    private static MivorioActivity.SettingChecker settingChecker = new MivorioActivity.SettingChecker();
    @Override
    public final String[] getActivityClasses() {
        Resources resources = getResources();
        return resources.getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Photo Index";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery147753_activity_title);
    }

    @Override
    protected final boolean isSettingNone() {
        return settingChecker.matches(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected final boolean isLauncherActivity() {
        return false;
    }

    // Shows the ad in the content ad layout.
    @Override
    public final void setupAds() {
        super.setupAds();
        AdHelper.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
     }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // PhotoViewHolder's menu stores the photo position as the item id and the action as the
        // group id: 1 for wallpaper, 3 for share.
        int position = item.getItemId();
        // getAdapterPosition returns -1 when the holder has no position; such an item is passed to
        // the superclass.
        if (position != -1) {
            final int groupId = item.getGroupId();

            switch (groupId) {
                case 1:
                    if (wallpaperEnabled) {
                        // Both values are stored before any permission request so the result
                        // callback knows which request and which photo it is for.
                        pendingRequestCode = 2;
                        selectedPosition = position;

                        // Check for WRITE_EXTERNAL_STORAGE permission.  If it's not granted,
                        // explain why it is needed or request it.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // When the user has denied before, a dialog explains why the
                            // permission is needed. Only its OK button goes on to request the
                            // permission; Cancel just closes it.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            ActivityCompat.requestPermissions(Gallery147753.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                        }
                                    }
                                };

                                new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener)
                                        .create()
                                        .show();
                            } else {
                                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                            }
                        } else {
                            // The permission is already held, so the wallpaper is set now.
                            setWallpaper(position);
                        }
                    }
                    // Consumed even when wallpaper is disabled, so group 1 never reaches the
                    // superclass.
                    return true;

                // Nothing is done for this group.
                case 2:
                    return true;

                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (shareEnabled) {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            String filePath = getAssetPath(position);
                            if (filePath != "") {
                                // The asset path goes under the FileAssetProvider authority, for
                                // example a path ending in
                                // FileAssetProvider/Gallery147753/gallery_0/sea.jpg. The MIME type
                                // is image/jpeg whatever the file's extension.
                                filePath = "content://com.mivorio.dev680484.app788508.provider.FileAssetProvider/"+filePath;
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(filePath));
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            } else {
                                // An empty asset path leaves no intent, so no chooser is started.
                                shareIntent = null;
                            }
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;

                default:
                    break;
            }
        }
        // Other groups and -1 ids fall through to the superclass.
        return super.onContextItemSelected(item);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listens for system wallpaper changes so that a direct set can be confirmed; see
        // wallpaperPending.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        if (currentIndex == -1) {
            // Loaded only while the index is still unset, so a value already held is kept.
            currentIndex = IndexPreferences.getIndex(this);
        }

        setupWindow();

        // Retrieve the RecyclerView from the layout
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            // Get the dimensions for the current screen/display
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

            // We want square items, so we'll compare height and width of the screen
            // and use the smaller dimension to construct the item size.
            itemWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            // Prelim num of columns to display is based on screen width and item size.
            columnCount = display.getWidth() / itemWidth;

            // If we couldn't fill the screen with the prelim number of columns,
            // adjust the number upwards
            if (columnCount < (double) display.getWidth() / itemWidth) {
                // Rounding up makes cells narrower, never wider. Landscape 1920x1080 gives a
                // preliminary 360 px, and 1920 / 360 is 5 with 5.33 exact, so 6 columns and a
                // final width of 1920 / 6 = 320. Portrait 1080x1920 divides evenly into 3 columns
                // of 360.
                columnCount += 1;
            }

            // Last, now that we've selected a prelim item size and the column count,
            // compute the final item size, dividing the screen width by the number
            // of columns.
            itemWidth = display.getWidth() / columnCount;

            // Fixed size tells RecyclerView that adapter changes don't alter its own size, so it
            // can skip re-measuring itself.
            recyclerView.setHasFixedSize(true);

            // If a layout type was selected, set it - else use the linear layout manager
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    // Uses the columnCount computed above, so each cell's width matches the final
                    // itemWidth.
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            // Finally, set the layout mgr on the recycler view we retrieved from the layout
            recyclerView.setLayoutManager(layoutManager);

            // Create the adapter for our recyclerview
            adapter = new PhotoAdapter(this, itemWidth, this);

            // When displaying images, add a small margin around each one to make
            // it easier to visually differentiate them.
            if (layoutType == 1) {
                SpacingDecoration decoration = new SpacingDecoration(this, 4);
                recyclerView.addItemDecoration(decoration);
            }

            // Last bit - finish setup of the recycler view by assigning
            // the adapter to it.
            recyclerView.setAdapter(adapter);
        }

        AdHelper.loadAd(this, findViewById(R.id.contentAdLayout));
	}

    // Adapter for the RecyclerView which displays all of the images in the
    // gallery as thumbnails.
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        ImageLoader bitmapLoader = null;
        private ItemClickListener listener;

        Resources resources;
        String[] photoFiles;
        /**
         * Thumbnails come from this index array, not from the photo_files array used for wallpaper
         * and sharing. getItemCount returns its length.
         */
        int photoIndexArrayId = R.array.Gallery147753_photo_index_files;
        private int thumbSize;
        private final LayoutInflater inflater;

        /**
         * Reads the index array once. thumbnailSize is the itemWidth from onCreate, and listener
         * receives taps from every view holder.
         */
        public PhotoAdapter(Context context, int thumbnailSize, ItemClickListener listener) {
            inflater = LayoutInflater.from(context);
            bitmapLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoIndexArrayId);
            this.thumbSize = thumbnailSize;
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflate the cell layout
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false because RecyclerView attaches the item view itself.
            View itemView = inflater.inflate(R.layout.index_grid_entry, parent, false);

            // Create the cell's view holder, passing it the item click listener.
            return new PhotoViewHolder(itemView, thumbSize, listener);
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            private ItemClickListener clickListener;
            ImageView thumbnail = null;

            public PhotoViewHolder(View itemView, int thumbSize, ItemClickListener listener) {
                super(itemView);
                clickListener = listener;

                // Register for notification so we can trap clicks
                itemView.setOnClickListener(this);

                // With neither action enabled there would be no menu entries, so long presses are
                // not hooked then.
                if (wallpaperEnabled || shareEnabled) {
                    // Register for long clicks so we can trap them and display an options menu
                    itemView.setOnCreateContextMenuListener(this);
                }

                // Retrieve our thumbnail ImageView
                thumbnail = itemView.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    // Size the thumbnail to the computed item size.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }

            // Called when one of the cells in the RecyclerView is clicked.
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The position can be -1 while the adapter is updating; openPhotoAt receives
                    // it as it is.
                    int position = getAdapterPosition();
                    clickListener.openPhotoAt(position);
                }
            }

            // Called when one of the cells is "long" clicked.  These are used to
            // add options for the photo: setting it as wallpaper or sharing it.
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the item id and the group id picks the action, which
                // onContextItemSelected decodes.
                final int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, Menu.NONE, R.string.photo_context_menu_share);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Just return the known number of items we'll need
            return photoFiles.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
            if ((viewHolder != null) && (viewHolder.thumbnail != null)) {
                String galleryPath = "Gallery147753/gallery_0/";
                // Built from the index array, so for the same position this path can differ from
                // the one getAssetPath gives.
                String assetPath = galleryPath + photoFiles[position];
                ImageLoadTask task = new ImageLoadTask(viewHolder.thumbnail, assetPath);
                // The tag records which asset this view is waiting for before the load starts. If
                // loadDrawable returns a drawable at once, it is shown and the tag is cleared;
                // otherwise the task is left to fill the view.
                viewHolder.thumbnail.setTag(assetPath);

                BitmapDrawable drawable = bitmapLoader.loadDrawable(assetPath, task);
                if (drawable != null) {
                    viewHolder.thumbnail.setImageDrawable(drawable);
                    viewHolder.thumbnail.setTag(null);
                }
            }
        }
    }

    /**
     * An inner class rather than a static one, so it can read and clear the activity's
     * wallpaperPending flag.
     */
    final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Case 2 matches pendingRequestCode from the wallpaper menu, and selectedPosition still
        // holds that photo. An empty grantResults array, which comes back when the request is
        // interrupted, counts as denied.
        switch (requestCode) {
            case 2: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setWallpaper(selectedPosition);
                }
                return;
            }
            default: {
                // Other request codes go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }
        }
    }
}
