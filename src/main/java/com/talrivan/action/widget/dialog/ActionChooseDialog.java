/*
 * Choice dialog built on ActionBaseDialog that appends an optional title and clickable rows, in
 * call order, to the dialog_choose container. Each builder call returns this for chaining. The
 * dialog is already showing when the constructor returns, so rows appear as they are added.
 */
package com.talrivan.action.widget.dialog;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivan.action.R;

public class ActionChooseDialog extends ActionBaseDialog {

    /**
     * Set by initViews during super(); because the field has no initializer, that value is kept
     * after the base constructor returns.
     */
    private LinearLayout dialog_choose;

    public ActionChooseDialog(Context context) {
        super(context);
    }

    @Override
    protected int setContentView() {
        return R.layout.dialog_action_choose;
    }

    @Override
    protected float setDialogDimAmount() {
        return 0.4f;
    }

    @Override
    protected void initViews(Window win) {
        dialog_choose = (LinearLayout) win.findViewById(R.id.dialog_choose);
    }

    @Override
    protected int setDialogWidth() {
        // Three quarters of the screen width, e.g. 1080 pixels gives 1080*3/4 = 810.
        return SCREEN_WIDTH * 3 / 4;
    }

    public ActionChooseDialog setTitle(int res) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_title, null);
        TextView titleText = (TextView) view.findViewById(R.id.title);
        titleText.setText(res);
        dialog_choose.addView(view);
        return this;
    }

    public ActionChooseDialog addItem(int res, final View.OnClickListener onClickListener) {
        return addItem(res, onClickListener, false);
    }

    public ActionChooseDialog addItem(int res, final View.OnClickListener onClickListener, boolean last) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_item, null);
        TextView item_text = (TextView) view.findViewById(R.id.item_text);
        item_text.setText(res);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before running the caller's listener, so every row closes the dialog
                // whatever the listener does.
                dissMiss();
                onClickListener.onClick(view);
            }
        });
        dialog_choose.addView(view);
        // For a row marked last, the text background is cleared; setBackground exists from API 16,
        // and older versions use setBackgroundDrawable.
        if (last) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                item_text.setBackground(null);
            } else {
                item_text.setBackgroundDrawable(null);
            }
        }
        return this;
    }

    public ActionChooseDialog setCancelable(boolean cancelable) {
        // Replaces the value from setCanceled() that the base constructor applied.
        dlg.setCancelable(cancelable);
        return this;
    }

    public ActionChooseDialog setCanceledOnTouchOutside(boolean cancelable) {
        dlg.setCanceledOnTouchOutside(cancelable);
        return this;
    }

}
