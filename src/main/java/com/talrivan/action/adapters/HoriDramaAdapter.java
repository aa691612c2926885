/*
 * Adapter for the horizontal drama strip: each ActionChooseModel shows its name and its small
 * background icon. The icon comes from the shared ImageCacher when present. Otherwise ImageLoader
 * fetches it and shows a loading drawable at the start, and the finished bitmap is put into
 * ImageCacher under the url so that later binds skip the network.
 */
package com.talrivan.action.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.talrivan.action.R;
import com.talrivan.action.models.ActionChooseModel;
import com.talrivan.action.utils.ImageCacher;
import com.talrivan.action.widget.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class HoriDramaAdapter extends CommonAdapter<ActionChooseModel> {

	public HoriDramaAdapter(Context context, int layoutId) {
		super(context, layoutId);
	}

	@Override
	public void convert(ViewHolder vh, ActionChooseModel item) {
		vh.setText(R.id.hori_dramas_title, item.getName());
		ImageView icon = (ImageView) vh.getView(R.id.hori_dramas_icon);
		loadImage(item.getBg_icon_small(),icon);
	}
	
	private void loadImage(final String url,final ImageView imageView){
		Bitmap bitmap = ImageCacher.getInstance().get(url);
		if (bitmap == null) {
			ImageLoader.getInstance().displayImage(url,imageView, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String s, View view) {
					imageView.setImageResource(R.drawable.bg_loading_big_image);
				}

				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
					ImageCacher.getInstance().put(s,bitmap);
				}

				@Override
				public void onLoadingCancelled(String s, View view) {

				}
			});
		}else{
			// A recycled view may still have a load for its earlier url on the way.
			ImageLoader.getInstance().cancelDisplayTask(imageView);
			imageView.setImageBitmap(bitmap);
		}

	}
}
