/*
 * Holds the layout constants and type flags for the emoji panel. It builds the list of expression
 * resource names and counts how many pages the E-text emoji need.
 */
package com.talrivan.action.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description 表情的静态资源和显示类型
 */
public class EmojiUtils {
    /**
     * Equals ETEXT_ROWS × ETEXT_CONUM (4 × 3), and getEtextPage divides by it.
     */
    public static final int ETEXT_COUNT = 12;//E文表情一页显示的快捷输入的个数

    public static final int ETEXT_ROWS = 4;//E文表情一行显示的个数

    public static final int ETEXT_CONUM = 3;//E文表情一列显示的个数

    public static final int CONUM_COUNT_EXTEXT = ETEXT_CONUM;//E文表情一页显示行的个数

    public static final int CONUM_COUNT_EXPRESSION = 7;//表情一页显示行的个数

    //表情类型标志0：表情  1:简单E文  2四季六情  3轻娱微动
    public static final int EMOJITYPE_EXPRESSION = 0;//表情

    public static final int EMOJITYPE_ETEXT = 1;//简单E文

    public static final int EMOJITYPE_HEART = 2;//四季六情

    public static final int EMOJITYPE_ACTION = 3;//轻娱微动

    /**
     * 轻娱微动表情资源
     */
    public static List<String> getExpressionRes() {
        // Makes 10 prefixes × 20 numbers = 200 names in prefix order, with numbers padded to two
        // digits: "smile01" … "smile20", then "cry01", and so on.
        List<String> reslist = new ArrayList<String>();
        String[] prefix = {"smile", "cry", "et", "hand", "food", "animal", "flower", "life", "day", "others"};//表情名字前缀
        for (String apre : prefix) {
            for (int j = 1; j <= 20; j++) {
                String filename = "";
                if (j >= 10) {
                    filename = apre + j;
                } else {
                    filename = apre + "0" + j;
                }
                reslist.add(filename);
            }
        }
        return reslist;
    }

    /**
     * E文表情总页数
     */
    public static int getEtextPage(int size) {
        // Rounds size / 12 up and then adds one page. For example, 24 gives 2 + 1 = 3, 25 gives 3
        // + 1 = 4, and 0 gives 1. A negative size falls through both branches and returns 1.
        int page = 0;
        if (size % ETEXT_COUNT == 0) {
            page = size / ETEXT_COUNT;
        } else if (size % ETEXT_COUNT > 0) {
            page = size / ETEXT_COUNT + 1;
        }
        return page + 1;
    }
}
