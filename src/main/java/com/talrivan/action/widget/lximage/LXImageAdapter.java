/*
 * A grid adapter with one extra leading cell. Position 0 shows the fixed first tile, and every
 * later position shows the thumbnail of list item position minus one. Thumbnails come from
 * SDcardImageCache, keyed by the MD5 of the path plus "thum". On a cache miss it either shows a
 * placeholder while flinging or starts a LoadImageTask. Tapping a check icon reports the list
 * index through the CallBackHandler. Every cell is a square one third of the screen width wide.
 */
package com.talrivan.action.widget.lximage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talrivan.action.R;
import com.talrivan.action.base.BasicAdapter;
import com.talrivan.action.interfaces.CallBackHandler;
import com.talrivan.action.utils.MD5;

import java.util.List;

public class LXImageAdapter extends BasicAdapter {

    /**
     * Screen width in pixels, read once in the constructor.
     */
    private int SCREEN_WIDTH;
    private CallBackHandler callBackHandler;
    /**
     * True while the grid is flinging. The activity's scroll listener sets it.
     */
    private boolean scrollState;

    public LXImageAdapter(Context context, List<?> list, CallBackHandler callBackHandler) {
        super(context, list);
        this.callBackHandler = callBackHandler;
        getDimension();
    }

    @Override
    public int getCount() {
        // The extra cell is the leading tile, so an empty list still shows one cell.
        return list.size() + 1;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = mInflater.inflate(R.layout.lximage_item, null);
        }

        ImageView image_checked = (ImageView) CommonViewHolder.get(view, R.id.image_checked);
        ImageView image_image = (ImageView) CommonViewHolder.get(view, R.id.image_image);
        LinearLayout lximage_item1 = (LinearLayout) CommonViewHolder.get(view, R.id.lximage_item1);
        RelativeLayout lximage_item2 = (RelativeLayout) CommonViewHolder.get(view, R.id.lximage_item2);
        View view_image = CommonViewHolder.get(view, R.id.image_checkbg);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lximage_item1.getLayoutParams();
        // Square cells one third of the screen width wide: a 1080-pixel screen gives 360 by 360.
        layoutParams.width = SCREEN_WIDTH / 3;
        layoutParams.height = layoutParams.width;
        lximage_item1.setLayoutParams(layoutParams);
        lximage_item2.setLayoutParams(layoutParams);
        if (position == 0) {
            lximage_item1.setVisibility(View.VISIBLE);
            lximage_item2.setVisibility(View.GONE);
        } else {
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) image_image.getLayoutParams();
            layoutParams1.width = SCREEN_WIDTH / 3;
            layoutParams1.height = layoutParams.width;
            image_image.setLayoutParams(layoutParams1);

            lximage_item1.setVisibility(View.GONE);
            lximage_item2.setVisibility(View.VISIBLE);

            // Shifted by one because of the leading tile, so grid position 5 shows list index 4.
            final LXImageModel model = (LXImageModel) list.get(position - 1);

            // A recycled view is re-tagged with the path of the image it now shows.
            image_image.setTag(model.getPath());

            // While flinging, only cached thumbnails are used and no decode tasks start. The
            // activity rebinds the grid once scrolling slows.
            if (scrollState) {

                Bitmap bitmapC = SDcardImageCache.getInstance().get(
                        MD5.getMD5(model.getPath() + "thum"));
                if (bitmapC != null) {
                    image_image.setImageBitmap(bitmapC);
                } else {
                    image_image.setImageResource(R.drawable.icon_lets_loading);
                }

            } else {

                Bitmap bitmapC = SDcardImageCache.getInstance().get(
                        MD5.getMD5(model.getPath() + "thum"));
                if (bitmapC != null) {
                    image_image.setImageBitmap(bitmapC);
                } else {
                    // Passes the path, the target view, the context, the target size in pixels and
                    // the file's modification time.
                    new LoadImageTask(image_image).execute(model.getPath(), image_image, cxt, SCREEN_WIDTH / 3, model.getLastModify());
                }


            }

            // The overlay and the icon both follow the model's checked flag.
            view_image.setVisibility(model.isChecked() ? View.VISIBLE : View.GONE);
            image_checked.setImageResource(model.isChecked() ? R.drawable.icon_image_checked : R.drawable.icon_image_normal);
            image_checked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBackHandler != null) {
                        // Reports the list index, not the grid position.
                        callBackHandler.onCallBack(position - 1);
                    }
                }
            });
        }
        return view;
    }

    /**
     * get width of the screen
     */
    private void getDimension() {
        DisplayMetrics dm = new DisplayMetrics();
        // The cast requires the adapter to be built with an Activity context; any other context
        // throws ClassCastException.
        Activity activity = (Activity) cxt;
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        SCREEN_WIDTH = dm.widthPixels;
    }


    public void setScrollState(boolean scrollState) {
        this.scrollState = scrollState;
    }

    public boolean isScrollState() {
        return scrollState;
    }
}
