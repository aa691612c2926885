/*
 * A generic single-field text editor. The caller supplies the old text, title, single-line flag,
 * maximum length and hint as extras. The title-bar save button is enabled only when the trimmed
 * text is non-empty and differs from the old text. The back button, in the title bar or on the
 * device, asks for confirmation only if the text changed. save returns the trimmed text under
 * "newText" with RESULT_OK.
 */
package com.talrivan.action.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.talrivan.action.R;
import com.talrivan.action.base.BaseActivity;
import com.talrivan.action.widget.dialog.ActionDialog;

public class ActionTextUpdateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Protected so subclasses can reach them. newText is re-read from the field by every method
     * that uses it.
     */
    protected EditText action_text_edit;
    protected String newText;
    private String oldText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Callers must pass "old_text": updateRightBtnStatus calls equals on it, and a null would
        // throw a NullPointerException.
        oldText = getIntent().getStringExtra("old_text");
        String title = getIntent().getStringExtra("title");
        boolean singleLine = getIntent().getBooleanExtra("singleLine", false);
        // With the default of 0, LengthFilter(0) rejects every inserted character, so callers need
        // to pass a positive maxLength.
        int maxLength = getIntent().getIntExtra("maxLength", 0);
        String hint = getIntent().getStringExtra("hint");
        setContentView(R.layout.activity_action_text_update);
        initTitlebar(title);
        btn_back.setOnClickListener(this);
        initRightTitle(R.string.save, this);
        action_text_edit = (EditText) findViewById(R.id.action_text_edit);
        action_text_edit.setSingleLine(singleLine);
        action_text_edit.setText(oldText);
        action_text_edit.setHint(hint);
        // The filter is installed after setText, so an old text longer than maxLength is kept
        // whole; only later edits are limited.
        action_text_edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        action_text_edit.requestFocus();
        showKeyBoard(action_text_edit);
        // Places the cursor after the existing text.
        action_text_edit.setSelection(action_text_edit.getText().length());
        action_text_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateRightBtnStatus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Sets the initial state. Usually save starts disabled, but an old text of " Bob" trims to
        // "Bob", differs from oldText, and enables save at once.
        updateRightBtnStatus();
    }

    private void updateRightBtnStatus() {
        newText = action_text_edit.getText().toString().trim();
        // The trimmed new text is compared with the untrimmed old text.
        if (oldText.equals(newText) || newText.length() == 0) {
            rightText.setEnabled(false);
        } else {
            rightText.setEnabled(true);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            showConfirmDialog();
            break;
        case R.id.title_right_text:
            save();
            break;

        default:
            break;
        }
    }

    public void showKeyBoard(View view) {
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the soft keyboard open until it is hidden explicitly.
        inputManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    private void showConfirmDialog() {
        newText = action_text_edit.getText().toString().trim();
        // On unsaved changes, the dialog's cancel button gives up and finishes. Its ok button has
        // an empty listener, so the user stays on the screen to keep editing.
        if (!newText.equals(oldText)) {
            new ActionDialog(this).setCancelClickListener(R.string.give_up_update, new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finish();
                }
            }).setOkClickListener(R.string.continue_edit, new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                }
            });
        } else {
            finish();
        }
    }

    protected void save() {
        newText = action_text_edit.getText().toString().trim();

        // When the trimmed text is empty no result is set, so the caller gets RESULT_CANCELED; the
        // screen closes either way.
        if (!TextUtils.isEmpty(newText)) {
            Intent intent = new Intent();
            intent.putExtra("newText", newText);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        showConfirmDialog();
    }

}
