package com.talrivan.action.listener;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.talrivan.action.R;
import com.talrivan.action.manager.ActionDetailDb;
import com.talrivan.action.models.ShareInfoModel;

import java.io.File;

/**
 * Description: item click of the share grid (ActionShareDialog, ActionShareChatDialog). Positions
 * 0 to 3 (QQ, WeChat friends, WeChat moments, QQ zone) hand the share to the system share sheet,
 * aimed at that app when it is installed; position 4 copies the share text. Without content the
 * app's share text from the server (normshr, stored by ShareInfoManager) is shared, or the app's
 * own text while none is stored; with content (a picture file) the picture. The dialog is closed
 * afterwards.
 */
public class OnShareItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Packages of the share targets, by grid position.
     */
    private static final String[] TARGET_PACKAGES = new String[]{"com.tencent.mobileqq",
            "com.tencent.mm", "com.tencent.mm", "com.qzone"};

    private static final int POSITION_COPY_URL = 4;

    private Context context;
    private AlertDialog dlg;
    private String content;

    public OnShareItemClickListener(Context context, AlertDialog dlg) {
        this(context, dlg, null);
    }

    public OnShareItemClickListener(Context context, AlertDialog dlg, String content) {
        this.context = context;
        this.dlg = dlg;
        this.content = content;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ShareInfoModel shareInfo = ActionDetailDb.getInstance().getShareInfo();
        String text = shareInfo == null ? context.getString(R.string.share_download_url) : shareInfo.getContent();
        if (position == POSITION_COPY_URL) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
            Toast.makeText(context, R.string.copy_success, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (content == null) {
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, shareInfo == null ? context.getString(R.string.app_name)
                        : shareInfo.getTitle());
                intent.putExtra(Intent.EXTRA_TEXT, text);
            } else {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(content)));
            }
            intent.setPackage(TARGET_PACKAGES[position]);
            // Target app not installed: every app that can take the share is offered.
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                intent.setPackage(null);
            }
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
        }
        dlg.dismiss();
    }
}
