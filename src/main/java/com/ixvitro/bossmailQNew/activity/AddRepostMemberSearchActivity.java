/*
 * Adds a search bar on top of the member list. A non-empty trimmed query runs model.search and
 * shows the results. Clearing the query calls cancelSearch and restores the earlier list and
 * scroll position. popView covers the list while the search field is focused but empty. Touches on
 * it, the root layout or the list hide it and the keyboard. refleshAdapter extends the base
 * empty-state logic so it can tell an empty list from a search with no matches.
 */
package com.ixvitro.bossmailQNew.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;

import java.util.List;

public class AddRepostMemberSearchActivity extends AddRepostMemberActivity {
    /** 搜索联系人布局 */
    private RelativeLayout searchLayout;
    /** 搜索框 */
    private EditText searchEt;
    /** 清空搜索内容 */
    private ImageView deleteContentIv;
    /** 没搜索到联系人布局 */
    private LinearLayout searchNoItemLayout;
    /** 取消按钮 */
    private Button organCancelBtn;
    /** 搜索时挡住listview 可以clear焦点 */
    private View popView;
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		
		// super must run first: it creates listView, adapter and model, which the listeners below
		// use.
		super.doOnCreate(savedInstanceState);
		searchNoItemLayout = (LinearLayout) findViewById(R.id.search_no_person);
		searchLayout = (RelativeLayout) findViewById(R.id.org_str_search_menu);
		searchEt = (EditText) findViewById(R.id.organSearchEt);
		popView = findViewById(R.id.organPopView);
		deleteContentIv = (ImageView) findViewById(R.id.organDeleteContentIv);
		organCancelBtn = (Button) findViewById(R.id.organCancelBtn);
		AddRepostChatClickListener listener = new AddRepostChatClickListener();
		deleteContentIv.setOnClickListener(listener);
		organCancelBtn.setOnClickListener(listener);
		
		OnAddViewTouchListener viewListener = new OnAddViewTouchListener();
		RelativeLayout addLayout = (RelativeLayout) this.findViewById(R.id.add_member_act_layout);
		addLayout.setOnTouchListener(viewListener);
		popView.setOnTouchListener(viewListener);
		listView.setOnTouchListener(viewListener);
		searchEt.setOnFocusChangeListener(new OnEtFocusChangeListener());
		searchEt.addTextChangedListener(new SearchTextWatcher());
		
