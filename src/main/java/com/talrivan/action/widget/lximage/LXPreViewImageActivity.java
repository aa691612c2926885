/*
 * Shows the images passed in by intent in a pager. The title shows a 1-based counter, a check box
 * selects the current image, and a right-title button returns the result. onCreate reads the
 * extras and builds the pager. showPage then syncs the title and check box to the current page,
 * and updateSendButton syncs the button label with the shared ImageChooseUtil selection. Check-box
 * clicks go through parseList, which updates both the shared selection and the model's own checked
 * flag, capped at max_size. close returns either the shared selection or the list passed in,
 * depending on whether the bottom bar is shown.
 */
package com.talrivan.action.widget.lximage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.talrivan.action.R;
import com.talrivan.action.base.BaseActivity;

import java.util.ArrayList;

/**
 * 
 *@description:显示选择的图片
 **/
public class LXPreViewImageActivity extends BaseActivity  implements View.OnClickListener,ViewPager.OnPageChangeListener{

	
	private LXPhotoViewPager image_pager;
	private ImagePreViewAdapter adapter;
	private CheckBox imagepreview_checked;
	private LinearLayout bottom;
	private ArrayList<LXImageModel> urls;
	/**
	 * 1-based: pager index 0 shows as "1/n", so every list lookup subtracts one.
	 */
	private int currentPostion=1;
	private String mtitleText;
	private boolean showBottom;
	private int maxPhotoSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lxpreview);
		mtitleText = getIntent().getStringExtra("title");
		// Defaults to 1 when the caller omits max_size, so only one image can then be checked.
		maxPhotoSize = getIntent().getIntExtra("max_size", 1);
		showBottom = getIntent().getBooleanExtra("showBottom", true);
		
		// The caller must supply urls, because size() is read right below for the title.
		urls = (ArrayList<LXImageModel>) getIntent().getSerializableExtra("urls");
		// Expected 1-based; the default 1 opens the first image.
		currentPostion = getIntent().getIntExtra("position", 1);
		initTitlebar(currentPostion+"/"+urls.size());
		setTitleRight();
		initViews();
		// When the start page is the first, setCurrentItem(0) leaves the pager's page unchanged
		// and no onPageSelected arrives, so title and check box are filled here directly.
		showPage();
		updateSendButton();
		
	}
	
	
	private void setTitleRight(){
		initRightTitle(mtitleText, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close();
			}
		});
	}
	
	private void close(){
		ArrayList<LXImageModel> list;
		// With the bottom bar shown, the result is the whole shared selection from
		// ImageChooseUtil; otherwise the list passed in is returned as it came.
		if(showBottom){
			list = ImageChooseUtil.getInstance().getCheckedPhotos();
		}else{
			list = urls;
		}
		setResult(RESULT_OK, new Intent().putExtra("photosList", list));
		finish();
	}
	
	/***
	 * 初始化数据
	 */
	private void initViews() {
		imagepreview_checked = (CheckBox)findViewById(R.id.imagepreview_checked);
		imagepreview_checked.setOnClickListener(this);
		bottom = (LinearLayout)findViewById(R.id.bottom);
		bottom.setVisibility(showBottom?View.VISIBLE:View.GONE);
		image_pager = (LXPhotoViewPager)findViewById(R.id.viewpager_preview);
		adapter = new ImagePreViewAdapter(LXPreViewImageActivity.this,urls);
		image_pager.addOnPageChangeListener(this);
		image_pager.setAdapter(adapter);
		image_pager.setCurrentItem(currentPostion-1);
		
	}
	
	

	@Override
	public void onClick(View v) {
		if(v == imagepreview_checked){
			LXImageModel  model = urls.get(currentPostion-1);
			parseList(model);
			updateSendButton();
		}
	}
	
	/**
	 * A checked model is removed from the shared selection. An unchecked one is added unless the
	 * cap is reached; in that case nothing changes and flag turns false. Only when the selection
	 * changed does the matching entry in urls get the flipped state. Example: with max_size 3 and
	 * 3 already checked, clicking an unchecked image leaves the count at 3.
	 */
	private void parseList(LXImageModel  model){
		boolean ischecked = model.isChecked();
		boolean flag = true;
		if(ischecked){
			ImageChooseUtil.getInstance().delCheckedPhotos(model);
		}else{
			if(ImageChooseUtil.getInstance().isCheckedMax(maxPhotoSize)){
				flag = false;
				// The CheckBox toggles itself before onClick runs, so it is unset here to match
				// the refused selection.
				imagepreview_checked.setChecked(false);
				
			}else{
				ImageChooseUtil.getInstance().addCheckedPhotos(model);
			}
		}
		if(flag){
			for (LXImageModel lxImageModel : urls) {
				if(lxImageModel.equals(model)){
					lxImageModel.setChecked(!ischecked);
					break;
				}
			}
		}
	}
	

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// The pager reports a 0-based index; it is stored 1-based to match currentPostion.
		currentPostion = position+1;
		showPage();
	}

	private void showPage(){
		titleText.setText(currentPostion+"/"+urls.size());
		if(showBottom){
			LXImageModel  model = urls.get(currentPostion-1);
			imagepreview_checked.setChecked(model.isChecked());
		}
	}
	
	public void updateSendButton(){
		if(showBottom){
			int checkedNum = ImageChooseUtil.getInstance().getCheckedPhotos().size();
			// With nothing checked, the button is disabled and shows only the title. Otherwise a
			// title "Send" with 2 checked of max 9 reads "Send(2/9)".
			if(checkedNum==0){
				//未选中图片
				rightText.setEnabled(false);
				rightText.setText(mtitleText);
			}else{
				rightText.setText(mtitleText+"("+checkedNum+"/"+maxPhotoSize+")");
				rightText.setEnabled(true);
			}
		}
	}

}
