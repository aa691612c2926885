/*
 * Shows a grid of drama categories fetched from the server, with a search bar above it.
 * requestData asks ActionApi for all categories, passing the inherited mHandler. parseData turns
 * the returned JSONArray into CateGoryModel objects and refreshUi swaps them into the grid
 * adapter, so parseData must run first. Tapping a category opens DramaLibraryActivity in
 * library-only mode for that category.
 */
package com.talrivan.action.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talrivan.action.R;
import com.talrivan.action.adapters.CategoryGridAdapter;
import com.talrivan.action.api.ActionApi;
import com.talrivan.action.base.BaseActivity;
import com.talrivan.action.models.CateGoryModel;
import com.talrivan.action.utils.ActionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DramaCategoryActivity extends BaseActivity {
    private CategoryGridAdapter adapter;
    private List<CateGoryModel> cateGoryModelList;
    private GridView category_grid;
    private LinearLayout grid_parent;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drama_category);
        initTitlebar(R.string.category);
        requestData();
        this.grid_parent = (LinearLayout) findViewById(R.id.grid_parent);
        this.category_grid = (GridView) findViewById(R.id.category_grid);
        this.adapter = new CategoryGridAdapter(this, R.layout.dramas_category_item);
        this.category_grid.setAdapter(this.adapter);
        this.category_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CateGoryModel cateGoryModel = (CateGoryModel) parent.getItemAtPosition(position);
                Intent intent_Category = new Intent(DramaCategoryActivity.this, DramaLibraryActivity.class);
                // These three extras are the ones DramaLibraryActivity reads to enter single-tab
                // mode and title its analytics event.
                intent_Category.putExtra("only_library", true);
                intent_Category.putExtra("category_name", cateGoryModel.getName());
                intent_Category.putExtra("category_id", cateGoryModel.getCatagoryid());
                DramaCategoryActivity.this.startActivity(intent_Category);
            }
        });
        addSearchBar();
    }

    private void addSearchBar() {
        // Created once here and captured by the click listener, so every tap on the search bar
        // uses the same instance.
        final ActionUtils actionUtils = new ActionUtils();
        final RelativeLayout rootView = (RelativeLayout) findViewById(R.id.root_view);
        View view = LayoutInflater.from(this).inflate(R.layout.search_bar, null, false);
        ((LinearLayout) view.findViewById(R.id.search_bar_layout)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionUtils.enterSearchMode(rootView, DramaCategoryActivity.this);
            }
        });
        // Index 0 puts the search bar before the grid inside grid_parent.
        this.grid_parent.addView(view, 0);
    }

    protected void requestData() {
        ActionApi.getAllCategories(this.mHandler);
    }

    protected void refreshUi() {
        // Clearing first means each refresh replaces the grid's contents instead of appending to
        // them.
        this.adapter.clear();
        this.adapter.addItem(this.cateGoryModelList);
    }

    protected void parseData(Object object) {
        this.cateGoryModelList = new ArrayList();
        JSONArray jsonArray = (JSONArray) object;
        // A JSONException is only printed, and the partly filled model is still added, so the list
        // always has one entry per array element: four entries with one malformed still give four
        // models.
        for (int i = 0; i < jsonArray.length(); i++) {
            CateGoryModel actionCateGory = new CateGoryModel();
            try {
                actionCateGory.initWithJsonObject(jsonArray.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.cateGoryModelList.add(actionCateGory);
        }
    }
}
