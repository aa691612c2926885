/*
 * Base screen for a play-style chat that builds the message list with three header rows and a
 * footer, wires the input bar (text, brackets, emoji pager, voice record button, gallery, camera)
 * and turns user input into ActionMessage objects. The text, drama, image and voice send paths all
 * funnel into setMessageBasicInfo, which stamps recipient, play id and speaker, adds the message
 * to the play's conversation, saves it only for plays listed in ActionDetailDb, and refreshes the
 * adapter. The more panel, emoji panel, record button and soft keyboard are toggled together, and
 * resetKeyUi collapses them all. Several protected methods are empty hooks that click handling and
 * pull-to-refresh call into. playId and toId come from the launching Intent and are read before
 * the adapter and the record listener receive them.
 */
package com.talrivan.action.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivan.action.R;
import com.talrivan.action.adapters.ActionPlayAdapter;
import com.talrivan.action.adapters.EmojiAdapter;
import com.talrivan.action.cache.ActionCache;
import com.talrivan.action.interfaces.VoiceSend;
import com.talrivan.action.listener.OnCheckChangeListener;
import com.talrivan.action.listener.OnExPressionChangeListener;
import com.talrivan.action.listener.OnRecordButtonTouchListener;
import com.talrivan.action.listener.VoicePlayClickListener;
import com.talrivan.action.manager.ActionDetailDb;
import com.talrivan.action.manager.ActionInitManger;
import com.talrivan.action.models.ActionDetailModel;
import com.talrivan.action.utils.ActionConstant;
import com.talrivan.action.utils.ActionRequestCode;
import com.talrivan.action.widget.dialog.ActionUserChatHelperDialog;
import com.talrivan.action.widget.dialog.AddDramaDialog;
import com.talrivan.action.widget.lximage.LXImageModel;
import com.talrivan.action.widget.lximage.LXImageSelectActivity;
import com.talrivan.action.widget.lximage.PhotoManager;
import com.talrivan.message.db.ActionConversation;
import com.talrivan.message.db.ActionMessage;
import com.talrivan.message.manager.AMChatManager;
import com.talrivan.message.manager.ActionConversationManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for every input-bar control, as the VoiceSend target of the
 * record button, and as the pull-to-refresh listener of the chat list.
 */
public class BaseChatActivity extends BaseActivity implements View.OnClickListener, VoiceSend, SwipeRefreshLayout.OnRefreshListener {
    //是否添加了【】符号
    private boolean addBracket;
    protected LinearLayout rootView;
    private AddDramaDialog addDramaDialog;
    protected LinearLayout toolbar;
    protected LinearLayout operate_bar;
    protected LinearLayout invite_to_action;
    protected LinearLayout gallery;
    protected LinearLayout take_photo;
    //全选
    protected LinearLayout all_select;
    protected LinearLayout all_select_actor_speak;
    protected CheckBox check_all;
    protected CheckBox check_all_speak;
    protected EditText desc;
    /**
     * Read from the "playId" Intent extra, defaulting to 0 when absent; it keys the adapter, the
     * record listener, every outgoing message and the conversation lookup in setMessageBasicInfo.
     */
    public int playId;
    public String playMsgId;
    protected TextView actorSpeak;
    protected TextView meSpeak;

    protected TextView add_drama;
    protected ImageView add_brackets;

    protected ImageView add_file;
    protected LinearLayout layout_more;
    protected LinearLayout layout_input;

    protected Button layout_record;
    protected ImageView icon_record_or_keyboard;

    protected ImageView expression_or_keyboard;

    protected EmojiAdapter eAdapter;
    //text change content
    protected DescTextWatcher textWatcher;
    //keyboard logic
    protected LinearLayout emoji_layout;
    protected ViewPager emojiViewPager;
    protected LinearLayout expression_point;
    private OnExPressionChangeListener exPressionChangeListener;
    //em or action or etext or heart layout
    protected LinearLayout express;
    protected LinearLayout eText;
    protected LinearLayout eAction;
    protected LinearLayout eheart;
    protected LinearLayout[] linearLayouts;
    protected View[] views;
    protected ImageView inExpress;
    protected TextView inAction;
    protected TextView inEtext;
    protected TextView inHeart;
    protected EditText edittext;

