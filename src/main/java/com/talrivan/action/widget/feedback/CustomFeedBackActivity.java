/*
 * Runs a chat-style feedback screen backed by the feedback library's default Conversation. The
 * list shows every reply, a sent message is added locally and then pushed by sync(), and developer
 * replies arrive through the same sync callback. onCreate reads the "title" extra, which picks the
 * welcome text in the list header, then initComp builds the views, agent and conversation and
 * starts a first sync. The adapter reads the conversation's reply list on every call and keeps no
 * copy, so redrawing is just a message to mHandler that calls notifyDataSetChanged.
 */
package com.talrivan.action.widget.feedback;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivan.action.R;
import com.talrivan.action.base.BaseActivity;
import com.talrivan.action.cache.ActionCache;
import com.talrivan.action.manager.ActionUserInfoDb;
import com.talrivan.action.models.MineModel;
import com.talrivan.action.utils.ImageLoaderUtils;
import com.talrivan.action.widget.LXSwipeRefreshLayout;
import com.talrivan.action.widget.lximage.CommonViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.fragment.FeedbackFragment;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.util.List;
import java.util.Map;

public class CustomFeedBackActivity extends BaseActivity {
    private final String TAG = CustomFeedBackActivity.class.getName();
    private LXSwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mListView;
    /**
     * Single source of the list rows, shared by the adapter, the send button and sync().
     */
    private Conversation mComversation;
    private FeedbackAgent mAgent;
    private Context mContext;
    private ImageView sendBtn;
    private EditText inputEdit;

    private String userName;
    /**
     * Filled from the stored user model in initView and left null when none is stored; used only
     * for the user's own rows.
     */
    String usericon;
    String title = "";
    private List<Reply> mReplyList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 用Intent的getStringExtra获取外面传进来的String对象
        title = getIntent().getStringExtra("title");

        setContentView(R.layout.activity_custom_feedback);

        initTitlebar(title, true);

