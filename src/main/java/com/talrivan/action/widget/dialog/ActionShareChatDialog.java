/*
 * A smaller bottom share sheet with only three targets, ids 0 to 2, matching the first three of
 * ActionShareDialog. It inherits that class's width, bottom gravity and style, but replaces
 * initViews entirely, so the parent's five-item grid and its item listener are never built.
 * Tapping a grid item does nothing until setGridViewClick attaches a listener carrying the text to
 * share.
 */
package com.talrivan.action.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;

import com.talrivan.action.R;
import com.talrivan.action.adapters.ShareDialogAdapter;
import com.talrivan.action.listener.OnShareItemClickListener;
import com.talrivan.action.models.ShareModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出对话框
 */
public class ActionShareChatDialog extends ActionShareDialog {
    /**
     * Kept as a field, unlike in the parent, so setGridViewClick can reach the grid after
     * initViews.
     */
    private GridView gridView;

    public ActionShareChatDialog(Context context) {
        super(context);
    }

    @Override
    protected int setContentView() {
        return R.layout.dialog_action_share;
    }

    @Override
    protected void initViews(Window win) {
        gridView = (GridView) win.findViewById(R.id.share_grid);
        List<ShareModel> shareModels = new ArrayList<ShareModel>();
        ShareModel shareModel0 = new ShareModel();
        shareModel0.setIcon(R.drawable.icon_share_qq);
        shareModel0.setId(0);
        shareModel0.setName(context.getString(R.string.qq));
        shareModels.add(shareModel0);

        ShareModel shareModel1 = new ShareModel();
        shareModel1.setIcon(R.drawable.icon_share_wechat);
        shareModel1.setId(1);
        shareModel1.setName(context.getString(R.string.we_chat_friends));
        shareModels.add(shareModel1);

        ShareModel shareModel2 = new ShareModel();
        shareModel2.setIcon(R.drawable.icon_share_wechat_moment);
        shareModel2.setId(2);
        shareModel2.setName(context.getString(R.string.we_chat_moments));
        shareModels.add(shareModel2);
        // Fills the adapter field inherited from ActionShareDialog.
        adapter = new ShareDialogAdapter(context, shareModels);
        gridView.setAdapter(adapter);
        // A fully transparent selector, so pressed cells show no highlight.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        Button cancel_share = (Button) win.findViewById(R.id.cancel_share);
        cancel_share.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dissMiss();
            }
        });
    }

    /**
     * Must be called after initViews; passes the dialog and the content into the three-argument
     * listener.
     */
    public void setGridViewClick(String content) {
        gridView.setOnItemClickListener(new OnShareItemClickListener(context, dlg, content));
    }

}
