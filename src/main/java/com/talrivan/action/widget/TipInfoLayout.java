/*
 * Status panel that shows either a loading indicator or a message with an optional image, inside
 * one inflated child view. It starts in the loading state. Callers switch it between loading,
 * error, empty and hidden, and adjust the message image, text visibility and image margin.
 */
package com.talrivan.action.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivan.action.R;

/**
 * 提示布局
 * 用于网络为空，网络加载失败，无数据时显示消息框
 */
public class TipInfoLayout extends LinearLayout {

    private LinearLayout mPbProgressBar;

    private LinearLayout mTipLayout;

    private String netWorkError = "轻触重新加载";

    private String empty = "暂无数据";

    private TextView empty_text;

    private ImageView empty_image;


    public TipInfoLayout(Context context) {
        super(context);
        initView(context);

    }

    public TipInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    public TipInfoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }


    private void initView(Context context) {
        // Inflated without a parent and then added, so the child gets default params from addView
        // instead of its layout root's; setLoading runs before addView but only needs the child
        // views found above.
        View view = LayoutInflater.from(context).inflate(R.layout.tip_info_layout, null);
        mPbProgressBar = ((LinearLayout) view.findViewById(R.id.pb_loading_ll));
        mTipLayout = ((LinearLayout) view.findViewById(R.id.no_data_ll));
        empty_text = (TextView) view.findViewById(R.id.empty_text);
        empty_image = (ImageView) view.findViewById(R.id.empty_image);
        setLoading();
        addView(view);
    }


    public void setOnClick(OnClickListener onClik) {
        setOnClickListener(onClik);
    }

    public void setHiden() {

        setVisibility(GONE);
    }

    //正在加载
    public void setLoading() {

        setVisibility(VISIBLE);
        mPbProgressBar.setVisibility(View.VISIBLE);
        mTipLayout.setVisibility(View.GONE);

    }

    // 加载失败

    public void setLoadError() {
        // An empty string falls back to the default retry text.
        setLoadError("");
    }

    /**
     * Unlike setEmptyData it does not call setVisibility(VISIBLE), so after setHiden the panel
     * stays hidden when this runs.
     */
    public void setLoadError(String errorTip) {

        String tip = netWorkError;
        // Null or empty keeps the default: setLoadError(null) shows netWorkError, while
        // setLoadError("x") shows "x".
        if (errorTip != null && !TextUtils.isEmpty(errorTip)) {
            tip = errorTip;
        }
        mPbProgressBar.setVisibility(View.GONE);
        mTipLayout.setVisibility(View.VISIBLE);
        empty_text.setText(tip);

    }

    public void setEmptyData(String emptyTip) {

        setVisibility(VISIBLE);
        String tip = empty;
        if (emptyTip != null && !TextUtils.isEmpty(emptyTip)) {
            tip = emptyTip;
        }
        mPbProgressBar.setVisibility(View.GONE);
        mTipLayout.setVisibility(View.VISIBLE);
        empty_text.setText(tip);

    }

    public void setEmptyImage(int id) {
        // Zero means no image: the view is hidden instead of loading resource 0.
        if (id == 0) {
            empty_image.setVisibility(GONE);

        } else {
            empty_image.setVisibility(VISIBLE);
            empty_image.setImageResource(id);

        }
    }

    public void setTextVisible(boolean visible) {
        if (empty_text != null) {
            empty_text.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setEmptyImageLayoutParams(int margin) {
        // Zero leaves the current margin unchanged; the cast needs empty_image's parent to be a
        // LinearLayout, since LayoutParams here is LinearLayout.LayoutParams.
        if (margin != 0) {
            if (empty_image != null) {
                LayoutParams lp = (LayoutParams) empty_image.getLayoutParams();
                lp.topMargin = margin;
                empty_image.setLayoutParams(lp);
            }
        }
    }
}
