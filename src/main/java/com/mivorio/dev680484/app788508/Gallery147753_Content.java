/*
 * Builds the full-size photo screen from a position extra. It picks that entry of the photo_files
 * array, shows a bare ImageView tagged with the entry's asset path, and either sets the loader's
 * cached drawable at once or leaves the view empty until ImageLoadTask fills it.
 */
package com.mivorio.dev680484.app788508;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

// Shows, full size, the photo at the "index_position" that Gallery147753.openPhotoAt passes.
public class Gallery147753_Content extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra falls back to 0, which opens the first photo; the value must index into
        // photo_files.
        int position = getIntent().getIntExtra("index_position", 0);
        String[] photoFiles = getResources().getStringArray(R.array.Gallery147753_photo_files);
        String assetPath = "Gallery147753/gallery_0/" + photoFiles[position];

        ImageView photo = new ImageView(this);
        // The tag has to be set before loading starts, because ImageLoadTask sets its result only
        // while the view's tag equals this asset path.
        photo.setTag(assetPath);
        setContentView(photo);

        BitmapDrawable drawable = ImageLoader.getInstance(this).loadDrawable(assetPath, new ImageLoadTask(photo, assetPath));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
        }
    }
}
