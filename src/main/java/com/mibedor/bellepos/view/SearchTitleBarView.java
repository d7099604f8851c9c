/*
 * A search-capable title bar that inflates its layout into itself and exposes setters for showing
 * or hiding the title, search box and right-side buttons. Pressing the keyboard search action
 * hides the soft keyboard and hands the trimmed text to the registered OnSearchListener. A
 * TextWatcher forces typed text to upper case and then notifies the optional CallBackInterface. In
 * the layout editor only the bar, back image, title and search label are looked up, so every other
 * widget field stays null there.
 */
package com.mibedor.bellepos.view;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.mibedor.base.util.DensityUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.CallBackInterface;

public class SearchTitleBarView extends RelativeLayout {
	private Context mContext;
	private Button rightIv;
	private Button qrBtn;
	private ImageView searchBtn;
	private ImageView leftBack;
	private TextView titleView;
	private TextView searchTv;
	private EditText searchTextView;
	private ImageView searchDeleteBtn;
	private RelativeLayout searchLayout;
	private OnSearchListener searchListener;
	private CallBackInterface callBackInterface;
	private View view;
	public SearchTitleBarView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public SearchTitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	private void initView() {
		// Inflating with this as the root attaches the layout's views directly under this
		// RelativeLayout, which is what lets the findViewById calls below find them.
		LayoutInflater.from(mContext).inflate(R.layout.search_title_view, this);
		// 布局
		view=(View) findViewById(R.id.relView);
		leftBack = (ImageView) findViewById(R.id.back_img);
		titleView = (TextView) findViewById(R.id.search_title);
		searchTv = (TextView) findViewById(R.id.search_tv);
		
		// 搜索布局
		if (!isInEditMode()) {
			searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
			searchTextView = (EditText)findViewById(R.id.search_text);
			searchDeleteBtn = (ImageView) findViewById(R.id.search_delete_btn);
			searchBtn = (ImageView) findViewById(R.id.search_btn);
			rightIv = (Button) findViewById(R.id.title_right);
			qrBtn=(Button) findViewById(R.id.search_title_btn_right_qrsweep);
			// This built-in listener is the only route from the keyboard's search key to
			// searchListener; calling setOnEditorActionListener later replaces it.
			searchTextView.setOnEditorActionListener(new OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
							boolean handled = false;
							switch (actionId) {
							case EditorInfo.IME_ACTION_SEARCH:
								search(v);
								handled = true;
								break;
							default:
								break;
							}
							// Returning false for every other action lets the EditText do its
							// default handling, for example moving focus on IME_ACTION_NEXT.
							return handled;
						}

					});
			searchTextView.addTextChangedListener(watcher);
		}

	}

	/**
	 * With IME_ACTION_DONE the keyboard no longer sends IME_ACTION_SEARCH, so the built-in
	 * listener stops calling search() and the text only reaches callers through the watcher
	 * callback.
	 */
	public void setImeOptions() {
		if (searchTextView != null) {
			searchTextView.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}
	}
	public void setTextChangedListener(CallBackInterface textChangedListener){
		this.callBackInterface=textChangedListener;
	}
	/**
	 * The keyboard is hidden before the listener runs, and search() is called only from the IME
	 * search action.
	 */
	private void search(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
		if (searchListener != null) {
			searchListener.search(getSearchText());
		}
	}

	public void showRightIv() {
		rightIv.setVisibility(view.VISIBLE);
	}

	public void hideRightIv() {
		rightIv.setVisibility(view.GONE);
	}

	/**
	 * showSearch and hideSearch are exact opposites for these four views: one shows the search box
	 * and its label, the other shows the title and search button.
	 */
	public void showSearch() {
		titleView.setVisibility(view.GONE);
		searchBtn.setVisibility(view.GONE);
		searchLayout.setVisibility(view.VISIBLE);
		searchTv.setVisibility(view.VISIBLE);
	}
	public void hideSearchTv(){
		searchTv.setVisibility(view.GONE);
	}
	public void hideSearchBtn(){
		searchBtn.setVisibility(view.GONE);
	}
	public void showTitleView(){
		titleView.setVisibility(view.VISIBLE);
	}
	public void hideSearch() {
		searchLayout.setVisibility(view.GONE);
		searchTv.setVisibility(view.GONE);
		titleView.setVisibility(view.VISIBLE);
		searchBtn.setVisibility(view.VISIBLE);
	}

	/**
	 * Turns the right button into a 22dp square icon with 5 px of horizontal padding. For example,
	 * at density 2 each side is 44 px.
	 */
	public void setBtnRight(int icon) {
		rightIv.setHeight(DensityUtil.dipToPixels(mContext, 22));
		rightIv.setWidth(DensityUtil.dipToPixels(mContext, 22));
		rightIv.setPadding(5, 0, 5, 0);
		rightIv.setBackgroundResource(icon);
		showRightIv();
	}

	/**
	 * Clearing the background removes any icon set by the int overload, so only the text is shown.
	 */
	public void setBtnRight(String text) {
		rightIv.setText(text);
		rightIv.setBackground(null);
		showRightIv();
	}

	public void setLeftBack(int icon) {
		leftBack.setBackgroundResource(icon);
	}

	public void setTitle(String titleString) {
		titleView.setText(titleString);
	}

	public void setSearchTextSize(int size) {
		// The size is treated as dp, converted to pixels and applied as pixels. For example, 14 at
		// density 2 gives 28 px.
		searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dipToPixels(mContext, size));
	}

	public void setSearchHint(int resId) {
		searchTextView.setHint(resId);
	}

	public void setSearchHintSize(String string, int size) {
		SpannableString hintText = new SpannableString(string);
		// The false flag makes the span read its size as pixels, which matches the dp-to-pixel
		// conversion. The span covers the whole hint, so hint and typed text can have different
		// sizes.
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(DensityUtil.dipToPixels(mContext, size), false);
		hintText.setSpan(ass, 0, hintText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		searchTextView.setHint(new SpannedString(hintText));
	}

	public void setSearchHint(String hint) {
		searchTextView.setHint(hint);
	}

	public String getSearchText() {
		// The result is trimmed and, while the watcher is attached, already upper case.
		return searchTextView.getText().toString().trim();
	}

	public void setSearchText(String text) {
		 searchTextView.setText(text);
	}

	// set方法
	public void setLeftOnclickListener(View.OnClickListener listener) {
		leftBack.setOnClickListener(listener);
		titleView.setOnClickListener(listener);
	}

	public void setDeleteBtnOnclickListener(View.OnClickListener listener) {
		searchDeleteBtn.setOnClickListener(listener);
	}

	public void setsearchTvOnclickListener(View.OnClickListener listener) {
		searchTv.setOnClickListener(listener);
	}

	public void setsearchBtnOnclickListener(View.OnClickListener listener) {
		searchBtn.setOnClickListener(listener);
	}

	public void setOnEditorActionListener(OnEditorActionListener Listener) {
		searchTextView.setOnEditorActionListener(Listener);
	}

	public OnSearchListener getSearchListener() {
		return searchListener;
	}

	public void setSearchListener(OnSearchListener searchListener) {
		this.searchListener = searchListener;
	}
	public interface OnSearchListener {
		public void search(String searchStr);
	}

	public EditText getSearchTextView() {
		return searchTextView;
	}

	/**
	 * The listeners added in initView stay on the inflated EditText and do not move to the new
	 * one.
	 */
	public void setSearchTextView(EditText searchTextView) {
		this.searchTextView = searchTextView;
	}
	public void setSelection(int length){
		searchTextView.setSelection(length);
	}
	public void setRightIvOnclickListener(View.OnClickListener listener) {
			rightIv.setOnClickListener(listener);
	}
	public void setSearchVisible(int visible) {
		searchLayout.setVisibility(visible);
	}
	public void changeBackground(int id){
		view.setBackground(getResources().getDrawable(id));
	}
	public void changeSearchBackground(int id){
		searchLayout.setBackgroundResource(id);
	}
	public void setQrBtnVisibility(int vis){
		qrBtn.setVisibility(vis);
	}
	public void setQrBtnOnclickListener(View.OnClickListener listener){
		qrBtn.setOnClickListener(listener);
	}
	// 输入内容转为大写
	 private TextWatcher watcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				searchTextView.removeTextChangedListener(watcher);
				SearchTitleBarView.this.setSearchText(s.toString().toUpperCase());
				SearchTitleBarView.this.setSelection(s.toString().length());
				searchTextView.addTextChangedListener(watcher);
				if(callBackInterface!=null){
					callBackInterface.onChange();
				}
			}
		};
	/**
	 * true attaches the watcher and false detaches it, so upper-casing and onChange callbacks can
	 * be paused, for example while text is set from code.
	 */
	public void setTextChangedListener(boolean type) {
		if(type){
			searchTextView.addTextChangedListener(watcher);
		}else{
			searchTextView.removeTextChangedListener(watcher);
		}
	}
}
