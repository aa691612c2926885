/*
 * A role guide overlay, as wide as SCREEN_WIDTH, pinned to the bottom and dimmed by 0.5. Window
 * animation is turned off and the window goes to clickCloseSelf, as in the other helper dialogs.
 */
package com.talrivan.action.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talrivan.action.R;

public class ActionUserRoleHelperDialog extends ActionBaseDialog {

	public ActionUserRoleHelperDialog(Context context) {
		super(context);
	}

	@Override
	protected int setContentView() {
		return R.layout.dialog_action_user_role_helper;
	}

	@Override
	protected void initViews(Window win) {
		win.setWindowAnimations(R.style.no_animate);
		clickCloseSelf(win);
		// Unlike the other helpers, this one also wires the click_empty text to dismiss the dialog
		// directly.
		TextView click_empty = (TextView)win.findViewById(R.id.click_empty);
		click_empty.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dissMiss();
			}
		});
	}

	@Override
	protected int setDialogWidth() {
		return SCREEN_WIDTH;
	}

	@Override
	protected int setDialogGravity() {
		return Gravity.BOTTOM;
	}

	@Override
	protected float setDialogDimAmount() {
		return 0.5f;
	}
}
