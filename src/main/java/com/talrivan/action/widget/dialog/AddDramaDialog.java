/*
 * Collects a line of text in a dialog and hands it to the hosting chat screen. The constructor
 * makes the window able to take focus and the keyboard, and initViews opens the keyboard on the
 * text field and wires the two buttons. A non-blank entry is cleared, the dialog dismissed, and
 * the text passed to BaseChatActivity.sendDramaMessage, so the context must be a BaseChatActivity.
 */
package com.talrivan.action.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.talrivan.action.R;
import com.talrivan.action.base.BaseApplication;
import com.talrivan.action.base.BaseChatActivity;

public class AddDramaDialog extends ActionBaseDialog {

	/**
	 * 发送
	 */
	public TextView send_drama;
	/**
	 * 取消发送
	 */
	public TextView cancel_send;

	public AddDramaDialog(Context context) {
		super(context);
		// Clearing both flags lets the dialog window take focus and show the soft keyboard for its
		// EditText.
		dlg.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dlg.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	@Override
	protected int setContentView() {
		return R.layout.dialog_add_drama;
	}

	@Override
	protected void initViews(Window win) {
		final EditText editText=(EditText)win.findViewById(R.id.edittext);
		showKeyBoard(editText);
		cancel_send = (TextView) win.findViewById(R.id.cancel_send);
		send_drama = (TextView) win.findViewById(R.id.send_drama);
		send_drama.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed, so input of only spaces counts as empty and only triggers
				// the toast; the value is read here, before the field is cleared below.
				String content=editText.getText().toString().trim();
				if(content.length()==0){
					BaseApplication.getInstannce().showToast(context.getString(R.string.please_input_drama));
				}else{
					editText.getEditableText().clear();
					dissMiss();
					BaseChatActivity baseChatActivity=(BaseChatActivity)context;
					baseChatActivity.sendDramaMessage(content);
				}
				
			}
		});
		cancel_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dissMiss();
			}
		});
		
	}
	
	
	public void showKeyBoard(View view) {
		view.requestFocus();
	    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    // Toggles the keyboard and then asks for it explicitly on the view, which needs the
	    // requestFocus above to have run first.
	    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
	    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	public void show() {
		dlg.show();
	}

}
