package com.talrivan.action.widget.lximage.photoview;

import android.view.View;

/**
 * Holds the tap callback type of PhotoView; the zoom handling itself lives in PhotoView.
 */
public class PhotoViewAttacher {

    /**
     * Called on a confirmed single tap. x and y give the tap's place within the shown picture,
     * as fractions of its width and height (0 to 1 inside the picture).
     */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }
}
