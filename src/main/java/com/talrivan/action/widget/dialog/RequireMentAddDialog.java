/*
 * Shows a grid of recruitment requirement names and returns them to a caller through
 * DataRequestHandler. initViews loads the names from RequirementManager, wraps each in an
 * unchecked RecruitRequirementModel and fills the grid's adapter; OK passes the current list to
 * the callback and dismisses. updateList lets a caller replace that list, and the same list object
 * is what OK hands back.
 */
package com.talrivan.action.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.talrivan.action.R;
import com.talrivan.action.adapters.RequireMentAddDialogAdapter;
import com.talrivan.action.interfaces.DataRequestHandler;
import com.talrivan.action.manager.RequirementManager;
import com.talrivan.action.models.RecruitRequirementModel;

import java.util.ArrayList;
import java.util.List;

public class RequireMentAddDialog extends ActionBaseDialog implements View.OnClickListener{

	private GridView requirement_grid;
	private RequireMentAddDialogAdapter addDialogAdapter;
	/**
	 * Models shown in the grid and passed to the callback; replaced as a whole by paseToModelList
	 * and updateList.
	 */
	private List<RecruitRequirementModel> list;
	private RequirementManager manager;

	private DataRequestHandler callback;
	
	private Button ok;
	
	public RequireMentAddDialog(Context context,DataRequestHandler call) {
		super(context);
		callback=call;
	}

	@Override
	protected int setContentView() {
		return R.layout.dialog_add_requirement;
	}

	@Override
	protected void initViews(Window win) {
		ok = (Button) win.findViewById(R.id.ok);
		ok.setOnClickListener(this);
		requirement_grid = (GridView) win.findViewById(R.id.requirement_grid);
		ImageView close_ImageView = (ImageView) win.findViewById(R.id.close_ImageView);
		close_ImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dissMiss();
			}
		});
		initGridData();

		// The adapter is created and attached once, then cleared and refilled, so repeated
		// initViews calls don't stack items.
		if (addDialogAdapter == null) {
			addDialogAdapter = new RequireMentAddDialogAdapter(context,R.layout.item_requirement_dialog);
			requirement_grid.setAdapter(addDialogAdapter);
			
		}
		addDialogAdapter.clear();
		addDialogAdapter.addItem(list);
	}

	/**
	 * Reuses the manager when it returns requirements; when it returns null, a new manager is
	 * built and asked once more.
	 */
	private void initGridData() {
		if(manager==null){
			manager=new RequirementManager(context);
		}
		
		if(manager.getRecruitRequirements()!=null){
			paseToModelList(manager.getRecruitRequirements());
		}else{
			manager=new RequirementManager(context);
			paseToModelList(manager.getRecruitRequirements());
		}
	}

	
	/**
	 * Builds a fresh list with one unchecked model per name in input order; duplicate names become
	 * separate entries.
	 */
	private void paseToModelList(List<String> reqsList){
		list = new ArrayList<RecruitRequirementModel>();
		for (String req : reqsList) {
			RecruitRequirementModel model=new RecruitRequirementModel();
			model.setName(req);
			model.setChecked(false);
			list.add(model);
		}
	}
	
	@Override
	protected int setDialogWidth() {
		return SCREEN_WIDTH *9/10;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			if(callback!=null){
				// Passes the list object itself, not a copy, so the callback sees whatever state
				// the models hold.
				callback.onCallBack(list);
			}
			dissMiss();
			break;
		default:
			break;
		}
		
	}
	
	public void updateList(List<RecruitRequirementModel> mList){
		// An empty list is ignored and the current items stay; list is replaced otherwise, and the
		// adapter is refilled only if initViews has already created it.
		if(!mList.isEmpty()){
			list=mList;
			if(addDialogAdapter!=null){
				addDialogAdapter.clear();
				addDialogAdapter.addItem(mList);
				addDialogAdapter.notifyDataSetChanged();
			}
			
		}
	}
	

}
