/*
 * Starts the app's data layer in one call and prepares paged emoji panel data. initData first
 * initializes the notifier and the three database singletons, then builds the managers that load
 * bundled asset files. It finally cuts the expression resources and the three text-emoji lists
 * into pages stored as EmojiModels in eList. pageSize, eList and the eText lists stay null until
 * initData has run, so readers must wait for it.
 */
package com.talrivan.action.manager;

import android.content.Context;

import com.lidroid.xutils.util.LogUtils;
import com.talrivan.action.models.EmojiModels;
import com.talrivan.action.utils.EmojiUtils;
import com.talrivan.message.core.AMessageNotifier;
import com.talrivan.message.db.ActionChatDb;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:初始化管理对象
 */

public class ActionInitManger {

    /**
     * Page counts per emoji type in the order expression, etext, heart, action; each loop below
     * builds pageSize[n] - 1 pages because it starts at 1 with a strict bound.
     */
    public int[] pageSize;
    public ETextManager eTextManager;
    public List<String> eTextActionList;
    public List<String> eTextHeartList;
    public List<String> eTextEtext;
    public List eList;
    public ErrorCodeManager errorCodeManager;
    public static ActionInitManger instance = null;
    /**
     * Scratch field written by the two page helpers and read by initData right after each call to
     * fill one EmojiModels.
     */
    private List<String> smileList;
    public StoryResManager storyResManager;//故事的管理资源类
    public NameRandomManager nameRandomManager;
    public StoryUserCommitResManager storyUserCommitResManager;

    public static ActionInitManger getInstance() {
        if (instance == null) {
            synchronized (ActionInitManger.class) {
                if (instance == null) {
                    instance = new ActionInitManger();
                }
            }
        }
        return instance;
    }


    public void initData(Context context) {

        LogUtils.allowE = false;

        AMessageNotifier.getInstance().init();
        ActionChatDb.getInstance().onInit(context);
        ActionUserInfoDb.getInstance().onInit(context);
        ActionDetailDb.getInstance().onInit(context);
        storyUserCommitResManager = new StoryUserCommitResManager(context);
        storyResManager = new StoryResManager(context);
        nameRandomManager = new NameRandomManager(context);
        errorCodeManager = new ErrorCodeManager(context);
        eTextManager = new ETextManager(context);
        new ShareInfoManager(context);
        eTextActionList = eTextManager.geteTextAction();
        eTextHeartList = eTextManager.geteTextHeart();
        eTextEtext = eTextManager.geteTextEtext();

        // Expression pages are fixed at 11, which gives 10 pages of 20; the other counts come from
        // EmojiUtils.getEtextPage applied to each list's size.
        pageSize = new int[]{11, EmojiUtils.getEtextPage(eTextEtext.size()), EmojiUtils.getEtextPage(eTextHeartList.size()), EmojiUtils.getEtextPage(eTextActionList.size())};


        List list = new ArrayList();

        //初始化表情
        List<String> resList = EmojiUtils.getExpressionRes();
        // 初始化每页的表情
        for (int i = 1; i < pageSize[0]; i++) {
            // getGridChildView replaces smileList with a new list on each call, so every page model
            // keeps its own list.
            getGridChildView(i, resList);
            EmojiModels eModel = new EmojiModels();
            eModel.setSmileList(smileList);
            eModel.setType(EmojiUtils.EMOJITYPE_EXPRESSION);
            list.add(eModel);
        }


        //ETEXT
        List<String> eTextList = getInstance().eTextEtext;
        // 初始化每页的表情
        for (int i = 1; i < pageSize[1]; i++) {
            getEtextView(i, eTextList);
            EmojiModels eModel = new EmojiModels();
            eModel.setSmileList(smileList);
            eModel.setType(EmojiUtils.EMOJITYPE_ETEXT);
            list.add(eModel);
        }


        //HEART
        List<String> heartList = getInstance().eTextHeartList;
        // 初始化每页的表情
        for (int i = 1; i < pageSize[2]; i++) {
            getEtextView(i, heartList);
            EmojiModels eModel = new EmojiModels();
            eModel.setSmileList(smileList);
            eModel.setType(EmojiUtils.EMOJITYPE_HEART);
            list.add(eModel);
        }

        //ACTION
        List<String> actionList = getInstance().eTextActionList;
        // 初始化每页的表情
        for (int i = 1; i < pageSize[3]; i++) {
            getEtextView(i, actionList);
            EmojiModels eModel = new EmojiModels();
            eModel.setSmileList(smileList);
            eModel.setType(EmojiUtils.EMOJITYPE_ACTION);
            list.add(eModel);
        }

        // The list holds all four types in order: expression pages, then etext, heart and action
        // pages.
        this.eList = list;
    }

    /**
     * Page i takes items (i-1)*20 up to i*20 of the resources plus a trailing "delete_expression"
     * entry, 21 items in all. A page that would run past the end falls back to page 1: with 150
     * resources, page 8 needs 160 and so repeats items 0 to 19. The list must hold at least 20
     * items or subList throws.
     */
    private List<String> getGridChildView(int i, List<String> reslist) {
        smileList = new ArrayList<>();
        if (((i * 20) > reslist.size())) {
            i = 1;
        }
        smileList.addAll(reslist.subList((i - 1) * 20, i * 20));

        smileList.add("delete_expression");


        return smileList;
    }

    /**
     * Page i takes ETEXT_COUNT items starting at (i-1)*ETEXT_COUNT, and a last page takes whatever
     * remains; e.g. with a count of 10 and 25 items, page 3 gets items 20 to 24. No delete entry
     * is added here, and a start beyond the list size makes subList throw.
     */
    private List<String> getEtextView(int i, List<String> reslist) {

        smileList = new ArrayList<>();
        if (((i * EmojiUtils.ETEXT_COUNT) > reslist.size())) {
            smileList.addAll(reslist.subList((i - 1) * EmojiUtils.ETEXT_COUNT, reslist.size()));
        } else {
            smileList.addAll(reslist.subList((i - 1) * EmojiUtils.ETEXT_COUNT, i * EmojiUtils.ETEXT_COUNT));

        }

        return smileList;

    }
}
