/*
 * Keeps unsent chat draft text in memory, keyed by chat id, for the life of the process; nothing
 * is written to disk. saveTxt stores non-empty text and clears the entry for empty or null text,
 * and getTxt returns "" when no draft exists. clearAll drops both the map and the singleton, so
 * the next getInstance starts fresh.
 */
package com.talrivan.action.manager;

import android.text.TextUtils;
import android.util.SparseArray;

/**
 * Description:草稿管理对象
 */

public class DraftsManger {

    private SparseArray<String> message = new SparseArray<>();


    public static DraftsManger instance = null;

    public static DraftsManger getInstance() {
        if (instance == null) {
            synchronized (DraftsManger.class) {
                if (instance == null) {
                    instance = new DraftsManger();
                }
            }
        }
        return instance;
    }

    /**
     * With bDel true the draft is returned and removed in one call; e.g. a draft "hi" for chat 5
     * comes back once and the next call gives "".
     */
    public String getTxt(int chatId, boolean bDel) {
        // Needed because clearAll nulls the map; a caller still holding the old instance gets a
        // new empty map here.
        if (message == null)
            message = new SparseArray<>();
        String ret = message.get(chatId);
        if (ret == null) {
            ret = "";
        } else {
            if (bDel) {
                clearTxt(chatId);
            }
        }
        return ret;
    }

    public String getTxt(int chatId) {
        return getTxt(chatId, false);
    }

    public void setTxt(int chatId, String txt) {
        if (message == null)
            message = new SparseArray<>();
        message.put(chatId, txt);
    }

    public void clearAll() {
        message = null;
        instance = null;
    }

    public void clearTxt(int chatId) {
        if (message != null) {
            message.remove(chatId);
        }
    }

    public void saveTxt(int chatId, String s) {
        if (!TextUtils.isEmpty(s)) {
            setTxt(chatId, s);
        } else {
            clearTxt(chatId);
        }
    }
}
