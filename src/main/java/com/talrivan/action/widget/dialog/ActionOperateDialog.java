/*
 * Builds a vertical menu one row at a time through addItem, each row fading in over SHOW_TIME
 * milliseconds after its own start offset, so callers can stagger the rows. Tapping a row
 * dismisses the dialog and then runs that row's listener; tapping the root layout only dismisses.
 * The window uses the dialog_new style with a 0.9 dim behind it.
 */
package com.talrivan.action.widget.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivan.action.R;
import com.talrivan.action.utils.ActionUtils;

public class ActionOperateDialog extends ActionBaseDialog {
	/**
	 * Fade length in milliseconds; it is public and mutable, and only rows added after a change
	 * use the new value.
	 */
	public static long SHOW_TIME=75;
	private LinearLayout layout,root_dialog;

	public ActionOperateDialog(Context context) {
		super(context);
	}

	@Override
	protected int setContentView() {
		return R.layout.dialog_action_operate;
	}

	@Override
	protected void initViews(Window win) {
		layout = (LinearLayout)win.findViewById(R.id.layout);
		root_dialog = (LinearLayout)win.findViewById(R.id.root_dialog);
		root_dialog.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dissMiss();
			}
		});
	}

	@Override
	protected int setDialogStyle() {
		return R.style.dialog_new;
	}

	/**
	 * isFirst gives the icon no top margin, while other rows get height_s, so only the first row
	 * should pass true. A caller passing i * SHOW_TIME as startOffset would start row 2 at 150 ms.
	 */
	public void addItem(int resStr, int resIcon,
			final android.view.View.OnClickListener onClickListener,boolean isFirst,long startOffset) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_view_operate, null);
		LinearLayout item = (LinearLayout)view.findViewById(R.id.item);
		ImageView icon = (ImageView)view.findViewById(R.id.icon);
		TextView text = (TextView)view.findViewById(R.id.text);
		
		AlphaAnimation enterAction = new AlphaAnimation(0f, 1f);  
		enterAction.setDuration(SHOW_TIME);  
		// Fill-after keeps the row at full opacity once the fade ends.
		enterAction.setFillAfter(true);  
		enterAction.setInterpolator(new LinearInterpolator());
		enterAction.setStartOffset(startOffset);
		view.startAnimation(enterAction);  
				
		// Wrapping the decoded bitmap with the context's resources makes the drawable use the
		// screen density.
		icon.setImageDrawable(new BitmapDrawable(context.getResources(),ActionUtils.readBitMap(context, resIcon)));

		text.setText(resStr);
		
		// The params are changed in place before the view is added at the end, so the new margin
		// applies when it is laid out.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)icon.getLayoutParams();
		if(isFirst){
			params.topMargin = 0;
		}else{
			int margin = (int)context.getResources().getDimension(R.dimen.height_s);
			params.topMargin = margin;
		}
		
		item.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dissMiss();
				// The listener is called without a null check, so every row needs one.
				onClickListener.onClick(v);
			}
		});
		layout.addView(view);
	}

	@Override
	protected float setDialogDimAmount() {
		return 0.9f;
	}
}
