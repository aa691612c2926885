/*
 * Shows a fixed message-and-button dialog that cannot be cancelled. The views are found in
 * onCreate, which Dialog runs on the first show or create, so setMsgTxt and
 * setButtonOnClickListener must come after that or they reach null fields; nothing here dismisses
 * the dialog, so the button's listener has to.
 */
package com.talrivan.action.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrivan.action.R;

public class NewCompleteDialog extends AlertDialog {

	private TextView msgTextView;

	private Button submitButton;

	public NewCompleteDialog(Context context) {
		super(context);
	}

	protected NewCompleteDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	protected NewCompleteDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_new_complete);
		msgTextView = (TextView) findViewById(R.id.msg_TextView);
		submitButton = (Button) findViewById(R.id.submit_Button);
		// Makes the dialog non-cancelable, so the back key and outside touches don't close it.
		setCancelable(false);
	}

	public void setMsgTxt(String txt) {
		msgTextView.setText(txt);
	}

	public void setButtonOnClickListener(View.OnClickListener l) {
		submitButton.setOnClickListener(l);
	}

}
