/*
 * Search widget that inflates search_layout into itself and moves between a few states of tips
 * text, spinner, suggestion list and a message-submit area. Each non-empty edit of the input is
 * reported to SearchViewListener.onRefreshAutoComplete and shows the searching state. The keyboard
 * search key reports onSearch. The host then calls haveResult or noResult to show either the list
 * or the submit area. Item clicks, the back button and submit use the listener without a null
 * check, so setSearchViewListener must be called before the user can tap them.
 */
package com.talrivan.action.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrivan.action.R;
import com.talrivan.action.adapters.SearchAdapter;
import com.talrivan.action.models.ActionChooseModel;

public class SearchView extends LinearLayout implements View.OnClickListener {

	/**
	 * Message box in the submit area shown by noResult; submitMsg sends its text.
	 */
	private EditText msgEditText;

    private SearchAdapter mAutoCompleteAdapter;// 自动补全列表的适配器

	/** 上下文 */
	private Context mContext;

	private ProgressBar searchLoadingProgressBar;
	private TextView tipsTextView;

	/** 搜索框 */
	private EditText etInput;
	/** 清除按钮 */
	private ImageView ivDelete;
	/** 返回按钮 */
	private Button btnBack;

	/** 搜索结果列表 */
	private ListView resultListView;
	private LinearLayout submitLinearLayout;
	
	/** 搜索监听器 */
	private SearchViewListener mListener;

	/**
	 * 设置搜索视图的监听器
	 */
	public void setSearchViewListener(SearchViewListener listener) {
		mListener = listener;
	}

	/**
	 * 初始化方法
	 */
	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;

		// Passing this as root attaches the layout's children to this view, so initViews can find
		// them by id; they must exist before showTipsInit touches them.
		LayoutInflater.from(context).inflate(R.layout.search_layout, this);
		initViews();
		showTipsInit();
	}

	private void initViews() {
		etInput = (EditText) findViewById(R.id.search_et_input);
		ivDelete = (ImageView) findViewById(R.id.search_iv_delete);
		btnBack = (Button) findViewById(R.id.search_btn_back);
		resultListView = (ListView) findViewById(R.id.search_lv_tips);
		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemAtPosition returns the adapter's item, so the adapter given to
				// setAutoCompleteAdapter must hold ActionChooseModel items or this cast throws.
				mListener.onItemClick((ActionChooseModel) parent.getItemAtPosition(position));
			}
		});

		ivDelete.setOnClickListener(this);
		btnBack.setOnClickListener(this);

		etInput.addTextChangedListener(new EditChangedListener());
		etInput.setOnClickListener(this);
		etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action starts a search, and the suggestion list is hidden before
				// the search is reported.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					resultListView.setVisibility(View.GONE);
					notifyStartSearching(etInput.getText().toString());
				}
				// Returning true for every action marks it handled, including actions other than
				// search.
				return true;
			}
		});

		searchLoadingProgressBar = (ProgressBar) findViewById(R.id.search_loading_ProgressBar);
		tipsTextView = (TextView) findViewById(R.id.tips_TextView);
		submitLinearLayout = (LinearLayout) findViewById(R.id.submit_LinearLayout);
		msgEditText = (EditText) findViewById(R.id.msg_EditText);
		Button submitButton = (Button) findViewById(R.id.submit_Button);
		submitButton.setOnClickListener(SearchView.this);
	}

	/**
	 * Idle state used at start and when the input is emptied; it leaves the submit area alone, so
	 * after noResult that area stays visible until haveResult hides it.
	 */
	private void showTipsInit() {
		tipsTextView.setText(R.string.search_tips_init_txt);
		searchLoadingProgressBar.setVisibility(View.INVISIBLE);
		resultListView.setVisibility(View.GONE);
	}

	private void showTipsNoFound() {
		tipsTextView.setText(R.string.search_tips_no_txt);
		searchLoadingProgressBar.setVisibility(View.INVISIBLE);
		resultListView.setVisibility(View.GONE);
		submitLinearLayout.setVisibility(View.VISIBLE);
	}

	private void showTipsResult() {
		tipsTextView.setText(R.string.search_tips_result_txt);
		searchLoadingProgressBar.setVisibility(View.INVISIBLE);
		resultListView.setVisibility(View.VISIBLE);
		submitLinearLayout.setVisibility(View.GONE);
	}

	/**
	 * Changes only the tips text and spinner; the list and submit area keep the state the last
	 * result left.
	 */
	private void showTipsSearching() {
		tipsTextView.setText(R.string.search_tips_searching_txt);
		searchLoadingProgressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * 通知监听器进行搜索操作
	 * 
	 * @param text
	 */
	private void notifyStartSearching(String text) {
		if (mListener != null) {
			mListener.onSearch(etInput.getText().toString());
		}
		/** 隐藏软键盘 **/
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's current state; this runs from a keyboard action,
        // when the keyboard is open, so it closes it.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/** 设置自动补全的适配器 */
	public void setAutoCompleteAdapter(SearchAdapter adapter) {
		mAutoCompleteAdapter = adapter;
		resultListView.setAdapter(mAutoCompleteAdapter);
	}
	
	/**
	 * Public hook for the host to report no match: hides the list and shows the submit area;
	 * haveResult does the reverse.
	 */
	public void noResult(){
		showTipsNoFound();
	}
	
	public void haveResult(){
		showTipsResult();
	}

	/** 监听输入框的变化 */
	private class EditChangedListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Each edit reports the whole current text, so typing "abc" one key at a time gives
			// onRefreshAutoComplete calls with "a", "ab" and "abc".
			if (!"".equals(s.toString())) {
				ivDelete.setVisibility(View.VISIBLE);
				showTipsSearching();
				if (mListener != null) {
					mListener.onRefreshAutoComplete(s + "");
				}
			} else {
				ivDelete.setVisibility(View.GONE);
				showTipsInit();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/** 暴露给外部获取组件的方法 */
	public EditText getEditText() {
		return etInput;
	}

	/**
	 * 自定义的接口，用于回调搜索接口
	 */
	public interface SearchViewListener {

		/**
		 * 选中某个可选项
		 * @param actionChooseModel
		 */
		public void onItemClick(ActionChooseModel actionChooseModel);
		
		/**
		 * 回调方法，获取搜索框信息，开始进行搜索
		 * 
		 * @param text
		 */
		public void onSearch(String text);

		/**
		 * 输入变化时回调，用于获取补全列表，进行数据绑定
		 * 
		 * @param text
		 */
		public void onRefreshAutoComplete(String text);
		
		public void onSendMsg(String msg);
		
		public void onClose();
	}
	
	@Override
	public void onClick(View v) {
		// etInput is registered with this listener too but has no case, so tapping the input does
		// nothing here.
		switch (v.getId()) {
		case R.id.submit_Button:
			submitMsg();
			break;
		case R.id.search_iv_delete:
			// Clearing the text fires onTextChanged with an empty string, which also resets the
			// tips to the initial state.
			etInput.setText("");
			ivDelete.setVisibility(View.GONE);
			break;
		case R.id.search_btn_back:
			mListener.onClose();
			break;		
		default:
			break;
		}
		
	}
	
	private void submitMsg() {
		String msg = msgEditText.getText().toString();
		// Empty text is ignored; the box is cleared before onSendMsg, so the listener gets the
		// message after the box is already empty.
		if (!TextUtils.isEmpty(msg)) {
			msgEditText.getEditableText().clear();
			mListener.onSendMsg(msg);
		}
	}
}
