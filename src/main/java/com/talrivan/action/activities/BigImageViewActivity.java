/*
 * Shows a swipeable full-screen gallery of the images listed in the launching intent's "urls"
 * extra, one zoomable PhotoView page per entry. onCreate reads the list and attaches the inner
 * pager adapter, which inflates each page on demand and hands its address to Universal Image
 * Loader. A tap on a photo closes the activity, and a long press opens a one-item chooser that
 * saves the pressed view's drawing cache to the gallery.
 */
package com.talrivan.action.activities;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrivan.action.R;
import com.talrivan.action.base.BaseActivity;
import com.talrivan.action.models.BigImageModel;
import com.talrivan.action.utils.ActionUtils;
import com.talrivan.action.utils.ImageLoaderUtils;
import com.talrivan.action.widget.dialog.ActionChooseDialog;
import com.talrivan.action.widget.lximage.photoview.PhotoView;
import com.talrivan.action.widget.lximage.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class BigImageViewActivity extends BaseActivity {
    protected ViewPager mImages;
    protected List<BigImageModel> urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list must be read before the adapter is attached below, because getCount sizes the
        // pager from it.
        this.urls = (List) getIntent().getSerializableExtra("urls");
        setContentView(R.layout.activity_big_image);
        this.mImages = (ViewPager) findViewById(R.id.mImages);
        // Keeps one page built on each side of the current one; pages further away go through
        // destroyItem and are rebuilt when revisited.
        this.mImages.setOffscreenPageLimit(1);
        this.mImages.setAdapter(new BigImageViewPagerAdapter());
    }

    private void showSaveDialog(final View view) {
        new ActionChooseDialog(this).setCanceledOnTouchOutside(true).setCancelable(true).setTitle(R.string.operate).addItem(R.string.save_to_phone, new View.OnClickListener() {
            public void onClick(View v) {
                // The view here is the long-pressed PhotoView, so the saved bitmap is whatever
                // that view's drawing cache holds.
                ActionUtils.saveImageToGallery(BigImageViewActivity.this, view.getDrawingCache());
            }
        }, true);
    }

    class BigImageViewPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater = LayoutInflater.from(BigImageViewActivity.this);

        public BigImageViewPagerAdapter() {
        }

        public int getCount() {
            return urls.size();
        }

        public View instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent because the page is added to the container by hand below.
            View imageLayout = this.inflater.inflate(R.layout.item_big_image, null);
            PhotoView iv = (PhotoView) imageLayout.findViewById(R.id.image_for_show);
            iv.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                public void onPhotoTap(View view, float x, float y) {
                    BigImageViewActivity.this.finish();
                }
            });
            iv.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    BigImageViewActivity.this.showSaveDialog(view);
                    // Returning false leaves the long press unconsumed after the dialog opens.
                    return false;
                }
            });
            BigImageModel url = urls.get(position);
            String imageUrl = null;
            File file = new File(url.getUrl());
            if (file.exists()) {
                imageUrl = "file://" + url.getUrl();
            } else {
                imageUrl = url.getUrl();
            }
            // the page is attached to the container at once, so destroyItem always finds it
            container.addView(imageLayout);
            ImageLoader.getInstance().displayImage(imageUrl, iv, ImageLoaderUtils.getOption());
            return imageLayout;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public boolean isViewFromObject(View view, Object object) {
            // Identity works because instantiateItem returns the page view itself as its key
            // object.
            return view == object;
        }
    }
}
