/*
 * Shows the user's role and the opponent's role side by side, under a subtitle naming the
 * opponent, with two buttons: keep posting or begin the action. The caller fills it through
 * updateUI and attaches listeners through the two setters. Each button dismisses the dialog before
 * calling its listener, and the window is 90% of the screen width.
 */
package com.talrivan.action.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivan.action.R;
import com.talrivan.action.models.ActionDetailModel;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ActionSameActorDialog extends ActionBaseDialog {

    private TextView go_on_post, begin_action, sub_title, role1_name, role2_name;
    private ImageView role1_avatar, role2_avatar;

    public ActionSameActorDialog(Context context) {
        super(context);
    }

    @Override
    protected int setContentView() {
        return R.layout.dialog_action_same_actor;
    }

    @Override
    protected void initViews(Window win) {
        go_on_post = (TextView) win.findViewById(R.id.go_on_post);
        begin_action = (TextView) win.findViewById(R.id.begin_action);
        sub_title = (TextView) win.findViewById(R.id.sub_title);
        role1_avatar = (ImageView) win.findViewById(R.id.role1_avatar);
        role2_avatar = (ImageView) win.findViewById(R.id.role2_avatar);
        role1_name = (TextView) win.findViewById(R.id.role1_name);
        role2_name = (TextView) win.findViewById(R.id.role2_name);
    }

    /**
     * The listener is called without a null check, so one must be passed.
     */
    public void setGoOnPostClickListener(final android.view.View.OnClickListener onClickListener) {
        go_on_post.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionSameActorDialog.this.dissMiss();
                onClickListener.onClick(v);
            }
        });

    }

    public void setBeginActionClickListener(final android.view.View.OnClickListener onClickListener) {
        begin_action.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionSameActorDialog.this.dissMiss();
                onClickListener.onClick(v);
            }
        });
    }

    /**
     * role1 is always the user's role and role2 the opponent's. The subtitle is the opponent name,
     * a space and same_actor, e.g. "<name> " followed by that string. Avatars load without the
     * display options that ActionCustomRoleDialog uses.
     */
    public void updateUI(ActionDetailModel actionDetailModel) {
        sub_title.setText(actionDetailModel.getOppUserName() + " " + context.getString(R.string.same_actor));
        role1_name.setText(actionDetailModel.getMeRolename());
        role2_name.setText(actionDetailModel.getOppRolename());
        ImageLoader.getInstance().displayImage(actionDetailModel.getMeRoleAvatar(), role1_avatar);
        ImageLoader.getInstance().displayImage(actionDetailModel.getOppRoleAvatar(), role2_avatar);
    }

    @Override
    protected int setDialogWidth() {
        // Ninety percent of the screen width.
        return SCREEN_WIDTH * 9 / 10;
    }
}
