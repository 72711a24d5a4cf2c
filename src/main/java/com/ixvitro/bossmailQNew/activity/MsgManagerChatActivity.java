/*
 * Shows one conversation type's chat history as a list with an edit mode for deleting checked
 * rows, a keyword search and pull-up paging. The type comes from the launching intent and picks
 * which model subclass loads, searches and deletes the data. Slow work runs on plain threads, and
 * the UI is changed only from ManagerChatHandler, which runs on the main looper and handles the
 * message codes declared below. refreshAdapter, setEditState and setReLoadFuction form the usual
 * update chain: refreshAdapter sets the list and placeholder visibility, then calls the other two
 * to set buttons and paging. The fields key, isEdit, isFirstIn, isShowPullView and searchIcList
 * are shared between the listeners, the handler and the worker threads.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.chatManager.AfficheManagerModel;
import com.ixvitro.bossmailQNew.activity.chatManager.BaseChatManagerModel;
import com.ixvitro.bossmailQNew.activity.chatManager.BroadChatManagerModel;
import com.ixvitro.bossmailQNew.activity.chatManager.ChatManagerModel;
import com.ixvitro.bossmailQNew.activity.chatManager.MsgManagerChatAdapter;
import com.ixvitro.bossmailQNew.activity.chatManager.SystemChatManagerModel;
import com.ixvitro.bossmailQNew.activity.chatManager.item.ChatManagerItem;
import com.ixvitro.bossmailQNew.activity.chatManager.item.ChatManagerItemFactory;
import com.ixvitro.bossmailQNew.activity.conversation.ConversationItem;
import com.ixvitro.bossmailQNew.custom.ZzyDialog;
import com.ixvitro.bossmailQNew.custom.listview.FooterXListView;
import com.ixvitro.bossmailQNew.custom.listview.XListView;
import com.ixvitro.bossmailQNew.data.GlobalConstant;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.ChatManagerCache;
import com.ixvitro.bossmailQNew.data.entity.Affiche;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.database.BaseChatDB;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements IXListViewListener so the footer list view calls onLoadMore when the user pulls up at
 * the end of the list.
 */
public class MsgManagerChatActivity extends CoreActivity implements XListView.IXListViewListener {
	/**********加载更多数据********/
	public static final int LOAD_MORE_DATA = 1; 
	/**
	 * Message codes that ManagerChatHandler switches on in handleMessage.
	 */
	public static final int LOAD_MORE_DATA_OVER = 2;
	public static final int HIDE_LOAD_DIALOG = 3;
	public static final int SEARCH_DATA_OVER = 4;
	public static final int REFRESH_ALL_DATA = 5;
	
	/**
	 * Handled by removing the chat with the message's id, but only when its type matches this
	 * screen's type.
	 */
	public static final int DEL_RECORD_CLEAR_CHAT = 10;

	/**
	 * Page size passed to loadMoreData by onLoadMore and by the delete dialog.
	 */
	public static final int LOAD_MORE_DATA_LIMIT_COUNT = 25;
	
	/**
	 * Created on the main looper in initViews, so handleMessage runs on the UI thread even when
	 * worker threads post to it.
	 */
	private Handler handler;
	
	private ChatManagerModel model;
	/*******************************界面元素***************************/
	private Button backBtn;
	private Button cancelBtn;
	private Button editBtn;
	private Button deleteBtn;
	private TextView titleTv;
	/**
	 * Written by the search worker thread and read when SEARCH_DATA_OVER arrives on the main
	 * thread.
	 */
	private List<ChatManagerItem> searchIcList;
	private FooterXListView chatLv;
	private ImageView chatNoItemIv;
	private TextView chatNoItemTv;
	private LinearLayout chatNoItemLayout;
	private LinearLayout searchNoItemLayout;
	private RelativeLayout searchLayout;
	private EditText searchEt;
	private ImageView deleteContentIv;
	private MsgManagerChatAdapter adapter;
	private Button cancelSearchBtn;
	private View popView;
	private View searchPopView;
	private RelativeLayout titleLayout;
	
