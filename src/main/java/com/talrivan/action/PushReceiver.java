/*
 * Handles broadcast intents carrying push messages. An extras int "action" of 10001 marks a
 * payload whose bytes are parsed as JSON into a GeTuiModel. Messages of type 8 or lower may raise
 * a notification with vibration and tone, and are then dispatched by type. Depending on the type,
 * this updates ActionCache flags, the ActionDetailDb play-id lists, stored chat messages, and any
 * open MainActivity, ActionPlayActivity or MatchActorActivity reached through their static fields.
 * receiveSystemMessage and setMessageBasicInfo build a received ActionMessage, add it to the
 * play's conversation and save it.
 */
package com.talrivan.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lidroid.xutils.util.LogUtils;
import com.talrivan.action.activities.ActionPlayActivity;
import com.talrivan.action.activities.MainActivity;
import com.talrivan.action.activities.MatchActorActivity;
import com.talrivan.action.cache.ActionCache;
import com.talrivan.action.manager.ActionDetailDb;
import com.talrivan.action.models.GeTuiModel;
import com.talrivan.message.core.AMessageNotifier;
import com.talrivan.message.db.ActionConversation;
import com.talrivan.message.db.ActionMessage;
import com.talrivan.message.manager.AMChatManager;
import com.talrivan.message.manager.ActionConversationManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// Intents with no extras, or with any action other than 10001, are ignored; a missing
			// "action" key reads as 0 and so falls to default.
			switch (bundle.getInt("action")) {
				case 10001:
					// 获取个推推送消息
					byte[] payload = bundle.getByteArray("payload");

					if (payload != null) {
						// Decodes with the platform default charset; text that is not valid JSON
						// throws JSONException, which is only printed.
						String data = new String(payload);
						LogUtils.d("GetuiSdkMessage:" + data);

						try {
							//解析消息内容
							GeTuiModel model = new GeTuiModel();
							model.initWithJsonObject(new JSONObject(data));
							// Types above 8 get neither a notification nor any dispatch; types at
							// or below 8 that are not 4 to 8, such as 1 to 3 or negatives, take
							// the default branch.
							if (model.getType() <= 8) {
								// While the match screen is open, types 2 and 3 stay silent;
								// otherwise tellMe decides. For example, type 3 with the match
								// screen closed notifies, while type 6 never does.
								if ((MatchActorActivity.instance != null) && dontTellMeMatch(model)) {
								} else {
									if (tellMe(model)) {
										AMessageNotifier.getInstance().createNotification(model);
										AMessageNotifier.getInstance().viberateAndPlayTone();
									}
								}

								switch (model.getType()) {
									// Type 4 only produces the notification above and changes
									// nothing else.
									case 4:
										break;
									case 5:
										ActionCache.getInstance().haveFocus(true);
										break;
									case 6:
										// Records the play id in the exit list before the system
										// message is stored and the screens refresh.
										ActionDetailDb.getInstance().addPlayIdToExitList(model.getUserplayid());
										receiveSystemMessage(model.getBody(), model.getUserplayid());
										// The open play screen reselects its last item only when
										// it shows this same play id and has an adapter.
										if (ActionPlayActivity.instance != null
												&& (ActionPlayActivity.instance.playId == model.getUserplayid())
												&& ActionPlayActivity.instance.adapter != null) {
											ActionPlayActivity.instance.adapter.refreshSelectLast();
										}
										if (MainActivity.mainActivity != null) {
											MainActivity.mainActivity.getuiMessageRefresh();
										}
										break;
									case 7:
										ActionCache.getInstance().haveCommitResult(true);
										if (MainActivity.mainActivity != null) {
											MainActivity.mainActivity.haveCommitResult();
										}
										break;
									case 8:
										if (MatchActorActivity.instance != null) {
											MatchActorActivity.instance.showSelectedStories(model);
										}
										break;
									default:
										// This branch stamps the conversation's last-message time
										// with the current milliseconds before the system message
										// is added.
										ActionConversation conversation = AMChatManager
												.getInstance()
												.getConversation(model.getUserplayid());

										conversation.saveLastMessage(System.currentTimeMillis());
										//收到系统提示消息
										receiveSystemMessage(model.getBody(), model.getUserplayid());

										if (MatchActorActivity.instance != null) {
											MatchActorActivity.instance.showSuccess(model);
										}

										// Unlike type 6, a matching open play screen also reloads
										// its details before reselecting the last item.
										if (ActionPlayActivity.instance != null
												&& (ActionPlayActivity.instance.playId == model.getUserplayid())) {
											ActionPlayActivity.instance.loadActionDetails(model.getUserplayid());

											if (ActionPlayActivity.instance.adapter != null) {
												ActionPlayActivity.instance.adapter.refreshSelectLast();
											}
										}

										// A new message for a play takes that play id out of the
										// delete list when it is present there.
										List<Integer> deleteList = ActionDetailDb.getInstance().getPlayIdDeleteList();
										if (deleteList.contains(model.getUserplayid())) {
											ActionDetailDb.getInstance().removePlayIdFromDeleteList(model.getUserplayid());
										}

										if (MainActivity.mainActivity != null) {
											MainActivity.mainActivity.getuiMessageRefresh();
										}
										break;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();	
						}
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * True only for types 2 and 3, which are muted while the match screen is open.
	 */
	private boolean dontTellMeMatch(GeTuiModel model) {
		return (model.getType() == 2
				|| model.getType() == 3);
	}

	/**
	 * False for types 5 through 8, so those never notify; every other type reaching this check
	 * does.
	 */
	private boolean tellMe(GeTuiModel model) {
		return !(model.getType() == 5
				|| model.getType() == 6
				|| model.getType() == 7
				|| model.getType() == 8);
	}

	/**
	 * Creates a received push message and passes it to setMessageBasicInfo, which fills it in and
	 * stores it.
	 */
	protected void receiveSystemMessage(String body,int playId) {
		ActionMessage message = ActionMessage.createReceivedPushMessage();
		setMessageBasicInfo(message,body,playId);
	}

	/**
	 * Marks the message as a Chat spoken by ME and owned by the cached IM user name, then adds it
	 * to the play's conversation and saves it through ActionConversationManager.
	 */
	protected void setMessageBasicInfo(ActionMessage message,String body,int playId) {
		message.setChatType(ActionMessage.ChatType.Chat);
		message.setPlayId(playId);
		message.setOwnerId(ActionCache.getInstance().getIMUserName());
		message.setWhoSpeak(ActionMessage.WhoSpeak.ME);
		message.setMsgbody(body);
		ActionConversation conversation = AMChatManager.getInstance().getConversation(playId);
		conversation.addAMessage(message);

		ActionConversationManager.getInstance().saveMessage(message);
	}
}
