/*
 * A profile screen that shows the avatar, nickname and gender from the locally stored MineModel
 * and lets the user change each one. The nickname goes through a text-edit screen whose result
 * comes back in onActivityResult. Gender is picked in a choose dialog. The avatar goes through
 * AvatarManager, which reports the final file path in a callback. Each change is saved to
 * ActionUserInfoDb at once and sets isUpdate. onDestroy sends the stored model to the server a
 * single time if anything changed.
 */
package com.talrivan.action.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.talrivan.action.R;
import com.talrivan.action.api.ActionApi;
import com.talrivan.action.base.BaseActivity;
import com.talrivan.action.manager.ActionUserInfoDb;
import com.talrivan.action.models.MineModel;
import com.talrivan.action.utils.ActionRequestCode;
import com.talrivan.action.utils.AvatarManager;
import com.talrivan.action.utils.ImageLoaderUtils;
import com.talrivan.action.widget.dialog.ActionChooseDialog;
import com.talrivan.message.utils.FileUploadCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class ActionUserInfoActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout avatar_layout;
    private RelativeLayout actor_name_layout;
    private RelativeLayout identity_layout;
    private ImageView avatarImageView;
    private TextView actor_name;
    private TextView identity;

    /**
     * The push client id, passed with the profile update in onDestroy.
     */
    private String gid;

    private AvatarManager avatarManager;
    private MineModel mineModel;

    /**
     * True once any field was changed and saved locally; onDestroy uploads only when it is set.
     */
    private boolean isUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_user_info);
        initTitlebar(R.string.my_info);
        avatar_layout = (RelativeLayout) findViewById(R.id.avatar_layout);
        actor_name_layout = (RelativeLayout) findViewById(R.id.actor_name_layout);
        identity_layout = (RelativeLayout) findViewById(R.id.identity_layout);
        avatarImageView = (ImageView) findViewById(R.id.avatar);
        actor_name = (TextView) findViewById(R.id.actor_name);
        identity = (TextView) findViewById(R.id.identity);

        avatar_layout.setOnClickListener(this);
        actor_name_layout.setOnClickListener(this);
        identity_layout.setOnClickListener(this);
        gid = PushManager.getInstance().getClientid(this);
        isUpdate = false;
        updateInfoUi();
    }

    private void updateInfoUi() {
        mineModel = ActionUserInfoDb.getInstance().getMineModel();
        if (mineModel != null) {
            setAvatar(mineModel.getAvatar());
            setNickNameTxt(mineModel.getNickname());
            setGenderTxt(mineModel.getGender());
        }
    }

    private void setNickNameTxt(String nickName) {
        actor_name.setText(nickName);
    }

    private void setGenderTxt(int gender) {
        // 0 shows winner_man; every other value shows winner_feman.
        if (gender == 0) {
            identity.setText(R.string.winner_man);
        } else {
            identity.setText(R.string.winner_feman);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.avatar_layout:
            selectAvatar();
            break;
        case R.id.actor_name_layout:
            updateNickName();
            break;
        case R.id.identity_layout:
            selectGender();
            break;
        default:
            break;
        }
    }

    private void updateNickName() {
        // Passes the current nickname, the title, single-line mode, a 7-character limit and a
        // hint. The edited text is read back under "newText" in onActivityResult.
        startEditTextActivity(actor_name.getText().toString(), getString(R.string.modify_nickname), true,
                7, getString(R.string.input_nickname));
    }

    private void selectGender() {
        // The dialog has two items, mapped to gender codes 0 and 1.
        new ActionChooseDialog(this).setCanceledOnTouchOutside(true).setCancelable(true).setTitle(R.string.choose_identity)
                .addItem(R.string.winner_man, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        updateGender(0);
                    }
                }).addItem(R.string.winner_feman, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        updateGender(1);
                    }
                }, true);

    }

    private void updateGender(int gender) {
        MineModel model = ActionUserInfoDb.getInstance().getMineModel();
        if (model != null) {
            // Only a real change is written to the database and marks isUpdate. The label below is
            // set in every case, even when no model is stored.
            if (gender != model.getGender()) {
                model.setGender(gender);
                ActionUserInfoDb.getInstance().save(model);
                isUpdate = true;
            }
        }
        setGenderTxt(gender);
    }

    private void selectAvatar() {
        if (avatarManager == null) {
            // Created on the first avatar tap and then reused; until then, onActivityResult skips
            // the avatar branch.
            avatarManager = new AvatarManager(this);
            avatarManager.setFileStyle("-head");
        }
        avatarManager.chooseAvatar();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Once avatarManager exists, every OK result, whatever its request code, is passed to
            // getAvatarPath with the progress shown. The switch below still runs for the same
            // result.
            if (avatarManager != null) {
                showProgress(R.string.uploading);
                avatarManager.getAvatarPath(requestCode, data, new FileUploadCallBack() {
                    @Override
                    public void onSuccess(String finalfilePath) {
                        // An empty path counts as a failure. On success the progress is not hidden
                        // here; setAvatar's image listener hides it when loading ends.
                        if (TextUtils.isEmpty(finalfilePath)) {
                            hideProgress();
                            makeToast(R.string.avatar_get_failed);
                        } else {
                            MineModel model = ActionUserInfoDb.getInstance().getMineModel();
                            if (model != null) {
                                model.setAvatar(finalfilePath);
                                ActionUserInfoDb.getInstance().save(model);
                                isUpdate = true;
                            }
                            setAvatar(finalfilePath);
                        }
                    }

                    @Override
                    public void onFailure(int msg) {
                        hideProgress();
                        makeToast(R.string.avatar_get_failed);
                    }
                });
            }
            // Only the nickname request code is handled here; avatar results are handled in the
            // callback above.
            switch (requestCode) {
            // result of the nickname edit screen
            case ActionRequestCode.REQUEST_CODE_UPDATE_TEXT:
                // Hides the progress that the avatar branch above may have shown for this same
                // result.
                hideProgress();
                // ActionTextUpdateActivity sets RESULT_OK only with an intent that carries
                // "newText", so data is present here.
                String newNickName = data.getStringExtra("newText");
                MineModel model = ActionUserInfoDb.getInstance().getMineModel();
                if (model != null) {
                    model.setNickname(newNickName);
                    ActionUserInfoDb.getInstance().save(model);
                    isUpdate = true;
                }
                setNickNameTxt(newNickName);
                break;
            }
        }
    }

    private void setAvatar(String avatarUrl) {
        // Every outcome except loading start hides the progress, so the upload spinner ends once
        // the new image has loaded, failed or been cancelled.
        ImageLoader.getInstance().displayImage(avatarUrl, avatarImageView, ImageLoaderUtils.getOption(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                hideProgress();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                hideProgress();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                hideProgress();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Edits are batched into one request at exit, using the latest stored model. The null
        // callback means the response is ignored.
        if (isUpdate) {
            MineModel mineModel = ActionUserInfoDb.getInstance().getMineModel();
            ActionApi.modPrivateInfo(gid,mineModel,null);
        }
    }

}
