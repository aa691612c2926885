/*
 * Shows the dialog_share_image layout across the whole screen, with width SCREEN_WIDTH and height
 * MATCH_PARENT, and keeps references to the scroll view, inner LinearLayout, button and image view
 * that initViews finds.
 */
package com.talrivan.action.widget.dialog;

import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.talrivan.action.R;

public class ShareImageGenerateDialog extends ActionBaseDialog{



	public ShareImageGenerateDialog(Context context) {
		super(context);
	}

	@Override
	protected int setContentView() {
		return R.layout.dialog_share_image;
	}

	private ScrollView scrollview;
	private LinearLayout listView;
	private Button btn;
	private ImageView imageview;

	@Override
	protected void initViews(Window win) {
		scrollview = (ScrollView)win.findViewById(R.id.scrollview);
		listView = (LinearLayout) win.findViewById(R.id.listview);
		btn = (Button) win.findViewById(R.id.btn);
		imageview = (ImageView)win.findViewById(R.id.imageview);
		
	}

	@Override
	protected int setDialogWidth() {
		return SCREEN_WIDTH;
	}

	@Override
	protected int setDialogHeight() {
		// MATCH_PARENT is a layout flag rather than a pixel count, so the height follows the
		// parent instead of a fixed size.
		return ViewGroup.LayoutParams.MATCH_PARENT;
	}


	

}
