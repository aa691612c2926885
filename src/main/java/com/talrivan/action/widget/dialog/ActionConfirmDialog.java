/*
 * Confirmation dialog that shows a user's avatar, nickname and ID from a MineModel and, on
 * confirm, opens DramaLibraryActivity for that user. Nothing is built in the constructor: each
 * show(model) call creates and configures a new AlertDialog, using the dlg, context and
 * SCREEN_WIDTH fields inherited from BaseDialog. Confirming with the signed-in user's own id shows
 * a toast and keeps the dialog open.
 */
package com.talrivan.action.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivan.action.R;
import com.talrivan.action.activities.DramaLibraryActivity;
import com.talrivan.action.base.BaseApplication;
import com.talrivan.action.base.BaseDialog;
import com.talrivan.action.manager.ActionUserInfoDb;
import com.talrivan.action.models.MineModel;
import com.talrivan.action.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ActionConfirmDialog extends BaseDialog {

    private ImageView avatar;
    private TextView cancel;
    private TextView name;
    private TextView id;
    private TextView ok;

    private MineModel model;

    public ActionConfirmDialog(Context context) {
        super(context);
    }

    public void show(final MineModel model) {
        // Stored before initViews, which reads it both for the header and inside the ok handler.
        this.model = model;
        try {
            // Same order as ActionBaseDialog: show first, then replace the content; a bad window
            // token is printed and leaves the dialog with no views bound.
            dlg = new AlertDialog.Builder(context, R.style.dialog).create();
            dlg.show();
            Window window = dlg.getWindow();
            window.setContentView(R.layout.dialog_confirm);
            //gravity
            window.setGravity(Gravity.CENTER);
            Window win = dlg.getWindow();
            WindowManager.LayoutParams lp = win.getAttributes();
            // 17/20 of the screen width, e.g. 1080 pixels gives 918, with a lighter 0.2 dim below.
            lp.width = SCREEN_WIDTH * 17 / 20;
            dlg.setCanceledOnTouchOutside(true);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.dimAmount = 0.2f;//阴影深度
            win.setAttributes(lp);
            initViews(win);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    private void initViews(Window win) {
        avatar = (ImageView) win.findViewById(R.id.avatar);
        name = (TextView) win.findViewById(R.id.nickname);
        id = (TextView) win.findViewById(R.id.userid);
        ImageLoader.getInstance().displayImage(model.getAvatar(), avatar, ImageLoaderUtils.getOption());
        name.setText(model.getNickname());
        id.setText("ID:" + model.getUserId());
        cancel = (TextView) win.findViewById(R.id.cancel);
        ok = (TextView) win.findViewById(R.id.ok);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disMiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the id equals the stored user's id, the dialog stays open with a toast;
                // otherwise it closes and starts the activity with userid and post=true as extras.
                if (model.getUserId() == ActionUserInfoDb.getInstance().getUserId()) {
                    BaseApplication.getInstannce().showToast(context.getString(R.string.dont_act_with_yourself));
                } else {
                    disMiss();
                    Intent intent = new Intent(context, DramaLibraryActivity.class);
                    intent.putExtra("userid", model.getUserId());
                    intent.putExtra("post", true);
                    context.startActivity(intent);
                }
            }
        });
    }

    public void disMiss() {
        if (dlg != null) {
            dlg.dismiss();
        }
    }

}
