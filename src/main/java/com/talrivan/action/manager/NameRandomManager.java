/*
 * Loads four word lists for random names from bundled assets, feminine and masculine adjectives
 * and names, each file turned into a list of strings by BaseManager's getString. The lists are
 * filled when init runs and then served through getters. Each file is read in its own try block,
 * so one missing file leaves only its own list null.
 */
package com.talrivan.action.manager;

import android.content.Context;

import java.io.InputStream;
import java.util.List;

/**
 * Description:  随机名字管理类
 */

public class NameRandomManager extends BaseManager {

    /**
     * Null until init reads name_fem.txt, and stays null if that file fails to load; the three
     * other lists behave the same with their own files.
     */
    private List<String> name_fem;
    private List<String> name_male;
    private List<String> adj_fem;
    private List<String> adj_male;

    public NameRandomManager(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();
        try {
            InputStream inputStream = context.getAssets().open("adj_fem.txt");
            setAdj_fem(getString(inputStream));
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            InputStream inputStream = context.getAssets().open("adj_male.txt");
            setAdj_male(getString(inputStream));
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            InputStream inputStream = context.getAssets().open("name_fem.txt");
            setName_fem(getString(inputStream));
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            InputStream inputStream = context.getAssets().open("name_male.txt");
            setName_male(getString(inputStream));
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the loaded list itself, so callers share it and can change it.
     */
    public List<String> getName_fem() {
        return name_fem;
    }

    public void setName_fem(List<String> name_fem) {
        this.name_fem = name_fem;
    }

    public List<String> getName_male() {
        return name_male;
    }

    public void setName_male(List<String> name_male) {
        this.name_male = name_male;
    }

    public List<String> getAdj_fem() {
        return adj_fem;
    }

    /**
     * Setters replace a list outright; init fills the lists through them, and any later call
     * overrides the asset contents.
     */
    public void setAdj_fem(List<String> adj_fem) {
        this.adj_fem = adj_fem;
    }

    public List<String> getAdj_male() {
        return adj_male;
    }

    public void setAdj_male(List<String> adj_male) {
        this.adj_male = adj_male;
    }
}
