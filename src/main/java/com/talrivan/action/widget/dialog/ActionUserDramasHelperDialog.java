/*
 * A guide overlay for the dramas screen, as wide as SCREEN_WIDTH, anchored to the top-left corner
 * and dimmed by 0.5. initViews turns off the window animation with the no_animate style and passes
 * the window to clickCloseSelf.
 */
package com.talrivan.action.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.Window;

import com.talrivan.action.R;

public class ActionUserDramasHelperDialog extends ActionBaseDialog {

	public ActionUserDramasHelperDialog(Context context) {
		super(context);
	}

	@Override
	protected int setContentView() {
		return R.layout.dialog_action_user_dramas_helper;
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
		return Gravity.LEFT | Gravity.TOP;
	}

	@Override
	protected float setDialogDimAmount() {
		return 0.5f;
	}
}