    protected LinearLayout send_message;

    public ActionPlayAdapter adapter;
    protected ListView action_listview;
    protected SwipeRefreshLayout chat_swipe;
    protected View more_chat;


    protected TextView actionDesc;
    protected TextView actionName;

    /**
     * Speaker stamped on outgoing non-drama messages; starts as ACTOR and is switched only by the
     * actor_speak and me_speak buttons.
     */
    protected ActionMessage.WhoSpeak whoSpeak = ActionMessage.WhoSpeak.ACTOR;

    //player list header view
    protected TextView usernameL;
    protected TextView usernameR;
    protected TextView rolenameL;
    protected TextView rolenameR;
    protected ImageView usericonL;
    protected ImageView usericonR;
    protected ImageView roleiconL;
    protected ImageView roleiconR;


    /**
     * Read by onRefresh and loadMoreMessages, so it needs a value before the user pulls to
     * refresh; initConversation is the hook that runs before the adapter is attached.
     */
    protected ActionConversation conversation;
    /**
     * Recipient id from the "toId" Intent extra, copied onto every outgoing message.
     */
    protected String toId;

    /**
     * Needs edittext already assigned, because the EmojiAdapter receives it as the target for
     * inserted emoji; onCreate calls this only after looking up edittext.
     */
    private void initExPressionLayout() {
        emoji_layout = (LinearLayout) findViewById(R.id.emoji_layout);
        emojiViewPager = (ViewPager) findViewById(R.id.emoji_view);
        expression_point = (LinearLayout) findViewById(R.id.expression_point);
        // Must run before the change listener is built, since it fills linearLayouts and views,
        // which the listener receives as its tab and indicator arrays.
        initPageChangerLayout();
        eAdapter = new EmojiAdapter(this, ActionInitManger.getInstance().eList, edittext);
        emojiViewPager.setAdapter(eAdapter);
        exPressionChangeListener = new OnExPressionChangeListener(this, ActionInitManger.getInstance().eList, linearLayouts, views, expression_point);
        emojiViewPager.addOnPageChangeListener(exPressionChangeListener);
        emojiViewPager.setCurrentItem(0);
        // ViewPager does not report a page selection when it is set to the page it already shows,
        // so page 0 is pushed to the listener by hand to put the tab indicators in their
        // first-page state.
        if (exPressionChangeListener != null)
            exPressionChangeListener.onPageSelected(0);
    }


