package com.talrivan.action.models;

import android.content.Context;
import android.text.Spannable;

import com.talrivan.action.utils.SmileUtils;

/**
 * One segment of a chat text: type 1 is plain speech, type 2 an action text in 【】. The spannable
 * form shows its smiley codes as images and keeps the length of txt.
 */
public class ActionTextModel {
    private Context context;
    private int type;
    private String txt;

    public ActionTextModel(Context context, int type, String txt) {
        this.context = context;
        this.type = type;
        this.txt = txt;
    }

    public int getType() {
        return type;
    }

    public String getTxt() {
        return txt;
    }

    public Spannable getSpannable() {
        return SmileUtils.getSmiledText(context, txt);
    }
}
