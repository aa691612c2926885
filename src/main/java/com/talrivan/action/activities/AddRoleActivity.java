/*
 * Adds a new role to a story, or edits an existing one, by collecting a name, a gender and an
 * avatar and then submitting them. A positive `id` extra means edit mode with prefilled values;
 * otherwise the screen starts empty and receives `roleList` from the extras. The name comes back
 * from `EditRoleNameActivity` through `onActivityResult`, the gender from a choice dialog, and the
 * avatar from `AvatarManager` followed by an image load. The submit button is enabled only while
 * all three values are set, and `submit` sends them together with the story id and role id.
 */
package com.talrivan.action.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talrivan.action.R;
import com.talrivan.action.api.ActionApi;
import com.talrivan.action.api.AsynHttpHandler;
import com.talrivan.action.base.BaseActivity;
import com.talrivan.action.models.ActorModel;
import com.talrivan.action.utils.ActionRequestCode;
import com.talrivan.action.utils.AvatarManager;
import com.talrivan.action.utils.ImageLoaderUtils;
import com.talrivan.action.widget.CircleImageView;
import com.talrivan.action.widget.dialog.ActionChooseDialog;
import com.talrivan.action.widget.dialog.ActionDialog;
import com.talrivan.action.widget.dialog.NewCompleteDialog;
import com.talrivan.message.utils.FileUploadCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class AddRoleActivity extends BaseActivity implements View.OnClickListener {

    private TextView roleNameTextView;
    private TextView roleSexTextView;
    private CircleImageView roleAvatarCircleImageView;

    private String roleName;
    private String avatarUrl;
    /**
     * -1 means no gender chosen; 0, 1 and 2 are the man, woman and unknown choices set in
     * `selectGender`.
     */
    private int sex;

    /**
     * Zero or less means adding a new role, and a positive value means editing that role; the same
     * value is sent on submit.
     */
    private int id;
    private int sId;
    private String sName;

    private ArrayList<ActorModel> roleList;

    private AvatarManager avatarManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_role_add);
        initData();
        initView();
    }

    /**
     * Example: with no "id" extra, `id` is 0, so add mode reads `roleList` and clears the name and
     * avatar. In edit mode `roleList` stays null and becomes an empty list below. Null strings are
     * turned into "" so the later emptiness checks work.
     */
    private void initData() {
        sId = getIntent().getIntExtra("sId",0);
        sName = getIntent().getStringExtra("sName");
        id = getIntent().getIntExtra("id",0);
        sex = getIntent().getIntExtra("gender",-1);

        if (id <= 0){
            roleList = getIntent().getExtras().getParcelableArrayList("roleList");

            roleName = "";
            avatarUrl = "";
        }else {
            roleName = getIntent().getStringExtra("roleName");
            if (roleName == null){
                roleName = "";
            }

            avatarUrl = getIntent().getStringExtra("avatarUrl");
            if (avatarUrl == null){
                avatarUrl = "";
            }
        }
        if (roleList == null){
            roleList = new ArrayList<>();
        }
        if(sName == null){
            sName = "";
        }
    }

    private void initView(){
        initTitlebar(id <= 0 ? R.string.add_role : R.string.edit_role);

        initRightTitle(R.string.submit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        btn_back.setOnClickListener(this);

        TextView storyNameTextView = (TextView) findViewById(R.id.story_name_TextView);
        storyNameTextView.setText(sName);

        findViewById(R.id.role_name_RelativeLayout).setOnClickListener(this);
        findViewById(R.id.role_sex_RelativeLayout).setOnClickListener(this);
        findViewById(R.id.role_avatar_RelativeLayout).setOnClickListener(this);
        roleNameTextView = (TextView) findViewById(R.id.role_name_TextView);
        roleSexTextView = (TextView) findViewById(R.id.role_sex_TextView);
        roleAvatarCircleImageView = (CircleImageView) findViewById(R.id.role_avatar_CircleImageView);

        setRoleNameTxt(roleName);
        setRoleSexTxt(sex);
        // In edit mode the avatar URL is already non-empty from the intent, so the button can be
        // enabled before `setAvatar` finishes loading.
        updateRightBtnStatus();
        setAvatar(avatarUrl);
    }

    private void updateRightBtnStatus(){
        rightText.setEnabled(checkData());
    }

    private void setRoleNameTxt(String name){
        roleNameTextView.setText(name);
    }

    private void setRoleSexTxt(int roleSex){
        if (roleSex != -1){
            // The order of this array must match the 0/1/2 values set by the gender dialog items.
            String[] strings = new String[]{getString(R.string.gender_man), getString(R.string.gender_woman), getString(R.string.gender_unknown)};
            // roleSex must be 0, 1 or 2. The -1 "unset" value leaves the text as it is.
            roleSexTextView.setText(strings[roleSex]);
            // Choosing a gender can complete the required fields, so the button state is checked
            // again.
            updateRightBtnStatus();
        }
    }

    /**
     * True only when the name and avatar are non-empty and a gender has been chosen.
     */
    private boolean checkData(){
        return !TextUtils.isEmpty(roleName) && !TextUtils.isEmpty(avatarUrl) && (sex != -1);
    }

    private void selectGender(){
        new ActionChooseDialog(this).setCanceledOnTouchOutside(true)
                .setCancelable(true)
                .setTitle(R.string.choose_gender)
                .addItem(R.string.gender_man, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sex = 0;
                        setRoleSexTxt(sex);
                    }
                })
                .addItem(R.string.gender_woman, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sex = 1;
                        setRoleSexTxt(sex);
                    }
                })
                .addItem(R.string.gender_unknown, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sex = 2;
                        setRoleSexTxt(sex);
                    }
                },true);
    }

    /**
     * Created lazily on first use. `onActivityResult` ignores avatar results while it is still
     * null.
     */
    private void selectAvatar(){
        if (avatarManager == null) {
            avatarManager = new AvatarManager(this);
        }
        avatarManager.chooseAvatar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.role_name_RelativeLayout:
                goEditRoleName();
                break;
            case R.id.role_sex_RelativeLayout:
                selectGender();
                break;
            case R.id.role_avatar_RelativeLayout:
                selectAvatar();
                break;
            case R.id.btn_back:
                close();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }

    /**
     * Leaves at once only when nothing is filled in. Otherwise it asks first: the cancel button
     * discards and finishes, and the OK button just closes the dialog so editing can go on.
     * Because edit mode is prefilled, backing out of it always asks.
     */
    private void close(){
        if (TextUtils.isEmpty(roleName) && TextUtils.isEmpty(avatarUrl) && sex == -1){
            finish();
        }else{
            new ActionDialog(this)
                    .setCancelClickListener(R.string.give_up_update, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    })
                    .setOkClickListener(R.string.continue_edit,null);
        }
    }

    private void goEditRoleName(){
        Intent intent = new Intent(this, EditRoleNameActivity.class);
        intent.putExtra("old_text",roleName);
        intent.putExtra("title",getString(R.string.add_role_name));
        intent.putExtra("singleLine",true);
        intent.putExtra("maxLength",24);
        intent.putExtra("hint",getString(R.string.add_role_input_name));
        // The editor gets the story's existing roles together with the current name, and the name
        // is limited to 24 characters.
        intent.putExtra("roleList",roleList);
        // The edited name returns in `onActivityResult` under this request code as the "newText"
        // extra.
        startActivityForResult(intent, ActionRequestCode.REQUEST_CODE_UPDATE_TEXT);
    }

    /**
     * `id` chooses both the message and whether the server treats the call as an add or an edit.
     * On failure the progress is only hidden, so the user stays here with the data still filled
     * in.
     */
    private void submit(){
        final String msg;
        if (id <= 0) {
            msg = getString(R.string.add_role);
        }else{
            msg = getString(R.string.edit_role);
        }
        showProgress(msg+getString(R.string.waiting_please));
        ActionApi.ugcdevoterole(sId, roleName, sex, avatarUrl, id, new AsynHttpHandler() {
            @Override
            public void onSuccess() {
                hideProgress();
                final NewCompleteDialog dialog = new NewCompleteDialog(AddRoleActivity.this);
                dialog.show();
                dialog.setMsgTxt(msg + getString(R.string.waiting_process));
                dialog.setButtonOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        // The screen closes only after the completion dialog has been
                        // acknowledged.
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(int errCode) {
                hideProgress();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        roleList = null;
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled result hides progress that may be showing and changes nothing.
        if (resultCode != RESULT_OK) {
            hideProgress();
            return;
        }

        if (requestCode == ActionRequestCode.REQUEST_CODE_UPDATE_TEXT) {
            roleName = data.getStringExtra("newText");
            setRoleNameTxt(roleName);
            updateRightBtnStatus();
        }else{

            // Any request code other than the name editor's is handled as an avatar result.
            if (avatarManager == null)
                return;
            // This progress is hidden by the failure branches here or by the image-load listener
            // in `setAvatar`.
            showProgress(R.string.uploading);
            avatarManager.getAvatarPath(requestCode, data, new FileUploadCallBack() {
                @Override
                public void onSuccess(String path) {
                    if (TextUtils.isEmpty(path)) {
                        hideProgress();
                        makeToast(R.string.avatar_get_failed);
                    } else {
                        setAvatar(path);
                    }
                }

                @Override
                public void onFailure(int errCode) {
                    hideProgress();
                    makeToast(R.string.avatar_get_failed);
                }
            });
        }

    }

    /**
     * An empty path does nothing. The path is stored in `avatarUrl` only once the image has
     * loaded, so a failed or cancelled load keeps the previous avatar and button state.
     */
    private void setAvatar(final String path){
        if (!TextUtils.isEmpty(path)) {
            ImageLoader.getInstance().displayImage(
                    path,
                    roleAvatarCircleImageView,
                    ImageLoaderUtils.getOption(),
                    new ImageLoadingListener() {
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
                            avatarUrl = path;
                            updateRightBtnStatus();
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            hideProgress();
                        }
                    });
        }
    }
}
