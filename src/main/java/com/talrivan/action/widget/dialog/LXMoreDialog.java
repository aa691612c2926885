/*
 * Builds a drop-down menu dialog pinned near the top of the screen, into which callers add rows.
 * Each show overload creates a fresh AlertDialog, shows it, replaces its content with more_dialog,
 * sizes and positions the window, and then looks up the row container; addItem inflates a row into
 * that container. Because the container is found only inside show, rows must be added after show,
 * and again after every later show, since earlier rows belong to the replaced dialog.
 */
package com.talrivan.action.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivan.action.R;
import com.talrivan.action.base.BaseDialog;
import com.talrivan.action.utils.DisplayUtil;

public class LXMoreDialog extends BaseDialog {

	/**
	 * Row container of the dialog most recently built by a show call; it is null until the first
	 * show, so addItem must not run before then.
	 */
	private LinearLayout content_ll;

	public LXMoreDialog(Context context) {
		super(context);
	}

	/**
	 * 显示dlg
	 */
	public void show() {
		// A new dialog is built on every call and replaces the reference held in dlg.
		dlg = new AlertDialog.Builder(context, R.style.dialog).create();
		dlg.show();
		Window window = dlg.getWindow();
		// The content view is set after show because an AlertDialog installs its own layout when
		// first shown, which would replace one set earlier.
		window.setContentView(R.layout.more_dialog);
		window.setGravity(Gravity.TOP | Gravity.RIGHT);
		Window win = dlg.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		// Width is 9/20 of the screen: with SCREEN_WIDTH 1080 it is 1080*9/20 = 486 px.
		lp.width = SCREEN_WIDTH * 9 / 20;
		// With TOP gravity, y is an offset down from the top edge, here 48 dp converted to pixels
		// for the screen density.
		lp.y = DisplayUtil.dip2px(48, density);
		dlg.setCanceledOnTouchOutside(true);// 设置触碰对话框以外的地方，取消对话框
		lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		lp.dimAmount= 0.2f;
		win.setAttributes(lp);
		initViews(win);
	}

	public void show(int leftSpace, int y) {
		dlg = new AlertDialog.Builder(context, R.style.dialog).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.more_dialog);
		window.setGravity(Gravity.TOP | Gravity.RIGHT);
		Window win = dlg.getWindow();
		// Adds 10 dp of right padding inside the window, where the other overloads use none.
		win.getDecorView().setPadding(0, 0,
				DisplayUtil.dip2px(10, density), 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = SCREEN_WIDTH * 9 / 20;
		lp.y = DisplayUtil.dip2px(y, density);
		// With RIGHT gravity the window manager measures x from the right edge, so leftSpace moves
		// the menu leftwards away from that edge, in dp.
		lp.x = DisplayUtil.dip2px(leftSpace, density);
		dlg.setCanceledOnTouchOutside(true);// 设置触碰对话框以外的地方，取消对话框
		lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		// Dims the screen behind more strongly (0.4) than the other overloads (0.2).
		lp.dimAmount = 0.4f;
		win.setAttributes(lp);
		initViews(win);
	}

	
	public void show(int leftSpace, int y,int percentx,int percent) {
		dlg = new AlertDialog.Builder(context, R.style.dialog).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.more_dialog);
		window.setGravity(Gravity.TOP | Gravity.RIGHT);
		Window win = dlg.getWindow();
		win.getDecorView().setPadding(0, 0,
				0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		// Width is the fraction percentx/percent of the screen, multiplied first so integer
		// division loses little: 1080*3/5 = 648 px; a percent of 0 throws ArithmeticException.
		lp.width = SCREEN_WIDTH * percentx/ percent;
		lp.y = DisplayUtil.dip2px(y, density);
		lp.x = DisplayUtil.dip2px(leftSpace, density);
		dlg.setCanceledOnTouchOutside(true);// 设置触碰对话框以外的地方，取消对话框
		lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		lp.dimAmount = 0.2f;
		win.setAttributes(lp);
		initViews(win);
	}
	
	
	public void show(int leftSpace, int y,int percentx,int percent,int gravity) {
		dlg = new AlertDialog.Builder(context, R.style.dialog).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.more_dialog);
		// The caller's gravity decides which edges x and y are measured from.
		window.setGravity(gravity);
		Window win = dlg.getWindow();
		win.getDecorView().setPadding(0, 0,
				0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = SCREEN_WIDTH * percentx/ percent;
		lp.y = DisplayUtil.dip2px(y, density);
		lp.x = DisplayUtil.dip2px(leftSpace, density);
		dlg.setCanceledOnTouchOutside(true);// 设置触碰对话框以外的地方，取消对话框
		lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		lp.dimAmount = 0.2f;
		win.setAttributes(lp);
		initViews(win);
	}

	private void initViews(Window win) {
		content_ll = (LinearLayout) win.findViewById(R.id.more_content);
	}

	/**
	 * Form without an icon; -1 is the value the full form treats as no icon.
	 */
	public void addItem(String title, boolean eneable,
			View.OnClickListener onClickListener, boolean showLine) {
		addItem(title, eneable, -1, onClickListener, showLine);
	}

	/**
	 * Inflates one row, shows the icon only when resourceId isn't -1, colours the title black when
	 * enabled and light gray when not, shows or hides the divider, and appends the row below those
	 * already added.
	 */
	public void addItem(final String title, final boolean eneable,
			int resourceId, final View.OnClickListener onClickListener,
			boolean showLine) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.more_content_item, null);
		TextView text = (TextView) view.findViewById(R.id.more_text);
		ImageView icon = (ImageView) view.findViewById(R.id.more_icon);
		if (resourceId != -1) {
			icon.setVisibility(View.VISIBLE);
			icon.setImageResource(resourceId);
		} else {
			icon.setVisibility(View.GONE);
		}
		text.setText(title);
		if (eneable) {
			text.setTextColor(context.getResources().getColor(
					R.color.font_color_black));
		} else {
			text.setTextColor(context.getResources().getColor(
					R.color.font_color_gray_light));
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An enabled row dismisses the menu before calling the listener, so the listener
				// runs with the menu already closing; a disabled row only shows a toast and never
				// calls the listener.
				if (eneable) {
					dismiss();
					onClickListener.onClick(v);
				} else {
					Toast.makeText(context, "敬请期待", Toast.LENGTH_SHORT).show();
				}

			}
		});
		View line = view.findViewById(R.id.line);
		line.setVisibility(showLine ? View.VISIBLE : View.GONE);
		content_ll.addView(view);
	}

	private void dismiss() {
		if (dlg != null) {
			dlg.dismiss();
		}
	}

	/**
	 * Reaches only the dialog held right now; since each show builds a new one, call this after
	 * show, or the listener stays on the old dialog or is dropped when dlg is null.
	 */
	public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
		if (dlg != null) {
			dlg.setOnDismissListener(dismissListener);
		}
	}

}
