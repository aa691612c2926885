/*
 * Lets the user pick which of two match types to take part in, stores the choice in ActionCache
 * and reports it to the server. initViews loads the stored flags into the two checkboxes; tapping
 * a row flips its checkbox and leaves OK enabled only while at least one is checked. OK saves both
 * flags, marks the preference as saved, dismisses and sends a combined type code, while close also
 * finishes the hosting Activity when no preference was ever saved.
 */
package com.talrivan.action.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talrivan.action.R;
import com.talrivan.action.api.ActionApi;
import com.talrivan.action.api.AsynHttpHandler;
import com.talrivan.action.cache.ActionCache;

/**
 * 匹配偏好
 * 
 */
public class MatchPreferencesDialog extends ActionBaseDialog implements View.OnClickListener{

	/**
	 * 关闭
	 */
	private RelativeLayout close;

	/**
	 * 确定
	 */
	private Button ok;
	
	/**
	 * 男女一对一
	 */
	private LinearLayout man_woman_act;
	
	/**
	 * 专业一对一
	 */
	private LinearLayout professional_act;

	/**
	 * 男女一对一
	 */
	private CheckBox check_man_woman_act;
	
	/**
	 * 专业一对一
	 */
	private CheckBox check_professional_act;

	public MatchPreferencesDialog(Context context) {
		super(context);
	}

	@Override
	protected int setContentView() {
		return R.layout.dialog_match_prefrences;
	}

	@Override
	protected void initViews(Window win) {
		ok = (Button) win.findViewById(R.id.ok);
		ok.setOnClickListener(this);
		close = (RelativeLayout) win.findViewById(R.id.close);
		close.setOnClickListener(this);
		man_woman_act = (LinearLayout) win.findViewById(R.id.man_woman_act);
		professional_act = (LinearLayout) win.findViewById(R.id.professional_act);
		man_woman_act.setOnClickListener(this);
		professional_act.setOnClickListener(this);
		check_man_woman_act = (CheckBox) win.findViewById(R.id.check_man_woman_act);
		check_professional_act = (CheckBox)win.findViewById(R.id.check_professional_act);
		check_man_woman_act.setChecked(ActionCache.getInstance().getMatchPrefrenceOfNormal());
		check_professional_act.setChecked(ActionCache.getInstance().getMatchPrefrenceOfProfessional());
		// OK starts enabled even if both stored flags are false; it is re-evaluated only after a
		// row is tapped.
		updateBtnStatus(true);
	}
	
	private void updateBtnStatus(boolean isOk){
		ok.setEnabled(isOk);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.close:
			// 尚未保存过偏好时关闭则退出当前界面
			if(!ActionCache.getInstance().getMatchPrefrence()){
				// The context must be an Activity here, or the cast throws.
				Activity activity=(Activity)context;
				activity.finish();
			}
			dissMiss();
			break;
		case R.id.ok:// 确定
			boolean normalChecked=check_man_woman_act.isChecked();
			boolean professionalChecked=check_professional_act.isChecked();		
			// Both flags are stored before saveMatchPrefrence marks the preference as saved, which
			// is the flag the close branch checks.
			ActionCache.getInstance().saveMatchPrefrenceOfNormal(normalChecked);
			ActionCache.getInstance().saveMatchPrefrenceOfProfessional(professionalChecked);
			ActionCache.getInstance().saveMatchPrefrence();
			dissMiss();
			editPrefrence(normalChecked,professionalChecked);
			break;
		case R.id.man_woman_act:
			// Tapping anywhere on the row toggles its checkbox, then OK stays enabled only if
			// either box remains checked.
			check_man_woman_act.setChecked(!check_man_woman_act.isChecked());
			updateBtnStatus(check_man_woman_act.isChecked()||check_professional_act.isChecked());
			break;
		
		case R.id.professional_act:
			check_professional_act.setChecked(!check_professional_act.isChecked());
			updateBtnStatus(check_man_woman_act.isChecked()||check_professional_act.isChecked());
			break;
		default:
			break;
		}

	}

	/**
	 * Maps the two flags to the code sent to ActionApi.modPrivateInfo: only normal gives 1, only
	 * professional gives 2, and both give 3; neither also falls through to 3, which happens only
	 * when OK is pressed while still enabled from initViews with both boxes unchecked.
	 */
	private void editPrefrence(boolean normal,boolean professional){
		int type;
		if(normal&&!professional){
			type=1;
		}else if(!normal&&professional){
			type=2;
		}else{
			type=3;
		}
		// Success and failure are both ignored, so the cached choice stays even if the request
		// fails.
		ActionApi.modPrivateInfo(type, new AsynHttpHandler() {
			
			@Override
			public void onSuccess() {
				
			}
			
			@Override
			public void onFailure(int errorCode) {
				
			}
		});
	}
	@Override
	protected int setDialogWidth() {
		// 90% of the screen width, e.g. 1080*9/10 = 972 px.
		return SCREEN_WIDTH*9/10;
	}

	//点击屏幕其它地方不能让dialog消失
	@Override
	protected boolean setCanceledOnTouchOutside() {
		return false;
	}

	@Override
	protected boolean setCanceled() {
		return false;
	}
}