		searchLayout.setVisibility(View.VISIBLE);
	}
	
	
	@Override
	protected void onResume() {
	    // super.onResume has already called refleshAdapter. A pending query gets focus back with
	    // the cursor at its end.
	    super.onResume();
	    String strSearch = this.searchEt.getText().toString().trim();
        if(strSearch.length()>0){
            this.searchEt.requestFocus();
            this.searchEt.setSelection(this.searchEt.getText().length());
        }else{
            // Makes the title focusable so it can take focus when the search field clears its own.
            titleNameTv.setFocusable(true);
            titleNameTv.setFocusableInTouchMode(true);
            if(this.searchEt.hasFocus()){
                this.popView.setVisibility(View.VISIBLE);
            }else{
                this.popView.setVisibility(View.INVISIBLE);
            }
        }
	}
	
	/**
	 * 刷新适配器
	 */
	@Override
	protected void refleshAdapter(){
		// Runs after the base index 3/4 handling. With no items and an empty query, the base empty
		// view stays. With a non-empty query, the search-miss layout replaces it. Example: index
		// 3, query "ab", zero results: the base shows customNoItemLayout, then this hides it and
		// shows searchNoItemLayout.
		super.refleshAdapter();
		if(adapter.getCount()<1){
            listView.setVisibility(View.GONE);
		    if (searchEt.getText().toString().trim().length() < 1){
                //显示所有列表没有选项
	            searchNoItemLayout.setVisibility(View.GONE);
	        } else {
                //显示没有搜索到成员
	            searchNoItemLayout.setVisibility(View.VISIBLE);
	            customNoItemLayout.setVisibility(View.GONE);
	        }
        }else{
            searchNoItemLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
	}
	
    /**
     * 搜索栏按钮监听事件
     */
    private class AddRepostChatClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // 清空搜索内容
            case R.id.organDeleteContentIv:
                // Clearing the text fires SearchTextWatcher, which cancels the search and restores
                // the list.
                searchEt.setText("");
                searchNoItemLayout.setVisibility(View.GONE);
                break;
            // 取消搜索
            case R.id.organCancelBtn:
                searchEt.setText("");
                searchNoItemLayout.setVisibility(View.GONE);
                titleNameTv.setFocusable(true);
                titleNameTv.setFocusableInTouchMode(true);
                // Clearing focus triggers OnEtFocusChangeListener, which hides the cancel button
                // and the overlay.
                searchEt.clearFocus();
                inputMethod.hideSoftInputFromWindow(searchEt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            // 进入搜索
            case R.id.organSearchEt:
                if (organCancelBtn.getVisibility() == View.GONE) {
                    organCancelBtn.setVisibility(View.VISIBLE);
                    popView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * addView 的触摸事件
     */
    private class OnAddViewTouchListener implements View.OnTouchListener{
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Any touch hides the overlay. Focus is only dropped when the field is empty, so a
            // running query keeps it.
            popView.setVisibility(View.GONE);
            if (searchEt.getText().length() < 1) {
                searchEt.clearFocus();
            }
            // getCurrentFocus returns null when nothing holds focus; the resulting exception is
            // caught and printed.
            try {
                inputMethod.hideSoftInputFromWindow(AddRepostMemberSearchActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning false lets the ListView still scroll and handle clicks; the other views
            // consume the touch.
            if(v.getId() == R.id.addMemLv){
                return false ;
            }
            if  (v.getId() == R.id.organSearchEt) {
                if(searchEt.getText().toString().trim().length() < 1){
                    popView.setVisibility(View.VISIBLE);
                }
            }
            return true;
        }
    }

    
    /**
     * 搜索框改变监听事件
     */
    private class SearchTextWatcher implements TextWatcher{
        /**
         * True from the moment the text was empty until the first search of a new query has jumped
         * to the top.
         */
        private boolean startSearch;
        public SearchTextWatcher(){
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The text here is the old text. If it was empty, the coming change starts a new
            // search.
            String strSearch = s.toString().trim();
            if(strSearch.length() < 1){
                startSearch = true;
                popView.setVisibility(View.GONE);
            }
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String strSearch = s.toString().trim();
            if(strSearch.length() > 0){
            	// Saves the scroll position before the first search, so that clearing the query
            	// can return there via model.getSelection(). Example: scrolled to item 20, typing
            	// "a" stores 20 and jumps to 0; clearing the text goes back to 20.
            	if(startSearch){
	                int curPosition = listView.getFirstVisiblePosition();
	                model.setSelection(curPosition);
            	}
                model.search(strSearch);
                // The adapter is handed model.getDataList() again after search so that it shows
                // the result.
                adapter.setItemList(model.getDataList());
                refleshAdapter();
                deleteContentIv.setVisibility(View.VISIBLE);
                // 开始搜索时回到列表顶部
                if (startSearch) {
                    listView.setSelection(0);
                    startSearch = false;
                }
            }else{
                // Also reached when the text becomes only whitespace, since the query is trimmed.
                model.cancelSearch();
                // 恢复搜索前的列表和位置
                List<IOrganItem> tmpList = model.getDataList();
                adapter.setItemList(tmpList);
                refleshAdapter();
                listView.setSelection(model.getSelection());
                // The field is still focused and now empty, so the overlay comes back.
                popView.setVisibility(View.VISIBLE);
                deleteContentIv.setVisibility(View.GONE);
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    }
    
    /**
     * 输入框焦点监听事件
     */
    private class OnEtFocusChangeListener implements View.OnFocusChangeListener{
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // On focus, the overlay is shown only for an empty query, while the cancel button is
            // always shown. Losing focus hides both and the keyboard.
            if (hasFocus) {
                if(searchEt.getText().toString().trim().length() < 1){
                    popView.setVisibility(View.VISIBLE);
                }
                organCancelBtn.setVisibility(View.VISIBLE);
            }else {
                organCancelBtn.setVisibility(View.GONE);
                popView.setVisibility(View.GONE);
                try {
                    inputMethod.hideSoftInputFromWindow(
                            AddRepostMemberSearchActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