	/******************************界面变量************************/
	private boolean isEdit = false;
	/**
	 * True from showDialog until hideDialog, meaning the first full load is still running.
	 */
	private boolean isFirstIn = false;
	/**
	 * Whether more pages may exist; set by the 100-row check in HIDE_LOAD_DIALOG and by each
	 * loadMoreData return value.
	 */
	private boolean isShowPullView = false;
	private int type;
	/**
	 * Trimmed search text, updated on every keystroke by SearchTextWatcher.
	 */
	private String key = "";
	private InputMethodManager inputMethod;
	private Dialog loadDialog;
	private Dialog searchDialog;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.msg_manager_chat_activity);
		Intent intent =  getIntent();
		// Defaults to 1 when the extra is absent. initViews must run before initComponents,
		// because the model is built with the handler and with views that initViews looks up.
		type = intent.getShortExtra("type", (short) 1);
		initViews();
		initComponents();
		initSkin();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Skipped while the first load is running or while search results are shown, so a resume
		// does not replace the search list with the full list.
		if(!isFirstIn && !model.getIsSearch()){
			model.refreshDataList();
			refreshAdapter(true);
			if(searchEt.getText().toString().trim().length()>0){
				searchEt.requestFocus();
				searchEt.setSelection(searchEt.getText().length());
			}else{
				titleTv.setFocusable(true);
				titleTv.setFocusableInTouchMode(true);
			}
		}
	}
	
	private void initViews(){
		// Must exist before initComponents passes it to the model's constructor.
		handler = new ManagerChatHandler(getMainLooper());
		backBtn = (Button)findViewById(R.id.manager_titlebar_backBtn);
		cancelBtn = (Button)findViewById(R.id.manager_titlebar_cancelBtn);
		editBtn = (Button)findViewById(R.id.manager_edit);
		deleteBtn = (Button)findViewById(R.id.manager_delete);
		titleTv = (TextView)findViewById(R.id.manager_titlebar_titleTv);
		chatLv = (FooterXListView)findViewById(R.id.manager_chat_list);
		chatNoItemTv = (TextView)findViewById(R.id.chatNoItemTv);
		chatNoItemIv = (ImageView)findViewById(R.id.no_chat_image);
		chatNoItemLayout = (LinearLayout)findViewById(R.id.no_chat_display);
		searchNoItemLayout = (LinearLayout)findViewById(R.id.search_no_match);
		searchLayout = (RelativeLayout)findViewById(R.id.chat_str_search_menu);
		searchEt = (EditText)findViewById(R.id.chatSearchEt);
		popView = findViewById(R.id.chatPopView);
		searchPopView = findViewById(R.id.searchPopView);
		deleteContentIv = (ImageView)findViewById(R.id.chatDeleteContentIv);
		cancelSearchBtn = (Button)findViewById(R.id.searchCancelBtn);
		titleLayout = (RelativeLayout)findViewById(R.id.titleLayout);
		backBtn.setOnClickListener(btnClickListener);
		cancelBtn.setOnClickListener(btnClickListener);
		editBtn.setOnClickListener(btnClickListener);
		deleteBtn.setOnClickListener(btnClickListener);
		deleteContentIv.setOnClickListener(btnClickListener);
		cancelSearchBtn.setOnClickListener(btnClickListener);
		// One listener is shared by the root layout, the search overlay and the list, so a tap on
		// any of them can collapse the search.
		OnViewTouchListener listener = new OnViewTouchListener();
		RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.msg_manager_act_layout);
		mainLayout.setOnTouchListener(listener);
		chatLv.setXListViewListener(this);
		popView.setOnTouchListener(listener);
		chatLv.setOnTouchListener(listener);
		// This listener's constructor also fetches the InputMethodManager; inputMethod stays null
		// until this line.
		searchEt.setOnFocusChangeListener(new OnEtFocusChangeListener());
		searchEt.addTextChangedListener(new SearchTextWatcher());
		searchLayout.setVisibility(View.VISIBLE);
	}
	
	private void initSkin(){
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
	}

	private void initComponents(){
		// Type 3 uses the broadcast model, 4 the system model and 18 the notice model; any other
		// value, such as 1, 2 or 5, falls back to BaseChatManagerModel.
		if(type == 3){
			model = new BroadChatManagerModel(handler, type);
		}else if(type == 4){
			model = new SystemChatManagerModel(handler, type);
		}else if(type == 18){
			model = new AfficheManagerModel(handler, type);
		}else{
			model = new BaseChatManagerModel(handler, type);
		}
		model.setTitleAndEmpty(titleTv, chatNoItemIv, chatNoItemTv);
		titleTv.setFocusable(true);
		titleTv.setFocusableInTouchMode(true);
		// Sets isFirstIn before the load thread starts, so onResume cannot refresh half-loaded
		// data.
		showDialog();
		adapter = new MsgManagerChatAdapter(MsgManagerChatActivity.this, type);
		chatLv.setAdapter(adapter);
		// Loading and notice registration run off the UI thread. The blocking dialog stays up
		// until the handler receives HIDE_LOAD_DIALOG.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				model.reloadData();
				model.registINotice();
			}
		}).start();
	}
	
	
	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.manager_edit:
				setEditState(true);
				adapter.notifyDataSetChanged();
				break;
			case R.id.manager_titlebar_backBtn:
				finish();
				break;
			case R.id.manager_titlebar_cancelBtn:
				setEditState(false);
				adapter.clearCheckState();
				adapter.notifyDataSetChanged();
				break;
			case R.id.manager_delete:
				showAlertDialog();
				break;
			case R.id.chatDeleteContentIv:
				searchEt.setText("");
				key="";
				searchNoItemLayout.setVisibility(View.GONE);
				break;
			// One button serves as both Cancel and Search; its label follows the search text. With
			// an empty key it clears the field, drops focus and hides the keyboard; otherwise it
			// runs the search.
			case R.id.searchCancelBtn:
				if(key.length()<1){
					searchEt.setText("");
					key="";
					searchNoItemLayout.setVisibility(View.GONE);
					titleTv.setFocusable(true);
					titleTv.setFocusableInTouchMode(true);
					searchEt.clearFocus();
					// getCurrentFocus() can return null when no view has focus; the catch absorbs
					// the exception that follows.
					try {
						inputMethod.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					showSearchDialog();
					popView.setVisibility(View.GONE);
					editBtn.setVisibility(View.VISIBLE);
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// The search runs on the worker thread, and the adapter builds the
							// result rows from the model's filtered list. The UI applies them only
							// when SEARCH_DATA_OVER is handled.
							model.search(key);
							searchIcList = new ArrayList<ChatManagerItem>();
							searchIcList = adapter.setSearchItemList(model.getDataList());
							handler.sendEmptyMessage(SEARCH_DATA_OVER);
						}
					}).start();
				}
				break;
			case R.id.chatSearchEt:
				if(cancelSearchBtn.getVisibility() == View.GONE){
					cancelSearchBtn.setVisibility(View.VISIBLE);
					popView.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Lets other classes that hold this activity enable or disable the delete button.
	 */
	public void setDeleteButtonEnable(boolean isEnable){
		deleteBtn.setEnabled(isEnable);
	}
	
	/**
	 * Edit mode swaps the title buttons, locks the search controls behind searchPopView and turns
	 * off paging. Leaving it restores these controls and lets setReLoadFuction decide about paging
	 * again.
	 */
	public void setEditState(boolean isEdit){
		this.isEdit = isEdit;
		adapter.setEdit(this.isEdit);
		if(this.isEdit){
			editBtn.setVisibility(View.GONE);
			backBtn.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.VISIBLE);
			deleteBtn.setVisibility(View.VISIBLE);
			popView.setVisibility(View.GONE);
			// Delete starts enabled only when rows were already checked before edit mode began.
			deleteBtn.setEnabled(adapter.getCheckIds().size() > 0);
			searchEt.setEnabled(false);
			searchPopView.setVisibility(View.VISIBLE);
			deleteContentIv.setEnabled(false);
			cancelSearchBtn.setEnabled(false);
			chatLv.setPullLoadEnable(false);
			try {
				inputMethod.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// The Edit button is offered only when the list has at least one row.
			if(adapter.getCount()>0){
				editBtn.setVisibility(View.VISIBLE);
			}else{
				editBtn.setVisibility(View.GONE);
			}
			backBtn.setVisibility(View.VISIBLE);
			deleteBtn.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.GONE);
			searchPopView.setVisibility(View.GONE);
			searchEt.setEnabled(true);
			deleteContentIv.setEnabled(true);
			cancelSearchBtn.setEnabled(true);
			setReLoadFuction();
		}
	}
	
	
	
	@Override
	protected void onStop(){
		super.onStop();
		// For broadcast and system types, the cached unread count is first matched to the database
		// count. It is then set to 0 in both the database and the cache, so the stored result is
		// always zero.
		if(type == 3 || type == 4){
			BaseChat bc = BaseChatCache.getBasechatByServerType((short)type);
			int baseChatCount = new BaseChatDB().getSingleTypeBasechatCount(type, 100);
			if(bc.unReadNum != baseChatCount){
				new BaseChatDB().updateUnreadnum(bc.id, baseChatCount);
				bc.unReadNum = baseChatCount;
			}
			new BaseChatDB().updateUnreadnum(bc.id, 0);
			bc.unReadNum = 0;
		}
	}
	
	/**
	 * Paging is enabled only when the screen is not searching, not editing, and isShowPullView
	 * says more rows may exist.
	 */
	private void setReLoadFuction(){
		if(model.getIsSearch() || isEdit){
			chatLv.setPullLoadEnable(false);
		}else{
			if(!isShowPullView){
				chatLv.setPullLoadEnable(false);
			}else{
				chatLv.setPullLoadEnable(true);
			}
		}
	}
	
	/**
	 * An empty list shows the "no chats" placeholder, or the "no match" placeholder during a
	 * search, and forces edit mode off. A non-empty list shows the list and reapplies the current
	 * edit state.
	 */
	private void refreshAdapter(boolean isNotifyChange){
		adapter.refreshAdatper(isNotifyChange);
		if(adapter.getCount()<1){
			if(!model.getIsSearch()){
				searchNoItemLayout.setVisibility(View.GONE);
				chatNoItemLayout.setVisibility(View.VISIBLE);
				chatLv.setVisibility(View.GONE);
			}else{
				searchNoItemLayout.setVisibility(View.VISIBLE);
				chatNoItemLayout.setVisibility(View.GONE);
				chatLv.setVisibility(View.GONE);
			}
			setEditState(false);
		}else{
			chatLv.setVisibility(View.VISIBLE);
			chatNoItemLayout.setVisibility(View.GONE);
			searchNoItemLayout.setVisibility(View.GONE);
			chatLv.setVisibility(View.VISIBLE);
			editBtn.setVisibility(View.VISIBLE);
			// Reapplies the current mode so the button visibility set just above matches edit
			// mode.
			setEditState(isEdit);
		}
		setReLoadFuction();
	}
	
	
	/**
	 * 弹出确认对话框
	 */
	private ZzyDialog dialog;
	/**
	 * Created once; its text is chosen by type on first use, which is fine because type does not
	 * change after onCreate.
	 */
	public void showAlertDialog(){
		if(dialog == null){
			dialog  = new ZzyDialog(MsgManagerChatActivity.this);
			if(type == 1){
				dialog.setContentText(R.string.delete_single_chat);
			}else if(type == 2){
				dialog.setContentText(R.string.delete_muli_chat);
			}else if(type == 5){
				dialog.setContentText(R.string.delete_group_chat);
			}else if(type == 3){
				dialog.setContentText(R.string.delete_broadcast_chat);
			}else if(type == 18){
				dialog.setContentText(R.string.delete_affiche_chat);
			}else{
				dialog.setContentText(R.string.delete_system_chat);
			}
			dialog.setConfirmText(R.string.delete);
			dialog.setConfirmBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					setEditState(false);
					// The ids are read from the adapter's check state before deleteCheckItems
					// removes those rows.
					model.deleteBaseChatList(adapter.getCheckIds());
					adapter.deleteCheckItems();
					refreshAdapter(true);
					// If the deletion emptied the list and more pages may exist, the next page is
					// fetched in the background so the screen does not stay blank.
					if(isShowPullView && !model.getIsSearch() && adapter.getCount()<1){
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								isShowPullView = model.loadMoreData(type, model.getLastUpdateTime(), LOAD_MORE_DATA_LIMIT_COUNT);
							}
						}).start();
					}
				}
			});
		}
		dialog.show();
	}

	/**
	 * 搜索界面控件事件监听类
	 */
	private class OnViewTouchListener implements View.OnTouchListener{
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(searchEt.getText().length() < 1){
				popView.setVisibility(View.GONE);
				searchEt.clearFocus();
			}
			try {
				inputMethod.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns false for the list so it still gets the touch and can scroll; touches on the
			// other views are consumed.
			if(v.getId() == R.id.manager_chat_list){
				return false;
			}else if(v.getId() == R.id.chatSearchEt){
				if(searchEt.getText().toString().trim().length() < 1){
					popView.setVisibility(View.VISIBLE);
				}
			}
			return true;
		}

	}
	/**
	 * 输入框获取焦点事件
	 */
	private class OnEtFocusChangeListener implements View.OnFocusChangeListener{
		public OnEtFocusChangeListener(){
			inputMethod = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				setEditState(false);
				// The button reads Cancel while the box is empty and Search once it holds text.
				if(searchEt.getText().toString().trim().length()<1){
					popView.setVisibility(View.VISIBLE);
					cancelSearchBtn.setText(R.string.cancel);
				}else{
					cancelSearchBtn.setText(R.string.search);
				}
				cancelSearchBtn.setVisibility(View.VISIBLE);
			}else{
				cancelSearchBtn.setVisibility(View.GONE);
				popView.setVisibility(View.GONE);
				try {
					inputMethod.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
				} catch (Exception e) {
					e.printStackTrace();
				}
				refreshAdapter(true);
			}
		}
		
	}
	
	/**
	 * 搜索输入框文字变化监听内部类
	 */
	private class SearchTextWatcher implements TextWatcher{

		public SearchTextWatcher(){
		}
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// With text present, the Search label and the overlay are shown and Edit is hidden.
			// When the text becomes empty, the search is cancelled and the model's full list is
			// put back into the adapter.
			key = s.toString().trim();
			if(key.length()>0){
				deleteContentIv.setVisibility(View.VISIBLE);
				cancelSearchBtn.setText(R.string.search);
				editBtn.setVisibility(View.GONE);
				popView.setVisibility(View.VISIBLE);
			}else{
				model.cancelSearch();
				popView.setVisibility(View.VISIBLE);
				adapter.setItemList(model.getDataList());
				refreshAdapter(true);
				deleteContentIv.setVisibility(View.GONE);
				cancelSearchBtn.setText(R.string.cancel);
			}
		}
		
	}
	
	public String getKey(){
		return key;
	}
	
	public boolean getIsSearchState(){
		return model.getIsSearch();
	}
	
	/**
	 * In edit mode, Back only leaves edit mode and clears the checks; otherwise the activity
	 * closes as usual.
	 */
	@Override
	public void onBackPressed(){
		if(isEdit){
			setEditState(false);
			adapter.clearCheckState();
			adapter.notifyDataSetChanged();
		}else{
			super.onBackPressed();
		}
	}
	
	/**
	 * Marks the first load as running, which blocks onResume refreshes. The dialog is built once
	 * and cannot be dismissed by the user.
	 */
	public void showDialog(){
		isFirstIn = true;
		if(loadDialog == null){
			loadDialog = new Dialog(this, R.style.myDialogTheme);
			View popView = getLayoutInflater().inflate(R.layout.menu_refresh_popwin, null);
			TextView textTv = (TextView)popView.findViewById(R.id.menuRefreshMesTv);
			textTv.setText(R.string.chat_is_loading);
			loadDialog.setContentView(popView);
			loadDialog.setCancelable(false);
		}
		loadDialog.show();
	}
	
	/**
	 * Clears isFirstIn so later onResume calls refresh the list again.
	 */
	public void hideDialog(){
		isFirstIn = false;
		if(loadDialog != null && loadDialog.isShowing()){
			loadDialog.cancel();
		}
	}
	

	/**
	 * A separate dialog with the same layout and text, shown while a search thread runs.
	 */
	public void showSearchDialog(){
		if(searchDialog == null){
			searchDialog = new Dialog(this, R.style.myDialogTheme);
			View popView = getLayoutInflater().inflate(R.layout.menu_refresh_popwin, null);
			TextView textTv = (TextView)popView.findViewById(R.id.menuRefreshMesTv);
			textTv.setText(R.string.chat_is_loading);
			searchDialog.setContentView(popView);
			searchDialog.setCancelable(false);
		}
		searchDialog.show();
	}
	
	public void hideSearchDialog(){
		if(searchDialog!=null && searchDialog.isShowing()){
			searchDialog.cancel();
		}
	}
	
	/**
	 * Unregisters the model's notices before releasing the shared cache list that
	 * LOAD_MORE_DATA_OVER reads from.
	 */
	@Override
	protected void onDestroy(){
		model.removeINotice();
		ChatManagerCache.getInstance().releaseChatList();
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		
	}

	/**
	 * Requests up to 25 older rows before the model's last update time on a worker thread and
	 * stores whether more may remain. The rows reach the list when LOAD_MORE_DATA_OVER is handled.
	 */
	@Override
	public void onLoadMore() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				isShowPullView = model.loadMoreData(type, model.getLastUpdateTime(), LOAD_MORE_DATA_LIMIT_COUNT);
			}
		}).start();
	}

	public void deleteManagerChat(List<ConversationItem> items){
		// The given conversations' history goes the way of the checked rows in showAlertDialog:
		// out of the model (cache and database) and out of the list.
		List<Long> ids = new ArrayList<Long>();
		for(ConversationItem item : items){
			ids.add(item.getId());
		}
		model.deleteBaseChatList(ids);
		// Removes each row by id, whether or not it is checked.
		for(long id : ids){
			adapter.deleteCheckItemById(id);
		}
		// If every row is gone, this shows the empty placeholder and leaves edit mode.
		refreshAdapter(true);
	}
	
	/**
	 * handler处理类
	 */
	private class ManagerChatHandler extends Handler{

		public ManagerChatHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Applies the rows prepared by the search thread, then closes the search dialog.
			case SEARCH_DATA_OVER:
				adapter.setSearchList(searchIcList);
				hideSearchDialog();
				refreshAdapter(true);
				break;
			case LOAD_MORE_DATA_OVER:
				// Appends the page that loadMoreData put in ChatManagerCache, then stops the
				// footer's loading state.
				adapter.addItems(ChatManagerCache.getInstance().getAddChatList());
				refreshAdapter(true);
				chatLv.stopLoadMore();
				break;
			// A first load with fewer than 100 rows is taken to be complete. For example, 60 rows
			// turns paging off, while 100 or more turns it on.
			case HIDE_LOAD_DIALOG:
				hideDialog();
				if(model.getDataList().size() < 100){
					isShowPullView = false;
					chatLv.setPullLoadEnable(false);
				}else{
					isShowPullView = true;
					chatLv.setPullLoadEnable(true);
				}
				setEditState(false);
				// Reloads the model's list before passing it to the adapter, so the adapter gets
				// the freshly loaded data.
				model.refreshDataList();
				if(!isEdit){
					adapter.setItemList(model.getDataList());
				}
				refreshAdapter(true);
				titleTv.setFocusable(true);
				titleTv.setFocusableInTouchMode(true);
				break;
			// A new chat record arrives as a BaseChat and is added only when its type matches this
			// screen. The model and the adapter each get their own item built from it.
			case 301:
				if(((BaseChat)msg.obj).type == type){
					model.addItem(ChatManagerItemFactory.createBaseChatManagerItem((BaseChat)msg.obj));
					adapter.addItem(ChatManagerItemFactory.createBaseChatManagerItem((BaseChat)msg.obj));
					refreshAdapter(true);
				}
				break;
			// Notices are added without a type check.
			case GlobalConstant.AFFICHE_NOTICE_ADD:
				model.addItem(ChatManagerItemFactory.createAfficheChatManagerItem((Affiche)msg.obj));
				adapter.addItem(ChatManagerItemFactory.createAfficheChatManagerItem((Affiche)msg.obj));
				refreshAdapter(true);
				break;
			case DEL_RECORD_CLEAR_CHAT:
				if(((BaseChat)msg.obj).type == type){ 
					model.removeItems(((BaseChat)msg.obj).id);
					adapter.deleteCheckItemById(((BaseChat)msg.obj).id);
					refreshAdapter(true);
				}
				break;
			// Here msg.obj is the notice's id as a Long, not a BaseChat.
			case GlobalConstant.AFFICHE_NOTICE_DEL:
				model.removeItems((Long)msg.obj);
				adapter.deleteCheckItemById((Long)msg.obj);
				refreshAdapter(true);
				break;
			// Shows the loading dialog and reloads on the main thread itself, unlike the first
			// load, which runs on a worker thread.
			case REFRESH_ALL_DATA:
				showDialog();
				model.reloadData();
				break;
			default:
				break;
			}
		}
	}

}
