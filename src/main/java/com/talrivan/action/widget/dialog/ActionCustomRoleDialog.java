/*
 * Lets the user pick their own role for an action whose opponent role avatar is already shown.
 * requestData fetches every role of the action, checks the one whose id equals the detail's role1
 * id, and hands the list to the horizontal MovieLayout. updateMeRole is then called with a tapped
 * role to show or clear the chosen avatar and to switch the OK button. OK sends the choice with
 * ackCreatecp, and the reply either reloads the current play or opens a new play screen. initViews
 * casts the context to ActionPlayActivity, so the dialog has to be created from that activity.
 */
package com.talrivan.action.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrivan.action.R;
import com.talrivan.action.activities.ActionPlayActivity;
import com.talrivan.action.activities.MainActivity;
import com.talrivan.action.adapters.ActorChooseAdapter;
import com.talrivan.action.api.ActionApi;
import com.talrivan.action.api.AsynHttpHandler;
import com.talrivan.action.manager.ActionDetailDb;
import com.talrivan.action.models.ActionDetailModel;
import com.talrivan.action.models.ActorModel;
import com.talrivan.action.utils.ImageLoaderUtils;
import com.talrivan.action.widget.horizontalscrollview.MovieLayout;
import com.talrivan.message.db.ActionConversation;
import com.talrivan.message.manager.AMChatManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionCustomRoleDialog extends ActionBaseDialog implements View.OnClickListener {
	private MovieLayout actor_choose;
	private ActorChooseAdapter adapter;
	/**
	 * The role the user has picked, or null; updateMeRole enables OK only when it sets this, and
	 * beginAction reads its id.
	 */
	private ActorModel actor;
	private ActionDetailModel actionDetailModel;
	private ActionPlayActivity actionPlayActivity;
	/**
	 * Index in the parsed role list of the role matching getRole1Id, or -1 when none matched;
	 * passed as the start position every time the adapter is rebound.
	 */
	int role1Position = -1;
	private Button okBtn;
	private RelativeLayout close;
	private ImageView roleiconL;
	private ImageView meIcon;

	public ActionCustomRoleDialog(Context context) {
		super(context);
	}

	@Override
	protected int setContentView() {
		return R.layout.dialog_action_custom_role;
	}

	@Override
	protected void initViews(Window win) {
		// A ClassCastException is thrown here if the dialog was created from any other kind of
		// context.
		actionPlayActivity = (ActionPlayActivity) context;
		actor_choose = (MovieLayout) win.findViewById(R.id.actor_choose);
		adapter = new ActorChooseAdapter(context, R.layout.actor_choose_item);
		okBtn = (Button) win.findViewById(R.id.ok);
		okBtn.setOnClickListener(this);
		close = (RelativeLayout) win.findViewById(R.id.close);
		close.setOnClickListener(this);
		roleiconL = (ImageView) win.findViewById(R.id.role_avatar_l);
		meIcon = (ImageView) win.findViewById(R.id.me_icon);
		meIcon.setOnClickListener(this);
		// With setCanceledOnTouchOutside returning false as well, neither the back key nor an
		// outside touch closes the dialog.
		dlg.setCancelable(false);
	}

	/**
	 * Stores the model for beginAction and relies on the views and adapter bound in initViews.
	 */
	public void requestData(final ActionDetailModel actionDetailModel) {
		this.actionDetailModel = actionDetailModel;
		ImageLoader.getInstance().displayImage(
				actionDetailModel.getOppRoleAvatar(), roleiconL,
				ImageLoaderUtils.getOption());

		ActionApi.getAllactionRoles(actionDetailModel.getActionId(),
				new AsynHttpHandler() {

					@Override
					public void onCallBackArray(JSONArray object) {
						List<ActorModel> actorModels = new ArrayList<ActorModel>();
						for (int i = 0; i < object.length(); i++) {
							ActorModel actorModel = new ActorModel();
							// A role that fails to parse is logged and skipped, so indices below
							// count parsed roles: if element 1 of a three-element array fails,
							// elements 0 and 2 end up at indices 0 and 1.
							try {
								actorModel.initWithJsonObject(object
										.getJSONObject(i));
								actorModels.add(actorModel);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						adapter.addItem(actorModels);
						// 设置初始数据
						for (int j = 0; j < actorModels.size(); j++) {
							ActorModel actorModel = actorModels.get(j);
							// At most one role stays checked per matching id. If several ids
							// match, role1Position ends on the last one.
							if (actorModel.getId() == actionDetailModel
									.getRole1Id()) {
								role1Position = j;
								actorModel.setChecked(true);
							} else {
								actorModel.setChecked(false);
							}
						}
						// Binds after the checked flags are set; role1Position stays -1 when no id
						// matched.
						actor_choose.setActorAdapter(adapter, role1Position,
								actionPlayActivity);
					}

					// A failed role fetch shows nothing and leaves the list as it was.
					@Override
					public void onSuccess() {
					}

					@Override
					public void onFailure(int statusCode) {
					}
				});
	}

	/**
	 * Called with a role whose checked flag was just toggled: checked shows its avatar and enables
	 * OK, unchecked clears the pick, restores the waiting icon and disables OK.
	 */
	public void updateMeRole(ActorModel actorModel) {
		if (actorModel.isChecked()) {
			this.actor = actorModel;
			ImageLoader.getInstance().displayImage(actorModel.getAvatar(),
					meIcon, ImageLoaderUtils.getOption());
			updateBtnStatus(true);
		} else {
			actor = null;
			meIcon.setImageResource(R.drawable.icon_recuiting_wait);
			updateBtnStatus(false);
		}
	}

	@Override
	protected int setDialogWidth() {
		// Ninety percent of the screen width, e.g. 1080 * 9 / 10 = 972 pixels.
		return SCREEN_WIDTH * 9 / 10;
	}

	@Override
	protected boolean setCanceledOnTouchOutside() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			beginAction();
			break;
		case R.id.close:
			// Close ends the whole hosting activity, not only the dialog.
			actionPlayActivity.finish();
			break;
		// Tapping your own avatar clears the pick; the role is found by reference identity, and
		// only the first match is unchecked.
		case R.id.me_icon:
			if (this.actor != null) {
				List<ActorModel> actorModels = adapter.getDatas();
				for (ActorModel actorModel : actorModels) {
					if (actorModel == this.actor) {
						actorModel.setChecked(false);
						break;
					}
				}
				// Rebinds the adapter so the scroller redraws with no role checked, positioned at
				// role1Position.
				actor_choose.setActorAdapter(adapter, role1Position, actionPlayActivity);
				meIcon.setImageResource(R.drawable.icon_recuiting_wait);
				updateBtnStatus(false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows progress, then sends the picked role id, the play id and the literal 2.
	 */
	private void beginAction() {
		actionPlayActivity.showProgress();
		ActionApi.ackCreatecp(actor.getId(), actionDetailModel.getPlayId(), 2,
				new AsynHttpHandler() {

					@Override
					public void onSuccess() {
						// Success reloads the current play, dismisses, and refreshes the main
						// screen when it is alive.
						actionPlayActivity.hideProgress();
						actionPlayActivity
								.loadActionDetails(actionDetailModel.getPlayId());
						ActionCustomRoleDialog.this.dissMiss();
						if (MainActivity.mainActivity != null) {
							MainActivity.mainActivity.refreshPageData();
						}
					}

					@Override
					public void onCallBackOb(JSONObject object) {
						// A reply carrying userplayid opens a fresh ActionPlayActivity for that
						// play, with the other player's chat id as toId.
						if (object.has("userplayid")) {
							Intent intent = new Intent(context,
									ActionPlayActivity.class);
							try {
								int playId = object.getInt("userplayid");
								intent.putExtra("playId", object.getInt("userplayid"));
								intent.putExtra("toId", object.getString("player1_xmpp"));
								ActionConversation actionConversation = AMChatManager.getInstance().getConversation(playId);
								// Stamps the conversation with the current time before leaving.
								actionConversation.saveLastMessage(System.currentTimeMillis());
								
								List<Integer> deleteList = ActionDetailDb
										.getInstance().getPlayIdDeleteList();
								// playId is boxed, so contains compares by value; a play found in
								// the local delete list is taken out of it and the main screen is
								// refreshed.
								if (deleteList.contains(playId)) {
									ActionDetailDb.getInstance()
											.removePlayIdFromDeleteList(playId);
									if (MainActivity.mainActivity != null) {
										MainActivity.mainActivity
												.refreshPageData();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Runs even after a JSONException, so the new screen starts with
							// whatever extras were put before the failing read.
							actionPlayActivity.finishAllActivity();
							context.startActivity(intent);
						}
					}

					@Override
					public void onFailure(int statusCode) {
						// On failure the dialog closes and the pick is lost.
						ActionCustomRoleDialog.this.dissMiss();
						actionPlayActivity.hideProgress();
					}
				});
	}

	private void updateBtnStatus(boolean status) {
		okBtn.setEnabled(status);
	}
}
