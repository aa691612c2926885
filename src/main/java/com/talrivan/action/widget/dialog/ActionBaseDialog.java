/*
 * Base for dialogs that build and show an AlertDialog in the constructor from hook methods that
 * subclasses override: style, gravity, width, height, dim, cancel rules, content layout and
 * initViews. The context must be an Activity, because the screen width is read through it before
 * any hook runs. Subclass hooks run during super(), before the subclass's own field initializers.
 */
package com.talrivan.action.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.talrivan.action.R;

public abstract class ActionBaseDialog {

    protected AlertDialog dlg;
    protected Context context;
    protected int SCREEN_WIDTH;
    protected float density;

    public ActionBaseDialog(Context context) {
        this.context = context;
        getDimension();
        try {
            // Show comes before setContentView so the content that AlertDialog sets up when shown
            // does not replace the custom layout. On a bad window token the exception is only
            // printed and the rest of setup is skipped, so dlg may exist without its content.
            dlg = new AlertDialog.Builder(context, setDialogStyle()).create();
            dlg.show();
            Window window = dlg.getWindow();
            window.setContentView(setContentView());
            //gravity
            window.setGravity(setDialogGravity());
            Window win = dlg.getWindow();
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = setDialogWidth();
            dlg.setCancelable(setCanceled());
            dlg.setCanceledOnTouchOutside(setCanceledOnTouchOutside());
            lp.height = setDialogHeight();
            lp.dimAmount = setDialogDimAmount();//阴影深度
            win.setAttributes(lp);
            initViews(win);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    protected boolean setCanceled() {
        return true;
    }

    protected boolean setCanceledOnTouchOutside() {
        return true;
    }

    protected int setDialogStyle() {
        return R.style.dialog;
    }

    protected int setDialogGravity() {
        return Gravity.CENTER;
    }

    protected int setDialogWidth() {
        // Integer math with the multiply first: a 1080-pixel screen gives 1080*17/20 = 918 pixels.
        return SCREEN_WIDTH * 17 / 20;
    }

    protected float setDialogDimAmount() {
        return 0.6f;
    }

    protected int setDialogHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    protected abstract void initViews(Window win);

    protected abstract int setContentView();

    private void getDimension() {
        DisplayMetrics dm = new DisplayMetrics();
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        SCREEN_WIDTH = dm.widthPixels;
        density = dm.density;
    }

    public void dissMiss() {
        if (dlg != null) {
            dlg.dismiss();
        }
    }

    protected void clickCloseSelf(Window win) {
        // Tapping the view with id rootLay dismisses the dialog; the content layout must contain
        // that id, or findViewById returns null.
        View view = win.findViewById(R.id.rootLay);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissMiss();
            }
        });
    }

    public void show() {
        if (dlg != null) {
            dlg.show();
        }
    }


}
