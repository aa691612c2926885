/*
 * A full-width share sheet pinned to the bottom of the screen, with five targets in a grid. Each
 * ShareModel carries an icon, a display name and an id, and ids are given in display order from 0
 * to 4. Item taps go to OnShareItemClickListener, built here without any content to share, and the
 * cancel button dismisses. The width, gravity and style hooks shape the window, and subclasses can
 * replace initViews to offer a different list while keeping that window setup.
 */
package com.talrivan.action.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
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
public class ActionShareDialog extends ActionBaseDialog {

    /**
     * Protected so subclasses that rebuild the grid can set it.
     */
    protected ShareDialogAdapter adapter;

    public ActionShareDialog(Context context) {
        super(context);
    }

    @Override
    protected int setContentView() {
        return R.layout.dialog_action_share;
    }

    @Override
    protected void initViews(Window win) {
        // The grid is local here; subclasses that need it later keep their own reference.
        GridView gridView = (GridView) win.findViewById(R.id.share_grid);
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

        ShareModel shareModel3 = new ShareModel();
        shareModel3.setIcon(R.drawable.icon_share_qq_zone);
        shareModel3.setId(3);
        shareModel3.setName(context.getString(R.string.qq_zone));
        shareModels.add(shareModel3);

        ShareModel shareModel4 = new ShareModel();
        shareModel4.setIcon(R.drawable.icon_share_copyurl);
        shareModel4.setId(4);
        shareModel4.setName(context.getString(R.string.copy_url));
        shareModels.add(shareModel4);
        adapter = new ShareDialogAdapter(context, shareModels);
        gridView.setAdapter(adapter);
        // The two-argument listener carries no share content, unlike
        // ActionShareChatDialog.setGridViewClick.
        gridView.setOnItemClickListener(new OnShareItemClickListener(context, dlg));
        // A transparent selector, so pressed cells show no highlight.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        Button cancel_share = (Button) win.findViewById(R.id.cancel_share);
        cancel_share.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dissMiss();
            }
        });
    }

    @Override
    protected int setDialogWidth() {
        // Returns the MATCH_PARENT flag instead of a pixel count, so the sheet spans the full
        // width.
        return android.widget.LinearLayout.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int setDialogGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected int setDialogStyle() {
        return R.style.action_share_style;
    }
}
