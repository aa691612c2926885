/*
 * Lets the user rotate and crop an image whose path arrives in the "path" extra, then saves the
 * crop as a JPEG and returns its path to the caller. onCreate reads the path, and initView decodes
 * it through PhotoManager into the ClipImageLayout. The title-bar right text rotates the image and
 * the save button runs doSave. doSave clips the image and writes it to one fixed file name in the
 * image folder, so each save replaces the file from the previous one.
 */
package com.talrivan.action.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talrivan.action.R;
import com.talrivan.action.base.BaseActivity;
import com.talrivan.action.utils.PathUtil;
import com.talrivan.action.widget.clipimage.ClipImageLayout;
import com.talrivan.action.widget.lximage.PhotoManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ActionSelectAvatarActivity extends BaseActivity implements View.OnClickListener {
    private Button save;
    private String fileSaveName;
    private ClipImageLayout clipImageLayout;
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_avatar);
        // Read before initView, which decodes this path; a missing extra leaves the clip layout
        // with no image.
        filePath = getIntent().getStringExtra("path");
        initTitlebar(getString(R.string.select_avatar));
        initView();
    }

    private void initView() {
        clipImageLayout = (ClipImageLayout) findViewById(R.id.ClipImageLayout_SelectAvatarActivity_clipImage);
        initRightTitle(getString(R.string.rotate), this);
        save = (Button) findViewById(R.id.save_avatar);
        save.setOnClickListener(this);
        if (filePath != null) {
            // A null result (the file could not be decoded) is skipped, so the layout keeps no
            // source bitmap.
            Bitmap sourceBitmap = PhotoManager.compressionToBitmap(filePath);
            if (sourceBitmap != null) {
                clipImageLayout.setImageSourceBitmap(sourceBitmap);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // rightText is the view set up by initRightTitle in initView, compared by reference, so
        // rotation and save share one listener.
        if (v == rightText) {
            clipImageLayout.rotate();
        } else if (v == save) {
            doSave();
        }
    }

    private void doSave() {
        showProgress(R.string.save);
        // A zero width or height means the layout has no measured area yet, so there is nothing to
        // clip; the user sees an error toast and no file is written.
        if (clipImageLayout.getWidth() == 0 || clipImageLayout.getHeight() == 0) {
            hideProgress();
            makeToast(R.string.image_attrib_error);
            return;
        }
        Bitmap finalBitmap = clipImageLayout.clip();
        // A constant name, so repeated saves overwrite the same file instead of adding new ones.
        fileSaveName = "action_tmp_avatar";
        File avatarFile = new File(PathUtil.getFolderPathOfImage(), fileSaveName);
        if (avatarFile.exists()) {
            avatarFile.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(avatarFile);
            // Quality 100 is the highest JPEG setting, so the crop is stored with the least
            // compression loss.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            hideProgress();
            makeToast(R.string.create_file_failed);
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        hideProgress();
        Intent intent = new Intent();
        // The same path goes under both "text" and "result_path", so a caller reading either key
        // gets the saved file.
        intent.putExtra("text", avatarFile.getPath());
        intent.putExtra("result_path",avatarFile.getPath());
        setResult(RESULT_OK, intent);
        finish();
    }
}
