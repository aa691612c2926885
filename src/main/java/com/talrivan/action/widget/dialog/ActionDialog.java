/*
 * A two-button confirmation dialog whose big title, message and button labels are filled in by
 * chained setters that each return the dialog. Both button wrappers dismiss first and then call
 * the caller's listener; a null listener makes the button only close the dialog. The setters write
 * into views bound in initViews, so they have to be called after those exist.
 */
package com.talrivan.action.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talrivan.action.R;

public class ActionDialog extends ActionBaseDialog {

    private TextView cancel, ok;
    private TextView big_title, title;

    public ActionDialog(Context context) {
        super(context);
    }

    @Override
    protected int setContentView() {
        return R.layout.dialog_action_dialog;
    }

    @Override
    protected void initViews(Window win) {
        cancel = (TextView) win.findViewById(R.id.cancel);
        ok = (TextView) win.findViewById(R.id.ok);
        big_title = (TextView) win.findViewById(R.id.big_title);
        title = (TextView) win.findViewById(R.id.title);

    }

    /**
     * Label comes from a string resource; the listener may be null.
     */
    public ActionDialog setCancelClickListener(int resStr, final android.view.View.OnClickListener onClickListener) {
        cancel.setText(resStr);
        cancel.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dissMiss();
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });
        return this;
    }

    public ActionDialog setOkClickListener(int resStr, final android.view.View.OnClickListener onClickListener) {
        ok.setText(resStr);
        ok.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dissMiss();
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });
        return this;
    }

    public ActionDialog setBigTitle(int resStr) {
        big_title.setText(resStr);
        return this;
    }

    /**
     * Unlike the other setters, this takes a plain String and writes it into the view with id
     * title.
     */
    public ActionDialog setContentRes(String content) {
        title.setText(content);
        return this;
    }
}
