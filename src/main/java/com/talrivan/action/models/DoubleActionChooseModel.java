package com.talrivan.action.models;

import com.talrivan.action.base.BaseModel;

import org.json.JSONObject;

/**
 * Pairs two ActionChooseModel entries. Parsing from JSON does nothing, so both stay null until
 * setModel1 and setModel2 assign them.
 */
public class DoubleActionChooseModel extends BaseModel {
    private ActionChooseModel model1;
    private ActionChooseModel model2;

    @Override
    public void initWithJsonObject(JSONObject jo) {

    }

    public ActionChooseModel getModel1() {
        return model1;
    }

    public void setModel1(ActionChooseModel model1) {
        this.model1 = model1;
    }

    public ActionChooseModel getModel2() {
        return model2;
    }

    public void setModel2(ActionChooseModel model2) {
        this.model2 = model2;
    }
}
