/*
 * Callback that takes the position of a photo to open.
 */
package com.mivorio.dev680484.app788508;

public interface ItemClickListener {
    void openPhotoAt(int position);
}