        initComp();
    }

    protected void initComp() {
        mContext = this;

        // initView installs listeners that use mAgent and mComversation; they can only fire after
        // this method has assigned both below.
        initView();
        mAgent = new FeedbackAgent(CustomFeedBackActivity.this);
        mComversation = mAgent.getDefaultConversation();

        adapter = new ReplyAdapter();
        getLayoutInflater();
        // The header reuses the row layout of developer replies, with the fixed feedback icon and
        // secretary role name.
        View view = LayoutInflater.from(this).inflate(
                R.layout.view_welcome, null);

        android.widget.ImageView avatar = (android.widget.ImageView) view.findViewById(R.id.avatar);
        TextView txt = (TextView) view.findViewById(R.id.txt);
        TextView roleNameTextView = (TextView) view.findViewById(R.id.role_name);

        avatar.setImageResource(R.drawable.icon_feedback);
        roleNameTextView.setText(R.string.secretary);

        // A title equal to the feedback string gets the feedback welcome; any other title gets the
        // post welcome.
        if (title.equals(getString(R.string.feedback))) {
            txt.setText(getString(R.string.welcome_feedback));
        } else {
            txt.setText(getString(R.string.welcome_post));
        }
        // The header goes in before setAdapter, which older ListView versions require.
        mListView.addHeaderView(view);
        mListView.setAdapter(adapter);
        mListView.setSelection(mComversation.getReplyList().size() - 1);
        // Clears the shared new-feedback flag, since the conversation is now on screen.
        ActionCache.getInstance().haveNewFeedBack(false);
        sync();
    }

    private ReplyAdapter adapter;

    private void initView() {

        // Read once and captured by the send listener, which stores it under "imei".
        final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        final String divid = tm.getDeviceId();
        // When no user model is stored, messages carry no "userid" tag and the user's rows show no
        // name.
        final MineModel mineModel = ActionUserInfoDb.getInstance().getMineModel();
        if (mineModel != null) {
            usericon = mineModel.getAvatar();
            userName = mineModel.getNickname();
        }

        mListView = (ListView) findViewById(R.id.fb_reply_list);
        mListView.requestFocus();
        mListView.setFocusable(true);
        sendBtn = (ImageView) findViewById(R.id.fb_send_btn);
        inputEdit = (EditText) findViewById(R.id.fb_send_content);

        mSwipeRefreshLayout = (LXSwipeRefreshLayout) findViewById(R.id.fb_reply_refresh);

        fb = new FeedbackFragment();
        sendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = inputEdit.getText().toString();
                // The box is cleared even for empty input, and empty text sends nothing.
                inputEdit.getEditableText().clear();
                if (!TextUtils.isEmpty(content)) {
                    UserInfo info = mAgent.getUserInfo();
                    if (info == null) {
                        info = new UserInfo();
                    }
                    Map<String, String> contact = info.getContact();

                    // Tags the conversation with the app user id, when a user model is stored, and
                    // the device id.
                    if (mineModel != null) {
                        contact.put("userid", String.valueOf(mineModel.getUserId()));
                    }
                    contact.put("imei", divid);

                    info.setContact(contact);
                    mAgent.setUserInfo(info);

                    // Runs on its own thread, so the click handler does not wait for the user-info
                    // update.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mAgent.updateUserInfo();
                        }
                    }).start();
                    // The reply is added locally and the list redrawn at once, so it shows before
                    // sync() sends it.
                    mComversation.addUserReply(content);

                    mHandler.sendMessage(new Message());

                    sync();
                    mListView.setSelection(mComversation.getReplyList()
                            .size() - 1);
                }
            }
        });

        // Pull-to-refresh only runs sync(); both sync callbacks turn the spinner off.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                sync();
            }
        });

        inputEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    private FeedbackFragment fb;

    /**
     * Sends pending user replies and fetches developer replies in one call; each callback stops
     * the refresh indicator whatever the outcome.
     */
    private void sync() {
        mComversation.sync(new SyncListener() {

            @Override
            public void onSendUserReply(List<Reply> replyList) {
                mListView.setSelection(mComversation.getReplyList().size() - 1);
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onReceiveDevReply(List<Reply> replyList) {
                mSwipeRefreshLayout.setRefreshing(false);
                // With no new developer replies there is nothing to scroll to or redraw.
                if (replyList == null || replyList.size() < 1) {
                    return;
                }

                mListView.setSelection(mComversation.getReplyList().size() - 1);
                mHandler.sendMessage(new Message());
            }
        });
    }

    class ReplyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mComversation.getReplyList().size();
        }

        @Override
        public Object getItem(int position) {
            return mComversation.getReplyList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Reply reply = mComversation.getReplyList().get(position);

            View view = null;

            // True when the type is "dev_reply", so developer replies use the welcome layout and
            // all others use the reply layout.
            if ("dev_reply".endsWith(reply.type)) {
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.view_welcome, null);
            } else {
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.view_reply, null);
            }

            String content = reply.content;

            TextView roleNameTextView = (TextView) CommonViewHolder.get(view, R.id.role_name);
            TextView txtTextView = (TextView) CommonViewHolder.get(view, R.id.txt);
            android.widget.ImageView avatar = (android.widget.ImageView) CommonViewHolder.get(view, R.id.avatar);

            txtTextView.setText(content);

            if ("dev_reply".endsWith(reply.type)) {
                avatar.setImageResource(R.drawable.icon_feedback);
                roleNameTextView.setText(R.string.secretary);
            } else {
                // The user's own rows show the name and avatar taken from the stored user model.
                roleNameTextView.setText(userName);
                ImageLoader.getInstance().displayImage(usericon,avatar, ImageLoaderUtils.getOption());
            }
            return view;
        }
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there even when the
     * message is posted from a sync callback.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            adapter.notifyDataSetChanged();

        }
    };

}
