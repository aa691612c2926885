/*
 * Loads recruit requirement lines from the bundled asset requirement.txt when init runs, using
 * BaseManager's getString to turn the file into a list of strings. If the file cannot be opened or
 * read, the error is printed and the list stays null, which getRecruitRequirements then returns.
 */
package com.talrivan.action.manager;

import android.content.Context;

import java.io.InputStream;
import java.util.List;

public class RequirementManager extends BaseManager {

    private List<String> recruitRequirements;

    public RequirementManager(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        try {
            InputStream inputStream = context.getAssets().open("requirement.txt");
            setRecruitRequirements(getString(inputStream));
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<String> getRecruitRequirements() {
        return recruitRequirements;
    }

    public void setRecruitRequirements(List<String> recruitRequirements) {
        this.recruitRequirements = recruitRequirements;
    }
}
