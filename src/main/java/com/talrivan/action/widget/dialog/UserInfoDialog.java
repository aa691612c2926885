/*
 * Shows a user's avatar, id and username in a dialog with a left and a right text button. The
 * views are looked up only in onCreate, so the setters work only after the dialog has been
 * created, for example after show(). Each button dismisses the dialog before running the caller's
 * listener.
 */
package com.talrivan.action.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrivan.action.R;
import com.talrivan.action.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UserInfoDialog extends AlertDialog {

    private CircleImageView avatarCircleImageView;
    private TextView leftTextView;
    private TextView rightTextView;

    private TextView idTextView;
    private TextView usernameTextView;

    public UserInfoDialog(Context context) {
        super(context);
    }

    protected UserInfoDialog(Context context, int theme) {
        super(context, theme);
    }

    protected UserInfoDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below; until onCreate runs, every
        // view field stays null.
        setContentView(R.layout.dialog_user);
        leftTextView = (TextView) findViewById(R.id.left_TextView);
        rightTextView = (TextView) findViewById(R.id.right_TextView);

        idTextView = (TextView) findViewById(R.id.id_TextView);
        usernameTextView = (TextView) findViewById(R.id.username_TextView);

        avatarCircleImageView = (CircleImageView) findViewById(R.id.avatar_CircleImageView);
    }

    /**
     * Replaces any listener set earlier: a click dismisses first, then runs the given listener,
     * and a null listener leaves the button only closing the dialog.
     */
    public void setRightTextView(String txt, final View.OnClickListener clickListener) {
        rightTextView.setText(txt);
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoDialog.this.dismiss();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    /**
     * Same behaviour as the right button: dismiss first, then the optional listener.
     */
    public void setLeftTextView(String txt, final View.OnClickListener clickListener) {
        leftTextView.setText(txt);
        leftTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoDialog.this.dismiss();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    /**
     * The shared ImageLoader loads the URL asynchronously, so the avatar appears only once the
     * load finishes, not when this returns.
     */
    public void setAvatarCircleImageView(String url) {
        ImageLoader.getInstance().displayImage(url, avatarCircleImageView);
    }

    public void setIdTextView(String txt) {
        idTextView.setText(txt);
    }

    public void setUsernameTextView(String txt) {
        usernameTextView.setText(txt);
    }

}
