package com.talrivan.action.utils;

import com.talrivan.action.models.DramaCataGoryModel;

import java.util.Comparator;

public class ActionSortByIndexUtil implements Comparator<DramaCataGoryModel> {

    @Override
    public int compare(DramaCataGoryModel dramaCataGoryModel, DramaCataGoryModel t1) {
        int index1 = dramaCataGoryModel.getIndex();
        int index2 = t1.getIndex();
        // Ascending by index. Explicit comparison avoids the overflow that subtracting the two
        // ints could cause.
        return index1 < index2 ? -1 : (index1 > index2 ? 1 : 0);
    }
}
