/*
 * A pager adapter that builds one zoomable PhotoView per page and loads the model's file into it
 * through Universal Image Loader. The view is attached to the container only inside the load
 * callbacks: after success, or after failure with a broken-image drawable.
 */
package com.talrivan.action.widget.lximage;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.talrivan.action.R;
import com.talrivan.action.base.BasicPagerAdapter;
import com.talrivan.action.widget.lximage.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class ImagePreViewAdapter extends BasicPagerAdapter {

    public ImagePreViewAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final PhotoView photoView = new PhotoView(mContext);

        // The list passed to the constructor must hold LXImageModel items.
        LXImageModel imageModel = (LXImageModel) list.get(position);

        ImageLoader.getInstance().displayImage("file://" + imageModel.getPath(), photoView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                photoView.setImageResource(R.drawable.icon_image_broken);
                container.addView(photoView);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                container.addView(photoView);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
        // The view is returned as the page key right away, even though it is added to the
        // container later, when loading ends.
        return photoView;
    }
}
