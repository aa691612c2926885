/*
 * A guide overlay for the chat screen that is as wide as SCREEN_WIDTH, fills the height and is
 * anchored to the top, with a 0.5 dim behind it. initViews turns off the window animation and
 * passes the window to clickCloseSelf.
 */
package com.talrivan.action.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.talrivan.action.R;

public class ActionUserChatHelperDialog extends ActionBaseDialog {

	public ActionUserChatHelperDialog(Context context) {
		super(context);
	}

	@Override
	protected int setContentView() {
		return R.layout.dialog_action_user_chat_helper;
	}

	@Override
	protected void initViews(Window win) {
		win.setWindowAnimations(R.style.no_animate);
		clickCloseSelf(win);
	}

	@Override
	protected int setDialogWidth() {
		return SCREEN_WIDTH;
	}

	@Override
	protected int setDialogGravity() {
		return Gravity.TOP;
	}

	@Override
	protected int setDialogHeight() {
		// Of the four helper dialogs, only this one sets the height to MATCH_PARENT.
		return LayoutParams.MATCH_PARENT;
	}

	@Override
	protected float setDialogDimAmount() {
		return 0.5f;
	}
}
