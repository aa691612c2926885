package com.talrivan.action.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Description: base for dialogs that build their own AlertDialog (dlg) in show(). The constructor
 * only keeps the context and reads the screen width and density; the context must be an Activity.
 */
public class BaseDialog {

    protected AlertDialog dlg;
    protected Context context;
    protected int SCREEN_WIDTH;
    protected float density;

    public BaseDialog(Context context) {
        this.context = context;
        DisplayMetrics dm = new DisplayMetrics();
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        SCREEN_WIDTH = dm.widthPixels;
        density = dm.density;
    }
}