    /**
     * Empty hook; it runs after the three header views are added and before the adapter is set on
     * the list.
     */
    protected void initConversation() {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playId = getIntent().getIntExtra("playId", 0);
        toId = getIntent().getStringExtra("toId");
        //initViews
        setContentView(R.layout.activity_action_play);
        titlebar = (RelativeLayout) findViewById(R.id.titlebar);
        titleText = (TextView) findViewById(R.id.title_text);
        subTitle = (TextView) findViewById(R.id.sub_title_text);
        // Caps the title at 7 characters and the subtitle at 9 so long names do not push the title
        // bar out of shape.
        titleText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
        subTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        initTitlebar(R.string.his_actor_name);
        initSubTitle("");
        // Shows the chat help dialog once per app version and then clears the first-open flag, so
        // later launches of the same version skip it.
        if (ActionCache.getInstance().isFirstOpenActivityForCurVers(this)) {
            new ActionUserChatHelperDialog(this);
            ActionCache.getInstance().setActivityNotFirstOpenForCurVers(this);
        }
        // Starts with an empty message list and a blank detail model; rows come from later
        // refreshes and sends.
        adapter = new ActionPlayAdapter(this, new ArrayList<>(), playId, new ActionDetailModel());

        add_brackets = (ImageView) findViewById(R.id.add_brackets);
        add_brackets.setOnClickListener(this);
        action_listview = (ListView) findViewById(R.id.action_listview);
        // The three headers are added in this order: divider, "load more" row, then the drama row,
        // so positions 0 to 2 of the list are headers and message rows start at 3.
        View divider_h = LayoutInflater.from(this).inflate(R.layout.view_chat_divider, null);
        more_chat = LayoutInflater.from(this).inflate(R.layout.view_chat_more, null);
        View drama = LayoutInflater.from(this).inflate(R.layout.item_drama_message, null);
        RelativeLayout dramaIcons = (RelativeLayout) drama.findViewById(R.id.drama_actor_layout);
        LinearLayout dramaText = (LinearLayout) drama.findViewById(R.id.drama_actor_text);
        // The drama row is reused as a static header showing both sides' user and role names and
        // avatars plus the play name and description, so its timestamp is hidden and its icon and
        // text parts forced visible.
        dramaIcons.setVisibility(View.VISIBLE);
        dramaText.setVisibility(View.VISIBLE);
        TextView timestamp = (TextView) drama.findViewById(R.id.timestamp);
        timestamp.setVisibility(View.GONE);
        usernameL = (TextView) drama.findViewById(R.id.user_nickname_l);
        usernameR = (TextView) drama.findViewById(R.id.user_nickname_r);
        rolenameL = (TextView) drama.findViewById(R.id.role_name_l);
        rolenameR = (TextView) drama.findViewById(R.id.role_name_r);
        usericonL = (ImageView) drama.findViewById(R.id.user_avatar_l);
        usericonR = (ImageView) drama.findViewById(R.id.user_avatar_r);
        roleiconL = (ImageView) drama.findViewById(R.id.role_avatar_l);
        roleiconR = (ImageView) drama.findViewById(R.id.role_avatar_r);
        actionName = (TextView) drama.findViewById(R.id.action_name);
        actionDesc = (TextView) drama.findViewById(R.id.drama_content);
        // Headers are passed as not selectable, so tapping them does not select a row; ListView on
        // older platform versions also needs headers added before setAdapter.
        action_listview.addHeaderView(divider_h, null, false);
        action_listview.addHeaderView(more_chat, null, false);
        action_listview.addHeaderView(drama, null, false);
        initConversation();
        action_listview.setAdapter(adapter);
        adapter.refreshSelectLast();
        View divider_f = LayoutInflater.from(this).inflate(R.layout.view_chat_divider, null);
        action_listview.addFooterView(divider_f, null, false);

        // Touching the title bar or the list collapses the keyboard and panels; returning false
        // lets the touch carry on to normal scrolling and clicks.
        titlebar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                resetKeyUi();
                return false;
            }
        });

        action_listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                resetKeyUi();
                return false;
            }
        });

        action_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Clicks only matter in check mode; getItemAtPosition already accounts for the
                // header offset, so the message is the tapped row's own.
                if (isInCheckMode) {
                    ActionMessage message = (ActionMessage) parent.getItemAtPosition(position);
                    // Only text, image, voice and drama messages can be toggled; other types and
                    // null header items are ignored.
                    if (message != null && (message.getType() == ActionMessage.Type.TXT || message.getType() == ActionMessage.Type.IMAGE
                            || message.getType() == ActionMessage.Type.VOICE || message.getType() == ActionMessage.Type.DRAMA)) {
                        message.setChecked(!message.isChecked());
                        adapter.refresh();
                    }
                }
            }
        });

        rootView = (LinearLayout) findViewById(R.id.rootview);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Keyboard height is the root view height minus the visible frame; for
                        // example a 1920 px root with a visible frame from 0 to 1080 gives 840,
                        // which is saved, while differences of 100 px or less are treated as no
                        // keyboard and not stored.
                        Rect r = new Rect();
                        //r will be populated with the coordinates of your view tha area still visib.
                        rootView.getWindowVisibleDisplayFrame(r);
                        int screenHeight = rootView.getRootView().getHeight();
                        int heightDifference = screenHeight - (r.bottom - r.top);
                        if (heightDifference > 100) {
                            ActionCache.getInstance().saveKeyboardHeight(heightDifference);
                        }
                    }
                });
        toolbar = (LinearLayout) findViewById(R.id.tool_bar);
        operate_bar = (LinearLayout) findViewById(R.id.operate_bar);
        all_select = (LinearLayout) findViewById(R.id.all_select);
        all_select.setOnClickListener(this);
        all_select_actor_speak = (LinearLayout) findViewById(R.id.all_select_actor_speak);
        all_select_actor_speak.setOnClickListener(this);
        check_all = (CheckBox) findViewById(R.id.checkbox_all_select);
        check_all_speak = (CheckBox) findViewById(R.id.checkbox_speak);
        chat_swipe = (SwipeRefreshLayout) findViewById(R.id.chat_swipe_layout);
        chat_swipe.setOnRefreshListener(this);
        send_message = (LinearLayout) findViewById(R.id.send_message_LinearLayout);
        send_message.setOnClickListener(this);

        gallery = (LinearLayout) findViewById(R.id.gallery);
        take_photo = (LinearLayout) findViewById(R.id.take_photo);
        invite_to_action = (LinearLayout) findViewById(R.id.invite_to_action);
        gallery.setOnClickListener(this);
        take_photo.setOnClickListener(this);
        invite_to_action.setOnClickListener(this);

        actorSpeak = (TextView) findViewById(R.id.actor_speak);
        meSpeak = (TextView) findViewById(R.id.me_speak);
        actorSpeak.setOnClickListener(this);
        meSpeak.setOnClickListener(this);

        add_drama = (TextView) findViewById(R.id.add_drama);
        add_drama.setOnClickListener(this);

        layout_more = (LinearLayout) findViewById(R.id.layout_more);
        add_file = (ImageView) findViewById(R.id.add_file);
        add_file.setOnClickListener(this);
        edittext = (EditText) findViewById(R.id.edittext_lines);
        initExPressionLayout();
        expression_or_keyboard = (ImageView) findViewById(R.id.expression_or_keyboard);
        expression_or_keyboard.setOnClickListener(this);
        edittext.setOnClickListener(this);
        // Touching the text box hides the more panel and emoji panel and resets the emoji icon
        // before the keyboard appears; returning false keeps the normal focus and cursor handling.
        edittext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                layout_more.setVisibility(View.GONE);
                emoji_layout.setVisibility(View.GONE);
                scrollListViewToBottom();
                expression_or_keyboard.setImageResource(R.drawable.icon_expression_or_keyboard);
                return false;
            }
        });

        icon_record_or_keyboard = (ImageView) findViewById(R.id.icon_record_or_keyboard);
        layout_input = (LinearLayout) findViewById(R.id.layout_input);
        layout_record = (Button) findViewById(R.id.layout_record);
        // The listener receives this activity as its VoiceSend, so a finished recording comes back
        // through sendVoiceMessage with this playId.
        layout_record.setOnTouchListener(new OnRecordButtonTouchListener(this, layout_record, playId, this));
        icon_record_or_keyboard.setOnClickListener(this);
        scrollListViewToBottom();
        edittext.setEllipsize(TextUtils.TruncateAt.END);
        // This watcher has empty callbacks, so typing into the main text box triggers no extra
        // processing here.
        edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Binds the four emoji tabs; each tab jumps the pager to the first page of its group.
     */
    private void initPageChangerLayout() {
        eAction = (LinearLayout) findViewById(R.id.emoji_action);
        eText = (LinearLayout) findViewById(R.id.emoji_etext);
        express = (LinearLayout) findViewById(R.id.emoji_express);
        eheart = (LinearLayout) findViewById(R.id.emoji_heart);

        inExpress = (ImageView) findViewById(R.id.emoji_in_express);
        inAction = (TextView) findViewById(R.id.emoji_in_action);
        inHeart = (TextView) findViewById(R.id.emoji_in_heart);
        inEtext = (TextView) findViewById(R.id.emoji_in_etext);
        // Both arrays share the order express, etext, heart, action, and index i here must match
        // index i of pageSize in ActionInitManger.
        linearLayouts = new LinearLayout[]{express, eText, eheart, eAction};
        views = new View[]{inExpress, inEtext, inHeart, inAction};

        for (int i = 0; i < linearLayouts.length; i++) {
            final int finalI = i;
            linearLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (exPressionChangeListener != null) {
                        //sum the page counts of the preceding tabs
                        int select = 0;
                        for (int j = 0; j < finalI; j++) {
                            select += ActionInitManger.getInstance().pageSize[j];
                        }
                        if (finalI == 0) {
                            // Passing false switches pages without the scroll animation.
                            emojiViewPager.setCurrentItem(select, false);
                        } else {
                            emojiViewPager.setCurrentItem(select - finalI, false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Keeps the desc field in square brackets; it removes itself before setMyText changes the
     * text, because setText inside afterTextChanged would otherwise call this watcher again
     * without end.
     */
    private class DescTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text is left alone, so clearing the field does not re-add brackets.
            if (s.toString().length() > 0) {
                desc.removeTextChangedListener(this);
                setMyText();
            }
        }
    }

    /**
     * keep the desc text wrapped in [ ]
     */
    private void setMyText() {
        // Adds "[" at the front when no "[" is present and "]" at the end when no "]" is present,
        // so typing "a" becomes "[a]".
        if (!desc.getText().toString().contains("[")) {
            desc.setText("[" + desc.getText().toString());
        } else {
            if (desc.getSelectionStart() == 0) {

            }
        }
        if (!desc.getText().toString().contains("]")) {
            desc.setText(desc.getText().toString() + "]");
        }
        // A length of 2 means only the two brackets are left, so the field is cleared; otherwise
        // the cursor is put just before the closing bracket. Either way the watcher is registered
        // again, which undoes the removal made before the call.
        if (desc.getText().toString().length() == 2) {
            desc.setText(null);
            desc.addTextChangedListener(textWatcher);
        } else {
            desc.setSelection(desc.getText().toString().length() - 1);
            desc.addTextChangedListener(textWatcher);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_select:
                // A fresh OnCheckChangeListener holding both checkboxes is attached before each
                // toggle, so the state change is handled by that listener.
                check_all.setOnCheckedChangeListener(new OnCheckChangeListener(this, check_all, check_all_speak));
                check_all.setChecked(check_all.isChecked() ? false : true);
                break;
            case R.id.all_select_actor_speak:
                check_all_speak.setOnCheckedChangeListener(new OnCheckChangeListener(this, check_all, check_all_speak));
                check_all_speak.setChecked(check_all_speak.isChecked() ? false : true);
                break;
            case R.id.actor_speak:
                // Switching speaker changes whoSpeak for later messages, swaps the left and right
                // button backgrounds, and sets the input hint; the actor hint comes from the
                // setActorHint hook.
                whoSpeak = ActionMessage.WhoSpeak.ACTOR;
                actorSpeak.setBackgroundResource(R.drawable.xml_bg_left_corners);
                meSpeak.setBackgroundResource(R.drawable.xml_bg_right_corners_disabled);
                edittext.setHint(setActorHint());
                break;
            case R.id.me_speak:
                whoSpeak = ActionMessage.WhoSpeak.ME;
                meSpeak.setBackgroundResource(R.drawable.xml_bg_right_corners);
                actorSpeak.setBackgroundResource(R.drawable.xml_bg_left_corners_diabled);
                edittext.setHint(R.string.input_conversation);
                break;
            case R.id.add_drama:
                resetKeyUi();
                showAddDramaDialog();
                break;
            case R.id.add_brackets:
                addBrackets();
                break;
            case R.id.expression_or_keyboard:
                showAndHideExpression();
                break;
            case R.id.add_file:
                showMoreLayout();
                break;
            case R.id.icon_record_or_keyboard:
                showAndHideRecord();
                break;
            case R.id.edittext_lines:
                scrollListViewToBottom();
                layout_more.setVisibility(View.GONE);
                emoji_layout.setVisibility(View.GONE);
                expression_or_keyboard.setImageResource(R.drawable.icon_expression_or_keyboard);
                break;
            case R.id.send_message_LinearLayout:
                // Empty text is not sent; after a send the field is cleared.
                if (!TextUtils.isEmpty(edittext.getText().toString())) {
                    sendTxtMessage(edittext.getText().toString());
                    edittext.setText("");
                }
                break;
            case R.id.gallery:
                // Opens the image picker with a send-button title and a limit of 9 images; the
                // chosen list comes back in onActivityResult under the album request code.
                Intent intent = new Intent(this, LXImageSelectActivity.class);
                intent.putExtra("title", getString(R.string.send));
                intent.putExtra("max_size", 9);
                startActivityForResult(intent, ActionRequestCode.REQUEST_CODE_ALBUM);
                break;
            case R.id.take_photo:
                selectPicFromCamera();
                break;
            case R.id.invite_to_action:
                // Position 0 is passed to the hook, which does nothing in this class.
                changeToAnotherAction(0);
                break;
        }
    }

    /**
     * Hook for the actor-mode hint; returns an empty hint here.
     */
    protected String setActorHint() {
        return "";
    }

    protected void share() {

    }


    /**
     * add the brackets
     */
    private void addBrackets() {
        // Switches to text input with the keyboard shown and all panels hidden, then inserts a
        // bracket pair at the cursor.
        addBracket = true;
        scrollListViewToBottom();
        edittext.requestFocus();
        showKeyBoard(edittext);
        //hide more layout
        emoji_layout.setVisibility(View.GONE);
        layout_more.setVisibility(View.GONE);
        layout_record.setVisibility(View.GONE);
        layout_input.setVisibility(View.VISIBLE);
        icon_record_or_keyboard.setImageResource(R.drawable.icon_record);
        expression_or_keyboard.setImageResource(R.drawable.icon_expression_or_keyboard);
        int iCursorStart = edittext.getSelectionStart();
        Editable editable = edittext.getEditableText();
        String text = "【】";
        // A cursor outside the text (negative when the field has no selection) makes the pair go
        // at the end; otherwise it is inserted in place and the cursor lands between the brackets,
        // for example cursor 3 gives selection 3 + 2 - 1 = 4.
        if (iCursorStart < 0 || iCursorStart > editable.length()) {
            edittext.append(text);
        } else {
            editable.insert(iCursorStart, text);
            edittext.setText(editable);
            edittext.setSelection(iCursorStart + text.length() - 1);
        }
    }

    /**
     * Creates a text message and hands it to setMessageBasicInfo, which fills in the rest and
     * shows it.
     */
    protected void sendTxtMessage(String message) {
        ActionMessage sendMessage = ActionMessage.createSendMessage(ActionMessage.Type.TXT);
        setMessageBasicInfo(sendMessage, message);
    }

    /**
     * Drama messages are always stamped as spoken by the actor, whatever whoSpeak is.
     */
    protected void setMessageBasicInfo(ActionMessage sendMessage, String data) {
        sendMessage.setChatType(ActionMessage.ChatType.Chat);
        sendMessage.setToId(toId);
        sendMessage.setPlayId(playId);
        if (sendMessage.getType() == ActionMessage.Type.DRAMA) {
            sendMessage.setWhoSpeak(ActionMessage.WhoSpeak.ACTOR);
        } else {
            sendMessage.setWhoSpeak(whoSpeak);
        }
        sendMessage.setMsgbody(data);
        // The message goes into the conversation returned by AMChatManager for playId, not the
        // conversation field.
        ActionConversation conversation = AMChatManager.getInstance().getConversation(playId);
        conversation.addAMessage(sendMessage);
        ActionDetailDb actionDetailDb = ActionDetailDb.getInstance();
        // Only plays in the existing-play list have the message marked SENT, given the IM user as
        // owner and saved through ActionConversationManager; for other plays it stays in the
        // in-memory conversation.
        if (actionDetailDb.getPlayIdExitList().contains(playId)) {
            sendMessage.setStatus(ActionMessage.Status.SENT);
            sendMessage.setOwnerId(ActionCache.getInstance().getIMUserName());
            ActionConversationManager.getInstance().saveMessage(sendMessage);
        }
        // Refreshing with the last row selected shows the new message at the bottom.
        adapter.refreshSelectLast();
    }

    /**
     * Public entry for a drama message, called with the text to send.
     */
    public void sendDramaMessage(String drama) {
        ActionMessage sendMessage = ActionMessage.createSendMessage(ActionMessage.Type.DRAMA);
        setMessageBasicInfo(sendMessage, drama);
    }

    protected void sendImageMessage(String imagePath) {
        ActionMessage sendMessage = ActionMessage.createSendMessage(ActionMessage.Type.IMAGE);
        // Size is stored as "width*height" after correcting for EXIF rotation; a 4000x3000 photo
        // rotated 90 gives "3000*4000", and a degree other than 0, 90, 180 or 270 leaves "0*0".
        int width = 0;
        int height = 0;
        BitmapFactory.Options options = PhotoManager.getImageOpinions(imagePath);
        int degree = PhotoManager.readPictureDegree(imagePath);
        switch (degree) {
            case 0:
                width = options.outWidth;
                height = options.outHeight;
                break;
            case 90:
                width = options.outHeight;
                height = options.outWidth;
                break;
            case 180:
                width = options.outWidth;
                height = options.outHeight;
                break;
            case 270:
                width = options.outHeight;
                height = options.outWidth;
                break;
            default:
                break;
        }
        sendMessage.setSize(width + "*" + height);
        // The message body is the local image path.
        setMessageBasicInfo(sendMessage, imagePath);
    }

    @Override
    public void sendVoiceMessage(String filePath, int time) {
        File file = new File(filePath);
        if (file.exists()) {
            ActionMessage sendMessage = ActionMessage.createSendMessage(ActionMessage.Type.VOICE);
            sendMessage.setLength(time);
            setMessageBasicInfo(sendMessage, filePath);
        }
    }

    private void showAddDramaDialog() {
        // The dialog is created once and reused for later opens.
        if (addDramaDialog == null) {
            addDramaDialog = new AddDramaDialog(this);
        }
        addDramaDialog.show();
    }

    /**
     * Hook for moving to another play; empty here.
     */
    protected void changeToAnotherAction(int position) {

    }

    /**
     * Shows the attachment panel and hides the keyboard and emoji panel, resetting the emoji icon
     * to its default.
     */
    private void showMoreLayout() {
        scrollListViewToBottom();
        layout_more.setVisibility(View.VISIBLE);
        hideKeyboard(edittext);
        emoji_layout.setVisibility(View.GONE);
        expression_or_keyboard.setImageResource(R.drawable.icon_expression_or_keyboard);
    }

    /**
     * resetKeyUi first hides the panels and keyboard; then a visible record button switches back
     * to the text box with the keyboard, and a hidden one replaces the text box with the record
     * button and a keyboard icon.
     */
    private void showAndHideRecord() {
        scrollListViewToBottom();
        resetKeyUi();
        if (layout_record.getVisibility() == View.VISIBLE) {
            edittext.requestFocus();
            layout_record.setVisibility(View.GONE);
            layout_input.setVisibility(View.VISIBLE);
            icon_record_or_keyboard.setImageResource(R.drawable.icon_record);
            showKeyBoard(edittext);
        } else {
            layout_record.setVisibility(View.VISIBLE);
            layout_input.setVisibility(View.GONE);
            icon_record_or_keyboard.setImageResource(R.drawable.icon_keybord);
        }
    }

    /**
     * Always returns to the text input mode first; then toggles between the emoji panel (keyboard
     * hidden, icon shows keyboard) and the keyboard (panel hidden, icon shows emoji).
     */
    private void showAndHideExpression() {
        scrollListViewToBottom();
        layout_more.setVisibility(View.GONE);
        edittext.requestFocus();
        layout_record.setVisibility(View.GONE);
        layout_input.setVisibility(View.VISIBLE);
        icon_record_or_keyboard.setImageResource(R.drawable.icon_record);
        if (emoji_layout.getVisibility() == View.GONE) {
            emoji_layout.setVisibility(View.VISIBLE);
            hideKeyboard(edittext);
            expression_or_keyboard.setImageResource(R.drawable.icon_keybord);
        } else {
            expression_or_keyboard.setImageResource(R.drawable.icon_expression_or_keyboard);
            emoji_layout.setVisibility(View.GONE);
            showKeyBoard(edittext);
        }
    }

    /**
     * back or other operate reset the key ui state
     */
    public void resetKeyUi() {
        layout_more.setVisibility(View.GONE);
        hideKeyboard(edittext);
        emoji_layout.setVisibility(View.GONE);
        expression_or_keyboard.setImageResource(R.drawable.icon_expression_or_keyboard);
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard(View view) {
        // Hides the keyboard only when the input method is active, using the view's application
        // window token and no flags.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    /**
     * 显示键盘
     */
    public void showKeyBoard(View view) {
        // SHOW_FORCED keeps the keyboard up even if it was not opened by a direct user action.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * set list index
     */
    public void setSelection(int position) {
        action_listview.setSelection(position);
    }

    /**
     * move to last
     */
    public void scrollListViewToBottom() {
        // Posting defers the scroll until the list has laid out pending changes; the adapter is
        // set again before selecting the last index, which counts the header and footer rows.
        action_listview.post(new Runnable() {
            @Override
            public void run() {
                if (action_listview.getCount() > 0) {
                    action_listview.setAdapter(adapter);
                    action_listview.setSelection(action_listview.getCount() - 1);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // An empty conversation has no anchor message, so the spinner just stops.
        if (conversation.getAMessageList().size() == 0) {
            chat_swipe.setRefreshing(false);
        } else {
            // The first message in the list is used as the anchor, and earlier messages are loaded
            // from before it.
            ActionMessage amessage = conversation.getAMessageList().get(0);
            List msgList;
            try {
                msgList = loadMoreMessages(amessage);
            } catch (Exception e) {
                chat_swipe.setRefreshing(false);
                return;
            }
            // A full page (CHAT_PAGE_SIZE or more) suggests older messages remain, so the
            // load-more header stays; a short page removes that header from the list for good.
            if (msgList.size() >= ActionConstant.CHAT_PAGE_SIZE) {
                more_chat.setVisibility(View.VISIBLE);
            } else {
                action_listview.removeHeaderView(more_chat);
                more_chat.setVisibility(View.GONE);
            }
            // Only a non-empty page is passed to the hook that puts the older messages into the
            // list.
            if (msgList.size() > 0) {
                refreshListForLoadingMore(msgList);
            }
            chat_swipe.setRefreshing(false);
        }
    }

    protected void refreshListForLoadingMore(List<ActionMessage> msgList) {
    }

    /**
     * Asks the conversation's store for CHAT_PAGE_SIZE messages before the anchor's id and time.
     */
    protected List<ActionMessage> loadMoreMessages(ActionMessage amessage) {
        return conversation.loadMoreMsgFromDb(ActionConstant.CHAT_PAGE_SIZE, amessage.getMsgId(), amessage.getMsgTime());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled picker or camera sends nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == ActionRequestCode.REQUEST_CODE_CAMERA) {
                //take camera select the photo
                resultFromCamera();
            }
            if (requestCode == ActionRequestCode.REQUEST_CODE_ALBUM) {
                // Each picked photo becomes its own image message, sent in the order returned.
                ArrayList<LXImageModel> photoArrayList = (ArrayList<LXImageModel>) data.getSerializableExtra("photosList");
                if (photoArrayList != null) {
                    for (LXImageModel model : photoArrayList) {
                        sendImageMessage(model.getPath());
                    }
                }
            } else if (requestCode == ActionRequestCode.REQUEST_CODE_PREVIEW) {
                // resultPath is a field inherited from BaseActivity holding the image path to
                // send.
                sendImageMessage(resultPath);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any voice clip still playing and clears the static reference to its listener when
        // the screen is destroyed.
        if (VoicePlayClickListener.currentPlayListener != null) {
            VoicePlayClickListener.currentPlayListener.stopPlayVoice();
            VoicePlayClickListener.currentPlayListener = null;
        }
    }
}
