/*
 * Satisfies the view-pager refresh base for recruit models with no behaviour: parsing returns
 * null, requestData sends nothing, and getFragmentArray returns an empty array.
 */
package com.talrivan.action.fragments;

import android.support.v4.app.Fragment;

import com.talrivan.action.base.BaseViewpagerSwipeRefreshFragment;
import com.talrivan.action.models.RecruitModel;

import java.util.List;

public class RecruitNewFragment extends BaseViewpagerSwipeRefreshFragment<RecruitModel> {

    @Override
    protected List<RecruitModel> getDatas(Object obj) {
        return null;
    }

    @Override
    protected void requestData() {
    }

    @Override
    protected Fragment[] getFragmentArray(List<RecruitModel> models) {
        return new Fragment[0];
    }
}
