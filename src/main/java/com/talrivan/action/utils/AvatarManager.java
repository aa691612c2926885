/*
 * Runs the avatar change flow for an Activity: chooseAvatar offers camera or album, and each
 * starts an activity for result on the context, which must be an Activity. The host forwards the
 * request code and result data to getAvatarPath. A camera or album result opens
 * ActionSelectAvatarActivity with a path extra under the crop code, and the crop result's
 * result_path is uploaded with the current file style. imageFile is shared state: takePhoto sets
 * it and the camera result reads it, so the same instance must handle both steps.
 */
package com.talrivan.action.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.talrivan.action.R;
import com.talrivan.action.activities.ActionSelectAvatarActivity;
import com.talrivan.action.widget.dialog.ActionChooseDialog;
import com.talrivan.action.widget.lximage.PhotoManager;
import com.talrivan.message.utils.FileUploadCallBack;
import com.talrivan.message.utils.FilesUploadUtil;

import java.io.File;

public class AvatarManager {
    /**
     * Request codes 101 to 103 come back to the host's onActivityResult and must not clash with
     * other codes it handles.
     */
    public static final int REQUEST_CODE_TAKE_PHOTO = 101;
    public static final int REQUEST_CODE_PICK_IMAGE = 102;
    public static final int REQUEST_CODE_CROP_IMAGE = 103;
    private File imageFile;
    private Context context;
    private String fileStyle;

    public AvatarManager(Context context) {
        this.context = context;
        // -head is the default file style passed to the upload; setFileStyle replaces it for later
        // uploads.
        this.fileStyle = "-head";
    }

    public void chooseAvatar() {
        new ActionChooseDialog(context)
                .setTitle(R.string.modify_avatar)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addItem(R.string.photograph, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        takePhoto();
                    }
                }).addItem(R.string.album, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                getImageFromAlbum();
            }
        }, true);
    }

    protected void takePhoto() {
        String url = PathUtil.getFolderPathOfImage();
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(context, R.string.create_file_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The file name is the current time in milliseconds with no extension; the camera writes
        // the photo there through EXTRA_OUTPUT.
        File file_go = new File(url + System.currentTimeMillis());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file_go));
        // Kept so that getAvatarPath can find the photo, since it reads no path from the camera's
        // result.
        imageFile = file_go;
        Activity activity = (Activity) context;
        activity.startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
    }

    protected void getImageFromAlbum() {
        Activity activity = (Activity) context;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    public String getRealPathFromURI(Uri contentUri, Context context) {
        return PhotoManager.getRealFilePath(contentUri, context);
    }

    public void getAvatarPath(int requestCode, Intent data, FileUploadCallBack dataCallback) {
        Activity activity = null;
        switch (requestCode) {
            // data is not read here; the photo is at imageFile. Without a photo there the upload
            // reports onFailure(-1), as for a missing crop path.
            case REQUEST_CODE_TAKE_PHOTO:
                if (imageFile == null || !imageFile.exists()) {
                    dataCallback.onFailure(-1);
                    break;
                }
                Intent intent1 = new Intent(context, ActionSelectAvatarActivity.class);
                intent1.putExtra("path", imageFile.getPath());
                activity = (Activity) context;
                activity.startActivityForResult(intent1, REQUEST_CODE_CROP_IMAGE);
                break;
            case REQUEST_CODE_PICK_IMAGE:
                // Null data, as when picking is cancelled, ends the flow without calling
                // dataCallback.
                if (data != null) {
                    Uri uri = data.getData();
                    String path = getRealPathFromURI(uri, context);
                    Intent intent = new Intent(context, ActionSelectAvatarActivity.class);
                    intent.putExtra("path", path);
                    activity = (Activity) context;
                    activity.startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
                }
                break;
            case REQUEST_CODE_CROP_IMAGE:
                // Likewise, a null crop result calls no callback, while a missing or empty
                // result_path reaches upload and reports onFailure(-1).
                if (data != null) {
                    String path_result = "";
                    if (data != null) {
                        path_result = data.getStringExtra("result_path");
                    }
                    upload(path_result, dataCallback);
                }
                break;
            default:
                break;
        }

    }

    private void upload(String path, FileUploadCallBack dataCallback) {
        // TextUtils.isEmpty treats null and "" alike, so both report onFailure(-1) without
        // uploading.
        if (TextUtils.isEmpty(path)) {
            dataCallback.onFailure(-1);
            return;
        }
        FilesUploadUtil.upload(path, 0, fileStyle, dataCallback);
    }

    public void setFileStyle(String style) {
        this.fileStyle = style;
    }
}
