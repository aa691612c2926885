/*
 * Shows the signed-in user's id and lets them look up another user by numeric id, or share the
 * app. A search parses the id and calls ActionApi.getMasterCard. Its JSON callback passes the
 * parsed fields to openUserInfo, which opens a UserInfoDialog offering an invite and a follow or
 * unfollow action. The dialog is kept in a field so onDestroy can dismiss it.
 */
package com.talrivan.action.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrivan.action.R;
import com.talrivan.action.api.ActionApi;
import com.talrivan.action.api.AsynHttpHandler;
import com.talrivan.action.base.BaseActivity;
import com.talrivan.action.manager.ActionUserInfoDb;
import com.talrivan.action.models.MineModel;
import com.talrivan.action.utils.ActionUtils;
import com.talrivan.action.widget.dialog.UserInfoDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionShareActivity extends BaseActivity implements View.OnClickListener {

    private TextView my_id;
    private EditText inputId;
    private Button search;
    private Button share;
    /**
     * Holds the most recently shown dialog; onDestroy dismisses it so it does not outlive the
     * activity.
     */
    private UserInfoDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_share);
        initTitlebar(getString(R.string.play_with_friends));
        search = (Button) findViewById(R.id.search);
        search.setOnClickListener(this);
        share = (Button) findViewById(R.id.share);
        share.setOnClickListener(this);
       
        my_id = (TextView) findViewById(R.id.my_id);
        // When no local profile is stored the model is null and the id label keeps its layout
        // text.
        MineModel model = ActionUserInfoDb.getInstance().getMineModel();
        if (model != null) {
            my_id.setText(getString(R.string.my_id) + model.getUserId());
        }
        inputId = (EditText) findViewById(R.id.input_id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.search:
            // Whitespace-only or empty input sends no request.
            if (inputId.getText().toString().trim().length() != 0) {
                beginSearch();
            }
            break;
        case R.id.share:
            ActionUtils.showShare(this);
            break;
        default:
            break;
        }
    }

    private void beginSearch() {
        long id;
        try {
            // Text that is not a number, or is outside the long range (for example a 20-digit id),
            // throws here, and the search is dropped with no message.
            id = Long.parseLong(inputId.getText().toString().trim());
        } catch (NumberFormatException e) {
            return;
        }
        ActionApi.getMasterCard(id, new AsynHttpHandler() {

            // Both status callbacks are empty; all handling happens in onCallBackOb.
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int responseId) {
            }

            @Override
            public void onCallBackOb(JSONObject jsonObject) {
                // Defaults for fields the JSON lacks. Parsing stops at the first missing key, so
                // uid stays 0 when "userid" is absent, and openUserInfo treats that as no user
                // found.
                int uid = 0;
                String username = "";
                String avatar = "";
                boolean isFocus = false;
                try {
                    uid = jsonObject.getInt("userid");
                    username = jsonObject.getString("nickname");
                    avatar = jsonObject.getString("avatar");
                    int focus = jsonObject.getInt("isfocus");
                    // The server marks a followed user with isfocus 1; any other value means not
                    // followed.
                    if (focus == 1) {
                        isFocus = true;
                    } else {
                        isFocus = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                openUserInfo(uid, username, avatar, isFocus);
            }
        });
    }

    private void openUserInfo(final int oppUserId, String oppUserName, String userAvator, boolean isFocus) {
        // A uid of 0 means no usable result. A finishing activity is skipped so a dialog is never
        // attached to a closing window.
        if (oppUserId == 0||isFinishing()) {
            return;
        }
        dialog = new UserInfoDialog(this);
        // The dialog is shown first, and the setters below fill its views while it is visible.
        dialog.show();
        dialog.setAvatarCircleImageView(userAvator);
        dialog.setUsernameTextView(oppUserName);
        dialog.setIdTextView("ID: " + oppUserId);
        dialog.setLeftTextView(getString(R.string.invite_acplay), new View.OnClickListener() {
            public void onClick(View v) {
                // Compared with the stored id of the signed-in user, so a user cannot invite
                // themselves.
                if (oppUserId == ActionUserInfoDb.getInstance().getUserId()) {
                    makeToast(R.string.dont_act_with_yourself);
                    return;
                }
                // Closes this screen, then opens the drama library with the target user and the
                // "post" flag; the activity is still a valid context when startActivity runs.
                finish();
                Intent intent = new Intent(ActionShareActivity.this, DramaLibraryActivity.class);
                intent.putExtra("userid", oppUserId);
                intent.putExtra("post", true);
                startActivity(intent);
            };
        });
        // The right button is chosen from the follow state at lookup time. The dialog is not
        // rebuilt after a toggle.
        if (isFocus) {
            dialog.setRightTextView(getString(R.string.cancel_focus), new View.OnClickListener() {
                public void onClick(View v) {
                    // -1 cancels a follow and 1 adds one. No callback is passed, so the toast
                    // appears at once whatever the request's outcome.
                    ActionApi.joinOrCancelFocus(-1, oppUserId);
                    makeToast(R.string.cancel_focus_succeeded);
                };
            });
        } else {
            dialog.setRightTextView(getString(R.string.focus_to_her), new View.OnClickListener() {
                public void onClick(View v) {
                    int userId = ActionUserInfoDb.getInstance().getUserId();
                    if (oppUserId == userId) {
                        makeToast(R.string.dont_focus_with_yourself);
                        return;
                    }
                    ActionApi.joinOrCancelFocus(1, oppUserId);
                    makeToast(R.string.join_focus_succeeded);
                };
            });
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog!= null) {
            dialog.dismiss();
        }
    }
}
