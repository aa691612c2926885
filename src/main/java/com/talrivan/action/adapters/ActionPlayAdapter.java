/*
 * Binds a play conversation's messages to a chat list, choosing a row layout by message type and
 * direction and filling text, image, voice, drama and system rows. Public calls from the screens
 * do not change the list directly. They post codes to a Handler, whose cases reload the messages
 * array from the conversation, set check flags and call notifyDataSetChanged. Check mode lets the
 * user tick rows, and the hosting ActionPlayActivity's select-all buttons are kept in step with
 * those ticks. chatShare hands the rows to ChatShareActivity, and outgoing rows show a sending
 * spinner or a retry icon that re-sends after a fresh login.
 */
package com.talrivan.action.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.talrivan.action.R;
import com.talrivan.action.activities.ActionPlayActivity;
import com.talrivan.action.activities.BigImageViewActivity;
import com.talrivan.action.activities.ChatShareActivity;
import com.talrivan.action.api.ActionApi;
import com.talrivan.action.base.BaseActivity;
import com.talrivan.action.base.BaseChatActivity;
import com.talrivan.action.base.BasicAdapter;
import com.talrivan.action.cache.ActionCache;
import com.talrivan.action.listener.OnMessageLongClickListener;
import com.talrivan.action.listener.VoicePlayClickListener;
import com.talrivan.action.models.ActionDetailModel;
import com.talrivan.action.models.BigImageModel;
import com.talrivan.action.utils.ActionUtils;
import com.talrivan.action.utils.DateUtils;
import com.talrivan.action.utils.DisplayUtil;
import com.talrivan.action.utils.ImageLoaderUtils;
import com.talrivan.action.widget.dialog.UserInfoDialog;
import com.talrivan.action.widget.lximage.PhotoManager;
import com.talrivan.message.db.ActionConversation;
import com.talrivan.message.db.ActionMessage;
import com.talrivan.message.db.ActionMessage.Direct;
import com.talrivan.message.db.ActionMessage.Type;
import com.talrivan.message.db.ActionMessage.WhoSpeak;
import com.talrivan.message.manager.AMChatManager;
import com.talrivan.message.utils.AMCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActionPlayAdapter extends BasicAdapter {
	/**
	 * Codes posted to the handler; each public refresh or mode method sends one, and the matching
	 * case does the work on the handler's thread.
	 */
	private static final int HANDLER_MESSAGE_REFRESH_LIST = 0;
	private static final int HANDLER_MESSAGE_SELECT_LAST = 1;
	private static final int HANDLER_MESSAGE_SEEK_TO = 2;
	private static final int HANDLER_MESSAGE_CHANGE_TO_CHECK_MODE = 3;
	private static final int HANDLER_MESSAGE_EXIT_CHECK_MODE = 4;
	private static final int HANDLER_MESSAGE_REFRESH_SHARE_LIST = 5;
	private static final int HANDLER_MESSAGE_ALL_SELECT = 6;

	/**
	 * Snapshot of the conversation's message list that every row reads. It stays null until a
	 * handler case fills it, so getCount reports 0 until then, and each reload replaces the whole
	 * array.
	 */
	public ActionMessage[] messages = null;
	private ActionConversation conversation;
	private ActionDetailModel actionDetailModel;
	private int playId;

	public ActionPlayAdapter(Context context, List<?> objects, int playId,
			ActionDetailModel actionDetailModel) {
		super(context, objects);
		this.playId = playId;
		// The conversation is looked up once by play id; every reload reads its current message
		// list.
		this.conversation = AMChatManager.getInstance().getConversation(playId);
		this.actionDetailModel = actionDetailModel;
	}

	/**
	 * Packs the two flags into arg1 and arg2 as 1 or 0. If an all-select message is still queued,
	 * this call is dropped together with its flags, so the pending request's choice wins.
	 */
	public void allSelect(boolean isSpeak, boolean isSelectAll) {
		if (!(handler.hasMessages(HANDLER_MESSAGE_ALL_SELECT))) {
			android.os.Message msg = handler.obtainMessage(HANDLER_MESSAGE_ALL_SELECT);
			msg.arg1 = isSpeak ? 1 : 0;
			msg.arg2 = isSelectAll ? 1 : 0;
			handler.sendMessage(msg);
		}
	}

	/**
	 * As with the other queued calls, a second request while one is pending is ignored rather than
	 * queued twice.
	 */
	public void enterCheckMode() {
		if (!(handler.hasMessages(HANDLER_MESSAGE_CHANGE_TO_CHECK_MODE))) {
			android.os.Message msg = handler
					.obtainMessage(HANDLER_MESSAGE_CHANGE_TO_CHECK_MODE);
			handler.sendMessage(msg);
		}
	}

	public void exitCheckMode() {
		if (!(handler.hasMessages(HANDLER_MESSAGE_EXIT_CHECK_MODE))) {
			android.os.Message msg = handler
					.obtainMessage(HANDLER_MESSAGE_EXIT_CHECK_MODE);
			handler.sendMessage(msg);
		}
	}

	/**
	 * The list travels in msg.obj; while an earlier share refresh is still pending, this newer
	 * list is discarded.
	 */
	public void refreshShareList(List<ActionMessage> actionMessages) {
		if (!(handler.hasMessages(HANDLER_MESSAGE_REFRESH_SHARE_LIST))) {
			android.os.Message msg = handler
					.obtainMessage(HANDLER_MESSAGE_REFRESH_SHARE_LIST);
			msg.obj = actionMessages;
			handler.sendMessage(msg);
		}
	}

	public void refresh() {
		if (!(handler.hasMessages(HANDLER_MESSAGE_REFRESH_LIST))) {
			android.os.Message msg = handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Not deduplicated: the reload is queued before the scroll, so the array is fresh when the
	 * scroll case checks its length.
	 */
	public void refreshSelectLast() {
		handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST));
		handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_SELECT_LAST));
	}

	/**
	 * Same ordering as refreshSelectLast; arg1 carries the row to select after the reload, and
	 * nothing is selected when the list is empty.
	 */
	public void refreshSeekTo(int position) {
		handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST));
		android.os.Message msg = handler.obtainMessage(HANDLER_MESSAGE_SEEK_TO);
		msg.arg1 = position;
		handler.sendMessage(msg);
	}

	/**
	 * Created with no Looper argument, so it runs on the thread that built the adapter; every
	 * change to messages and each redraw from the public calls goes through it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message message) {
			switch (message.what) {
			case HANDLER_MESSAGE_REFRESH_LIST:
				refreshList();
				break;
			case HANDLER_MESSAGE_REFRESH_SHARE_LIST:
				@SuppressWarnings("unchecked")
				List<ActionMessage> actionMessages = (List<ActionMessage>) message.obj;
				refreshShare(actionMessages);
				break;
			case HANDLER_MESSAGE_SELECT_LAST:
				// Assumes the context is a BaseChatActivity; scrolling is skipped for an empty
				// list.
				BaseChatActivity chatActivity = (BaseChatActivity) cxt;
				if (messages.length > 0) {
					chatActivity.scrollListViewToBottom();
				}
				break;
			case HANDLER_MESSAGE_SEEK_TO:
				int position = message.arg1;
				BaseChatActivity chatActivity2 = (BaseChatActivity) cxt;
				if (messages.length > 0) {
					chatActivity2.setSelection(position);
				}
				break;
			case HANDLER_MESSAGE_CHANGE_TO_CHECK_MODE:
				changeToCheckMode();
				break;
			case HANDLER_MESSAGE_EXIT_CHECK_MODE:
				changeToNormalMode();
				break;
			case HANDLER_MESSAGE_ALL_SELECT:
				allSelectPostion(message.arg1 == 0 ? false : true,
						message.arg2 == 0 ? false : true);
				break;
			}
		}

		// Used from the share screen: takes the given list instead of the conversation's and,
		// after redraw, puts the first row at the top; the context must be a ChatShareActivity.
		private void refreshShare(List<ActionMessage> messages) {
			ActionPlayAdapter.this.messages = messages
					.toArray(new ActionMessage[messages.size()]);
			notifyDataSetChanged();
			ChatShareActivity chatActivity = (ChatShareActivity) cxt;
			if (ActionPlayAdapter.this.messages.length > 0) {
				chatActivity.setSelection(0);
			}
		}

		private void refreshList() {
			messages = conversation.getAMessageList().toArray(
					new ActionMessage[conversation.getAMessageList().size()]);
			updateBtnStatus();
			notifyDataSetChanged();
		}

		// In check mode only, computes two flags for ActionPlayActivity. unCheckAll is true when
		// any row is unticked. unCheckSpeak is false only when every ACTOR row is ticked and no ME
		// row is; e.g. ACTOR ticked with ME unticked gives false, while one ticked ME row makes it
		// true. Rows of other speakers don't affect it.
		private void updateBtnStatus() {
			if (cxt instanceof ActionPlayActivity) {
				ActionPlayActivity actionPlayActivity = (ActionPlayActivity) cxt;
				if (actionPlayActivity.isInCheckMode) {
					boolean unCheckAll = false;
					for (int i = 0; i < messages.length; i++) {
						if (!messages[i].isChecked()) {
							unCheckAll = true;
							break;
						}
					}
					actionPlayActivity.updateAllCheckBtnStatus(unCheckAll);

					boolean unCheckSpeak = false;
					for (int i = 0; i < messages.length; i++) {
						if (messages[i].getWhoSpeak() == WhoSpeak.ME) {
							if (messages[i].isChecked()) {
								unCheckSpeak = true;
								break;
							}
						} else if (messages[i].getWhoSpeak() == WhoSpeak.ACTOR) {
							if (!messages[i].isChecked()) {
								unCheckSpeak = true;
								break;
							}
						}
					}
					actionPlayActivity.updateAllCheckSpeakBtnStatus(unCheckSpeak);
				}
			}
		}

		// Reloads from the conversation and flags each message so text and drama rows toggle their
		// tick on tap; existing ticks are kept. The checkbox's visibility follows the activity's
		// isInCheckMode instead.
		private void changeToCheckMode() {
			messages = conversation.getAMessageList().toArray(
					new ActionMessage[conversation.getAMessageList().size()]);
			for (int i = 0; i < messages.length; i++) {
				messages[i].setInCheckMode(true);
			}
			notifyDataSetChanged();
		}

		// Leaving check mode also clears every tick, so the next entry starts with nothing
		// selected.
		private void changeToNormalMode() {
			messages = conversation.getAMessageList().toArray(
					new ActionMessage[conversation.getAMessageList().size()]);
			for (int i = 0; i < messages.length; i++) {
				messages[i].setInCheckMode(false);
				messages[i].setChecked(false);
			}
			notifyDataSetChanged();
		}

		// Also forces every message into check mode. With isSpeak, only ACTOR rows take
		// isSelectAll; when selecting, all other rows are unticked, and when clearing, they keep
		// their current tick. Without isSpeak, every row is set to isSelectAll. Example: isSpeak
		// and isSelectAll on [ACTOR unticked, ME ticked] gives [ticked, unticked].
		private void allSelectPostion(boolean isSpeak, boolean isSelectAll) {
			messages = conversation.getAMessageList().toArray(
					new ActionMessage[conversation.getAMessageList().size()]);
			for (int i = 0; i < messages.length; i++) {
				messages[i].setInCheckMode(true);
				if (isSpeak) {
					if (messages[i].getWhoSpeak() == WhoSpeak.ACTOR) {
						messages[i].setChecked(isSelectAll);
					} else {
						if (isSelectAll) {
							messages[i].setChecked(false);
						} else {
							messages[i].setChecked(messages[i].isChecked());
						}
					}
				} else {
					messages[i].setChecked(isSelectAll);
				}
			}
			// Button states are recomputed before the redraw so the select-all buttons match the
			// new ticks.
			updateBtnStatus();
			notifyDataSetChanged();
		}

	};

	@Override
	public int getCount() {
		return messages == null ? 0 : messages.length;
	}

	@Override
	public ActionMessage getItem(int position) {
		// Returns null past the end or before the first load; getView assumes a real message at
		// its position.
		return messages != null && position < messages.length ? messages[position] : null;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ActionMessage message = getItem(position);
		ViewHolder holder;
		// A fresh row is inflated by type and direction, and only the views for that type are
		// looked up into the holder; the others stay null. Reuse relies on getItemViewType giving
		// recycled rows the same type, so the holder's fields fit.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = createViewByMessage(message);
			if (message.getType() == Type.TXT) {
				holder.txtBg = (LinearLayout) convertView.findViewById(R.id.txt_bg);
				holder.txt = (TextView) convertView.findViewById(R.id.txt);
				holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
				holder.status = (ImageView) convertView.findViewById(R.id.msg_status);
				holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			} else if (message.getType() == Type.IMAGE) {
				holder.image = (ImageView) convertView.findViewById(R.id.item_image);
				holder.imageFrame = (ImageView) convertView
						.findViewById(R.id.item_image_frame);
				holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
				holder.status = (ImageView) convertView.findViewById(R.id.msg_status);
				holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			} else if (message.getType() == Type.VOICE) {
				holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
				holder.status = (ImageView) convertView.findViewById(R.id.msg_status);
				holder.voice_iv = (ImageView) convertView.findViewById(R.id.voice_iv);
				holder.voice_bg = (LinearLayout) convertView.findViewById(R.id.voice_bg);
				holder.voice_second = (TextView) convertView
						.findViewById(R.id.voice_second);
				holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			} else if (message.getType() == Type.DRAMA) {
				holder.drama_content = (TextView) convertView
						.findViewById(R.id.drama_content);
				holder.drama_adder = (TextView) convertView.findViewById(R.id.drama_adder);
				holder.drama_layout = (LinearLayout) convertView
						.findViewById(R.id.drama_layout);
			} else if (message.getType() == Type.SYSTEM) {
				holder.text_system = (TextView) convertView
						.findViewById(R.id.text_system);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 得到头像
		if (holder.avatar != null && actionDetailModel != null) {
			if (message.getDirect() == Direct.RECEIVE) {
				ImageLoader.getInstance().displayImage(
						actionDetailModel.getOppRoleAvatar(), holder.avatar,
						ImageLoaderUtils.getOption());
				holder.avatar.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						UserInfoDialog dialog = new UserInfoDialog(cxt);
						dialog.show();
						dialog.setAvatarCircleImageView(actionDetailModel.getOppUserAvatar());
						dialog.setUsernameTextView(actionDetailModel.getOppUserName());
						dialog.setLeftTextView(cxt.getString(R.string.close), null);
						dialog.setIdTextView("ID: " + actionDetailModel.getOppUserId());
						// The right button reflects the focus flag at the moment the dialog opens;
						// tapping it flips the local model first (0 to cancel, 1 to focus) and
						// then calls the API with -1 or 1.
						if (actionDetailModel.isFocus()) {
							dialog.setRightTextView(cxt.getString(R.string.cancel_focus),
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											actionDetailModel.setFocus(0);
											ActionApi.joinOrCancelFocus(-1, actionDetailModel
													.getOppUserId());
										}
									});
						} else {
							dialog.setRightTextView(cxt.getString(R.string.focus_to_her),
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											actionDetailModel.setFocus(1);
											ActionApi.joinOrCancelFocus(1, actionDetailModel
													.getOppUserId());
										}
									});
						}
					}
				});
			} else {
				ImageLoader.getInstance().displayImage(
						actionDetailModel.getMeRoleAvatar(), holder.avatar,
						ImageLoaderUtils.getOption());
			}
		}

		// Type-specific binding runs after the avatar; VIDEO and any other type fall through with
		// nothing bound.
		switch (message.getType()) {
		case TXT:
			handleTextMessage(message, holder);
			break;
		case IMAGE:
			handleImageMessage(message, holder);
			break;
		case VOICE:
			handleVoiceMessage(message, holder);
			break;
		case DRAMA:
			handleDramaMessage(message, holder);
			break;
		case SYSTEM:
			handleSystemMessage(message, holder);
			break;
		default:
		}

		// Shared row parts are looked up by id on every bind; any exception in this block is
		// printed and the row is still returned.
		try {
			TextView role_name = (TextView) convertView.findViewById(R.id.role_name);
			if (role_name != null && actionDetailModel != null) {
				role_name.setText(message.direct == Direct.RECEIVE ? actionDetailModel
						.getOppRolename() : actionDetailModel.getMeRolename());
			}

			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
			TextView me_speak = (TextView) convertView.findViewById(R.id.me_speak);
			if (me_speak != null) {
				me_speak.setVisibility(WhoSpeak.ME == message.getWhoSpeak() ? View.VISIBLE
						: View.INVISIBLE);
			}
			// The checkbox mirrors the message's tick, but its visibility follows the hosting
			// activity's isInCheckMode, so the context must be a BaseActivity.
			if (checkBox != null) {
				checkBox.setChecked(message.isChecked());
				BaseActivity baseActivity = (BaseActivity) cxt;
				checkBox.setVisibility(baseActivity.isInCheckMode ? View.VISIBLE
						: View.GONE);
			}
			// The first row always shows its time; later rows compare with the previous row
			// through DateUtils.isCloseEnough.
			if (position == 0) {
				timestamp.setText(DateUtils.getTimestampString(new Date(message
						.getMsgTime())));
				timestamp.setVisibility(View.VISIBLE);
			} else {
				// 与上一条消息时间相近时隐藏时间，否则显示时间
				ActionMessage prevMessage = getItem(position - 1);
				if (prevMessage != null
						&& DateUtils.isCloseEnough(message.getMsgTime(),
								prevMessage.getMsgTime())) {
					timestamp.setVisibility(View.GONE);
				} else {
					timestamp.setText(DateUtils.getTimestampString(new Date(message
							.getMsgTime())));
					timestamp.setVisibility(View.VISIBLE);
				}
			}
			// Runs after the visibility choice, so an override can hide the timestamp whatever was
			// decided above.
			setTimeGone(timestamp);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Empty hook for subclasses, called at the end of each bind with the row's timestamp view.
	 */
	protected void setTimeGone(TextView timestamp) {
	}

	protected void handleSystemMessage(ActionMessage message, ViewHolder holder) {
		holder.text_system.setText(message.getMsgbody());
	}

	/**
	 * 文本消息
	 */
	public void handleTextMessage(ActionMessage message, ViewHolder holder) {
		// The body is turned into a styled Spannable that depends on direction and speaker.
		Spannable span = ActionUtils.getChatMessage(cxt, message.getMsgbody(),
				message.getDirect(), message.getWhoSpeak());
		holder.txt.setText(span, BufferType.SPANNABLE);

		handlerMeSpeakUi(message, holder.txtBg, null);
		
		// Caps bubble text at half the cached screen width, e.g. 1080 pixels gives 540.
		int width = ActionCache.getInstance().getScreenWidth();
		holder.txt.setMaxWidth(width * 1 / 2);

		holder.txtBg.setOnLongClickListener(new OnMessageLongClickListener(cxt, this,
				message, holder, conversation));

		// 更新发送状态
		updateSendStatus(message, holder);

		// 添加点击事件，选择消息
		if (message.isInCheckMode()) {
			// In check mode a tap flips this message's tick and requests a refresh, which reloads
			// the rows and updates the select-all buttons; outside check mode the listener is
			// removed so a recycled row doesn't keep it.
			holder.txtBg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					message.setChecked(!message.isChecked());
					refresh();
				}
			});
		} else {
			holder.txtBg.setOnClickListener(null);
		}
	}

	/**
	 * Picks the bubble background, and for voice rows the icon, from speaker and direction:
	 * ME-spoken rows get the userspeak backgrounds, others the plain ones. Passing null for
	 * imageView leaves the icon alone.
	 */
	private void handlerMeSpeakUi(ActionMessage message, LinearLayout layout,
			ImageView imageView) {
		if (WhoSpeak.ME == message.getWhoSpeak()) {
			layout.setBackgroundResource(message.getDirect() == Direct.RECEIVE ? R.drawable.bg_message_receive_userspeak
					: R.drawable.bg_message_sent_userspeak);
			if (imageView != null) {
				imageView
						.setImageResource(message.getDirect() == Direct.RECEIVE ? R.drawable.icon_receive_voice_userspeak_3
								: R.drawable.icon_sent_voice);
			}
		} else {
			layout.setBackgroundResource(message.getDirect() == Direct.RECEIVE ? R.drawable.bg_message_receive
					: R.drawable.bg_message_sent);
			if (imageView != null) {
				imageView
						.setImageResource(message.getDirect() == Direct.RECEIVE ? R.drawable.icon_receive_voice
								: R.drawable.icon_sent_voice);
			}
		}
	}

	protected void handleImageMessage(ActionMessage message, ViewHolder holder) {
		// 点击放大图片
		holder.image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the full-size viewer with a one-item list holding this message's id and
				// its body as the URL.
				Intent intent = new Intent(cxt, BigImageViewActivity.class);
				ArrayList<BigImageModel> bigImages = new ArrayList<BigImageModel>();
				BigImageModel model = new BigImageModel();
				model.setMsgId(message.getMsgId());
				model.setUrl(message.getMsgbody());
				bigImages.add(model);
				intent.putExtra("urls", bigImages);
				cxt.startActivity(intent);

			}
		});

		String uri;
		// Received images load from the body as a remote address; sent ones treat the body as a
		// local file path.
		if (message.direct == Direct.RECEIVE) {
			uri = message.getMsgbody();
		} else {
			uri = "file://" + message.getMsgbody();
		}
		// 图片
		holder.imageFrame.setVisibility(View.GONE);
		// Resizes the image view from the message's stored size before loading.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
		lp = PhotoManager.getImageLayoutParam(cxt, lp, message.getSize());
		holder.image.setLayoutParams(lp);

		// The loading placeholder is set first so a recycled row doesn't show its previous picture
		// while the new one loads.
		holder.image.setImageResource(R.drawable.icon_loading_image);

		ImageLoader.getInstance().displayImage(uri, holder.image,
				ImageLoaderUtils.getOption());

		updateSendStatus(message, holder);

		holder.image.setOnLongClickListener(new OnMessageLongClickListener(cxt, this,
				message, holder, conversation));
	}

	protected void handleVoiceMessage(ActionMessage message, ViewHolder holder) {
		// 语音消息
		// 根据说话时间计算文字显示框宽度
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.voice_bg.getLayoutParams();
		// Bubble width grows with the recorded length; see calculateWidth.
		lp.width = calculateWidth((int) message.getLength(), cxt);
		holder.voice_bg.setLayoutParams(lp);

		holder.voice_second.setText(message.getLength() + cxt.getString(R.string.seconds));

		handlerMeSpeakUi(message, holder.voice_bg, holder.voice_iv);

		// 更新发送状态
		updateSendStatus(message, holder);
		// The context must be an Activity; the click listener gets the icon, the seconds label and
		// the adapter to drive playback.
		Activity activity = (Activity) cxt;
		holder.voice_bg.setOnClickListener(new VoicePlayClickListener(activity, message,
				holder.voice_iv, holder.voice_second, this));

		// Received clips show theme-coloured seconds until listened to, then grey; sent clips are
		// always grey.
		if (message.getDirect() == Direct.RECEIVE) {
			holder.voice_second.setTextColor(message.islistened() ? cxt.getResources()
					.getColor(R.color.font_color_gray_dark) : cxt.getResources().getColor(
					R.color.color_theme));
		} else {
			holder.voice_second.setTextColor(cxt.getResources().getColor(
					R.color.font_color_gray_dark));
		}

		holder.voice_bg.setOnLongClickListener(new OnMessageLongClickListener(cxt, this,
				message, holder, conversation));
	}

	/**
	 * 
	 * 添加戏
	 */
	public void handleDramaMessage(ActionMessage message, ViewHolder holder) {
		// The adder name is this user's when the sender id contains the cached IM user name,
		// otherwise the other side's.
		if (message.getFromId().contains(
				ActionCache.getInstance().getIMUserName())) {
			holder.drama_adder.setText(actionDetailModel.getMeUserName() + " " + cxt.getString(R.string.who_add_drama));
		} else {
			holder.drama_adder.setText(actionDetailModel.getOppUserName() + " " + cxt.getString(R.string.who_add_drama));
		}
		holder.drama_content.setText(message.getMsgbody());

		holder.drama_layout.setOnLongClickListener(new OnMessageLongClickListener(cxt, this, message,
				holder, conversation));

		// 更新发送状态
		updateSendStatus(message, holder);

		// 添加点击事件，选择消息
		if (message.isInCheckMode()) {
			holder.drama_layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					message.setChecked(!message.isChecked());
					refresh();
				}
			});
		} else {
			holder.drama_layout.setOnClickListener(null);
		}
	}

	/**
	 * Width in dp is 75 plus 2 for each second past the first, then converted with the screen
	 * density; e.g. 1 s gives 75 dp and 10 s gives 93 dp. The context must be an Activity.
	 */
	public static int calculateWidth(int length, Context c) {
		Activity activity = (Activity) c;
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthDP = (length - 1) * 2 + 75;
		return DisplayUtil.dip2px(widthDP, dm.density);
	}

	/**
	 * Only sent messages show status. SENT hides the spinner and the retry icon, SENDING shows
	 * only the spinner, FAILED shows a tappable retry icon, and any other status starts sending
	 * from inside the bind.
	 */
	private void updateSendStatus(final ActionMessage message, final ViewHolder holder) {
		if (message.direct == Direct.SEND) {
			switch (message.status) {
			case SENT:
				if (holder.status != null)
					holder.status.setVisibility(View.GONE);
				if (holder.pb != null)
					holder.pb.setVisibility(View.GONE);
				break;

			case FAILED:
				if (holder.pb != null)
					holder.pb.setVisibility(View.GONE);
				if (holder.status != null) {
					holder.status.setVisibility(View.VISIBLE);
					holder.status.setOnClickListener(new OnClickListener() {
						// Retry logs in again with the part of the IM user name before '@' and the
						// stored password, resets the nickname to this user's role name, then
						// resends.
						@Override
						public void onClick(View v) {
							// 重新登录一次后再发送
							AMChatManager.getInstance().login(
									ActionCache.getInstance().getIMUserName().split("@")[0],
									ActionCache.getInstance().getIMPassWord());
							message.setNickName(actionDetailModel.getMeRolename());// 发送失败时重置昵称
							sendMsgInBackground(message, holder);
						}
					});
				}
				break;
			case SENDING:
				if (holder.status != null) {
					holder.status.setVisibility(View.GONE);
				}
				if (holder.pb != null) {
					holder.pb.setVisibility(View.VISIBLE);
				}
				break;
			default:
				sendMsgInBackground(message, holder);
			}
		}
	}

	/**
	 * Hides both status views, stamps the owner id, then sends. Success and error both lead to a
	 * redraw, and the rebind reads the message's new status to show the result.
	 */
	public void sendMsgInBackground(final ActionMessage message, final ViewHolder holder) {
		if (holder.status != null)
			holder.status.setVisibility(View.GONE);
		if (holder.pb != null)
			holder.pb.setVisibility(View.GONE);
		message.setOwnerId(ActionCache.getInstance().getIMUserName());
		AMChatManager.getInstance().sendMessage(message, new AMCallBack() {
			@Override
			public void onSuccess() {
				updateSendedView(message, holder);
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String error) {
				updateSendedView(message, holder);
			}
		});
	}

	/**
	 * 更新ui上消息发送状态
	 * 
	 * @param message
	 * @param holder
	 */
	private void updateSendedView(final ActionMessage message, final ViewHolder holder) {
		// 更新界面
		Activity activity = (Activity) cxt;
		// The redraw is posted so it happens on the UI thread whichever thread invokes the send
		// callback; the context must be an Activity.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Inflates without a parent view, picking the received or sent layout for each type. Unknown
	 * types get the empty received layout.
	 */
	private View createViewByMessage(ActionMessage message) {
		switch (message.getType()) {
		case TXT:
			return message.direct == Direct.RECEIVE ? mInflater.inflate(
					R.layout.item_received_message, null) : mInflater.inflate(
					R.layout.item_sent_message, null);
		case IMAGE:
			return message.direct == Direct.RECEIVE ? mInflater.inflate(
					R.layout.item_received_picture, null) : mInflater.inflate(
					R.layout.item_sent_picture, null);
		case VOICE:
			return message.direct == Direct.RECEIVE ? mInflater.inflate(
					R.layout.row_received_voice, null) : mInflater.inflate(
					R.layout.row_sent_voice, null);
		case DRAMA:
			return mInflater.inflate(R.layout.item_drama_message, null);
		case SYSTEM:
			return mInflater.inflate(R.layout.item_system_message, null);
		case VIDEO:
			return message.direct == Direct.RECEIVE ? mInflater.inflate(
					R.layout.row_received_video, null) : mInflater.inflate(
					R.layout.row_sent_video, null);
		default:
			return mInflater.inflate(R.layout.item_received_none, null);
		}

	}

	@Override
	public int getViewTypeCount() {
		return 14;
	}

	/**
	 * Row type codes returned by getItemViewType; received and sent forms of a type get separate
	 * codes so recycled rows keep matching layouts.
	 */
	private final static int MESSAGE_TYPE_RECV_NONE = -1;
	private final static int MESSAGE_TYPE_RECV_TXT = 0;
	private final static int MESSAGE_TYPE_SENT_TXT = 1;
	private final static int MESSAGE_TYPE_SENT_IMAGE = 2;
	private final static int MESSAGE_TYPE_RECV_IMAGE = 3;
	private final static int MESSAGE_TYPE_SENT_VOICE = 4;
	private final static int MESSAGE_TYPE_RECV_VOICE = 5;
	private final static int MESSAGE_TYPE_SYSTEM = 6;
	private final static int MESSAGE_TYPE_DRAMA = 7;

	@Override
	public int getItemViewType(int position) {
		ActionMessage message = getItem(position);
		int type = MESSAGE_TYPE_RECV_NONE;
		if (message != null) {
			if (message.getType() == Type.TXT) {
				type = message.direct == Direct.RECEIVE ? MESSAGE_TYPE_RECV_TXT
						: MESSAGE_TYPE_SENT_TXT;
			} else if (message.getType() == Type.IMAGE) {
				type = message.direct == Direct.RECEIVE ? MESSAGE_TYPE_RECV_IMAGE
						: MESSAGE_TYPE_SENT_IMAGE;

			} else if (message.getType() == Type.VOICE) {
				type = message.direct == Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE
						: MESSAGE_TYPE_SENT_VOICE;
			} else if (message.getType() == Type.SYSTEM) {
				type = MESSAGE_TYPE_SYSTEM;
			} else if (message.getType() == Type.DRAMA) {
				type = MESSAGE_TYPE_DRAMA;
			}
		}

		return type;
	}

	/**
	 * Views for one row; only those of the row's type are filled when it is inflated.
	 */
	public class ViewHolder {
		public ImageView image, imageFrame, voice_iv, avatar;
		public TextView txt, voice_second, text_system, drama_content, drama_adder;
		public ProgressBar pb;
		public ImageView status;
		public CheckBox checkMode;
		public LinearLayout txtBg, voice_bg, drama_layout;
	}

	/**
	 * A new model affects rows as they are bound; rows already drawn change only on the next
	 * redraw.
	 */
	public void setActionDetailModel(ActionDetailModel actionDetailModel) {
		this.actionDetailModel = actionDetailModel;
	}

	public ActionDetailModel getActionDetailModel() {
		return actionDetailModel;
	}

	/**
	 * Requires at least one ticked row, else shows a toast. Passes the whole messages array,
	 * ticked or not, with the model to ChatShareActivity, then ends check mode on the context,
	 * which must be an ActionPlayActivity.
	 */
	public void chatShare() {
		boolean isChecked = false;
		for (int i = 0; i < messages.length; i++) {
			ActionMessage actionMessage = messages[i];
			if (actionMessage.isChecked()) {
				isChecked = true;
				break;
			}
		}

		if (isChecked) {
			Intent intent = new Intent(cxt, ChatShareActivity.class);
			intent.putExtra("messages", messages);
			intent.putExtra("actionDetailModel", actionDetailModel);
			cxt.startActivity(intent);

			ActionPlayActivity actionPlayActivity = (ActionPlayActivity) cxt;
			actionPlayActivity.exitCheckMode();
		} else {
			Toast.makeText(cxt, R.string.check_at_least_one, Toast.LENGTH_SHORT).show();
		}
	}

}
