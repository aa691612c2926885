/*
 * Loads three text-emoji lists from the bundled assets action.txt, heart.txt and etext.txt when
 * init runs, turning each file into a list of strings through BaseManager's getString.
 * ActionInitManger reads the three lists right after construction to build emoji pages. Each file
 * is read in its own try block, so a missing or unreadable file leaves only its own list null
 * while the others still load.
 */
package com.talrivan.action.manager;

import android.content.Context;

import java.io.InputStream;
import java.util.List;

/**
 * Description: EmText管理器
 */

public class ETextManager extends BaseManager {

    /**
     * Public fields and getters expose the same list instances, so a change made by one caller is
     * seen by all.
     */
    public List<String> eTextAction;
    public List<String> eTextHeart;
    public List<String> eTextEtext;

    public ETextManager(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();
        try {
            InputStream inputStream = context.getAssets().open("action.txt");
            seteTextAction(getString(inputStream));
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            InputStream inputStream = context.getAssets().open("heart.txt");
            seteTextHeart(getString(inputStream));
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            InputStream inputStream = context.getAssets().open("etext.txt");
            seteTextEtext(getString(inputStream));
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public List<String> geteTextAction() {
        return eTextAction;
    }

    public void seteTextAction(List<String> eTextAction) {
        this.eTextAction = eTextAction;
    }

    public List<String> geteTextHeart() {
        return eTextHeart;
    }

    public void seteTextHeart(List<String> eTextHeart) {
        this.eTextHeart = eTextHeart;
    }

    public List<String> geteTextEtext() {
        return eTextEtext;
    }

    public void seteTextEtext(List<String> eTextEtext) {
        this.eTextEtext = eTextEtext;
    }
}
