/*
 * Orders DramaCataGoryModel items by ascending getIndex(); the three-way test avoids the int
 * overflow that subtracting the two indexes could cause.
 */
package com.talrivan.action.utils;

import com.talrivan.action.models.DramaCataGoryModel;

import java.util.Comparator;

public class ActionSortByIndexUtil implements Comparator<DramaCataGoryModel> {

    @Override
    public int compare(DramaCataGoryModel model1, DramaCataGoryModel model2) {
        int index1 = model1.getIndex();
        int index2 = model2.getIndex();
        return index1 < index2 ? -1 : (index1 > index2 ? 1 : 0);
    }
}
