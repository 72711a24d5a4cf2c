/*
 * Shows the OA message list with edit-and-delete, keyword search and paged loading. Loading,
 * searching and load-more run on background threads. The model holds the main-looper handler, and
 * search results are posted to it as well, so each what-code is handled on the main thread by
 * filling the adapter. refreshAdapter then switches between the list, the no-message layout and
 * the no-search-result layout, and calls setEditState and setReLoadFuction to set buttons and
 * pull-to-load. These steps share the fields isEdit, isShowPullView, key and searchDataList, plus
 * the model's search flag. initViews must run before initComponents. The listener registered in
 * doOnCreate is removed in onDestroy.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Dialog;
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
import com.ixvitro.bossmailQNew.activity.chatManager.CheckableOAMessage;
import com.ixvitro.bossmailQNew.activity.chatManager.OAMsgManagerAdapter;
import com.ixvitro.bossmailQNew.activity.chatManager.OAMsgManagerModel;
import com.ixvitro.bossmailQNew.activity.iupdate.IOAReceiveListener;
import com.ixvitro.bossmailQNew.custom.ZzyDialog;
import com.ixvitro.bossmailQNew.custom.listview.FooterXListView;
import com.ixvitro.bossmailQNew.custom.listview.XListView;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.OAMsgCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.OAMessage;
import com.ixvitro.bossmailQNew.database.BaseChatDB;
import com.ixvitro.bossmailQNew.manage.OAStateListenerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * OA 消息界面（ 包括已读 ）
 */
public class OAMsgManagerActivity extends CoreActivity implements XListView.IXListViewListener, IOAReceiveListener {

	public static final String TAG = "OAMsgManagerActivity";
	/** 删除成功，提示清空相关OA聊天内容 */
	public static final int DEL_RECORD_CLEAR_CHAT = 10;
	/** 加载更多的消息 */
	public static final int LOAD_MORE_DATA = 1;
	/** 加载更多的消息结束 */
	public static final int LOAD_MORE_DATA_OVER = 2;
	/** 隐藏加载框 */
	public static final int HIDE_LOAD_DIALOG = 3;
	/** 搜索消息结束 */
	public static final int SEARCH_DATA_OVER = 4;
	/** 接收到新消息 */
	public static final int NEW_MSG = 5;
	
	/** 删除后列表为空时，重新加载的数据条数 */
	public static final int LOAD_MORE_DATA_LIMIT_COUNT = 25;
	
	/** 消息管理的Adapter */
	private OAMsgManagerAdapter adapter;
	/** 标识当前消息管理 是 编辑 还是 未编辑 */
	private boolean isEdit = false;
	/** 编辑按钮 */
	private Button editBtn;
	/** 取消按钮 */
	private Button cancelBtn;
	/** 删除按钮 */
	private Button deleteBtn;
	/** 返回按钮 */
	private Button backBtn;
	/** 标题 */
	private TextView titleTv;
	/** OA数据Model */
	private OAMsgManagerModel model;
	/** 全局Handler */
	private Handler handler;
	
	/** 确认删除对话框 */
	private ZzyDialog dialog;
	/** 消息列表 */
	private FooterXListView chatLv;
	/** 标识是否第一次加载数据 */
	private boolean isFirstIn = false;
	/** 加载数据对话框 */
	private Dialog loadDialog;
	
	/** 无OA消息时显示的文字 */
	private TextView chatNoItemTv;
	/** 无OA消息时显示的图片 */
	private ImageView chatNoItemIv;
	/** 无聊天记录时，显示的界面的LinearLayout */
	private LinearLayout chatNoItemLayout;
	/** 搜索无结果时，显示的界面的LinearLayout */
	private LinearLayout searchNoItemLayout;
	/** 搜索布局 */
	private RelativeLayout searchLayout;
	/** 搜索框 */
	private EditText searchEt;
	/** 透明View ，该view显示的时候，可以直接取消搜索 */
	private View popView;
	/** 内容栏下的透明背景 */
	private View searchPopView;
	/** 删除搜索内容按钮 */
	private ImageView deleteContentIv;
	/** 取消搜索按钮 */
	private Button cancelSearchBtn;
	/** 标题布局 */
	private RelativeLayout titleLayout;
	/** 标识是否显示 正在加载更多的  进度条，如果需要显示，则显示后面的数据，反之，则不显示 */
	private boolean isShowPullView = false;

	/** 正在搜索的关键字 */
	private String key = "";
	/** 搜索消息结果集合 */
	private List<CheckableOAMessage> searchDataList;
	/** 正在搜索中的Dialog */
	private Dialog searchDialog;
	/** 输入法的管理者 */
	private InputMethodManager inputMethod;
	
	/**
	 * Activity初始化视图、组件及数据集合
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// The layout must be set before initViews, because every findViewById lookup there reads
		// from it.
		this.setContentView(R.layout.msg_manager_chat_activity);

		// Must precede initComponents, which calls titleTv.setFocusable and chatLv.setAdapter on
		// the views found here.
		initViews();

		this.initComponents();

		// While registered, receiveNewMsg forwards each incoming OA message to the handler;
		// onDestroy removes the registration.
		OAStateListenerManager.addListener(this);
	}

	/**
	 * Activity停止时，清空OA未读数，并更新OA聊天列表的数据
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// Local type 17 selects the OA entry in the chat-list cache; the number is passed as
		// given.
		BaseChat baseChat = BaseChatCache.getBasechatByLocalType((short) 17);

		// Leaving the screen counts every OA message as read, so the count is zeroed in memory and
		// then written to the database by the entry's id.
		baseChat.unReadNum = 0;

		new BaseChatDB().updateUnreadnum(baseChat.id, baseChat.unReadNum);

		// State is re-read from the database rather than taken from the cached object; only state
		// 0 puts the entry back into the cache and notifies OA listeners.
		baseChat.state = new BaseChatDB().getOABaseChatState();
		System.out.println(" basechat state  = " + baseChat.state);
		if (baseChat.state == (short) 0) {
			BaseChatCache.addToCacheBaseChat(baseChat);

			BaseChatCache.notifyOAMsg(baseChat, null, true);
		}

		// The main-screen notifier may not be set, hence the null check before asking it to
		// update.
		if (BaseChatCache.iMainNotice != null) {
			BaseChatCache.iMainNotice.update(true);
		}

	}
	
    /**
     * 当Activity destroy之后，删除OA更新监听器
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this the listener manager no longer calls receiveNewMsg on this destroyed
        // activity.
        OAStateListenerManager.removeListener(this);
    }
    
    /**
     * 设置删除按钮的可用状态
     * @param isEnabled
     */
    public void setDeleteButtonEnable(boolean isEnabled) {
    	// Only toggles enabled state; visibility of the delete button is decided by setEditState.
    	this.deleteBtn.setEnabled(isEnabled);
    }

	/**
	 * Activity可见时，刷新完OA消息列表的数据，再显示 （第一次除外）
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// isFirstIn is true from showDialog until hideDialog, so a resume during the initial load
		// skips this and waits for HIDE_LOAD_DIALOG. During a search the adapter holds results, so
		// it is not replaced.
		if (isFirstIn == false && model.getIsSearch() == false){
			model.refreshDataList();
			this.refreshAdapter(true);

			// With text in the search box, focus returns to it with the cursor at the end;
			// otherwise the title takes focus so the search box does not grab it.
			if (this.searchEt.getText().toString().trim().length() > 0) {
				this.searchEt.requestFocus();
				this.searchEt.setSelection(this.searchEt.getText().length());
			} else {
				this.titleTv.setFocusable(true);
				this.titleTv.setFocusableInTouchMode(true);
			}
		}
	}


    public void showAlertDialog(){
        // The dialog is built once and reused; its confirm listener reads adapter and model at
        // click time, so it always acts on the current selection.
        if(this.dialog == null) {
            this.dialog = new ZzyDialog(this);
            dialog.setContentText(GlobalData.appContext.getString(R.string.sure_delete_oa_msg));
            this.dialog.setConfirmText(R.string.delete);
            this.dialog.setConfirmBtnListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Edit mode is left first so buttons and search controls are restored. The
                    // model deletes by the checked ids, the adapter drops the same rows, and
                    // refreshAdapter shows the empty layout if none remain.
                    setEditState(false);
                    model.deleteOAMessageList(adapter.getCheckIds());
                    adapter.deleteCheckItems();
                    refreshAdapter(true);
                    // If every visible row was deleted but more pages exist and no search is
                    // active, a background load asks for up to LOAD_MORE_DATA_LIMIT_COUNT (25)
                    // rows older than the last update time. Its return value replaces
                    // isShowPullView.
                    if(isShowPullView && !model.getIsSearch() && adapter.getCount() < 1 ) {
                    	new Thread(new Runnable() {
							
							@Override
							public void run() {
								isShowPullView = model.loadMoreData(model.getLastUpdateTime(), LOAD_MORE_DATA_LIMIT_COUNT);
							}
						}).start();
                    }
                }
            });
        }
        this.dialog.show();
    }


	/**
	 * 显示正在搜索对话框
	 */
	public void showSearchDialog() {
		// Created lazily with the same layout and text as the load dialog. It is non-cancelable so
		// it stays up while the search thread runs, until SEARCH_DATA_OVER hides it.
		if (this.searchDialog == null) {
			this.searchDialog = new Dialog(this, R.style.myDialogTheme);
			View view = this.getLayoutInflater().inflate(R.layout.menu_refresh_popwin, null);
			TextView tv = (TextView) view.findViewById(R.id.menuRefreshMesTv);
			tv.setText(R.string.chat_is_loading);
			this.searchDialog.setContentView(view);
			this.searchDialog.setCancelable(false);
		}
		this.searchDialog.show();
	}
	
	/**
	 * 获取是否处于搜索的状态
	 * @return true/false
	 */
	public boolean getIsSearchState() {
		return this.model.getIsSearch();
	}

	/**
	 * 显示数据加载结果框
	 */
	public void showDialog() {
		// Set before showing so a resume during the initial load does not refresh the list;
		// hideDialog clears it again.
		isFirstIn = true;
		if (loadDialog == null) {
			loadDialog = new Dialog(this, R.style.myDialogTheme);
			View view = this.getLayoutInflater().inflate(R.layout.menu_refresh_popwin, null);
			TextView tv = (TextView) view.findViewById(R.id.menuRefreshMesTv);
			tv.setText(R.string.chat_is_loading);
			loadDialog.setContentView(view);
			loadDialog.setCancelable(false);
		}
		loadDialog.show();
	}

	/**
	 * Activity初始化组件
	 */
	private void initComponents() {
		// Bound to the main looper so messages posted from background threads run their UI work on
		// the main thread; the model receives this handler to post its results.
		this.handler = new ManagerChatHandler(this.getMainLooper());
		this.model = new OAMsgManagerModel(this.handler, this);
		titleTv.setFocusable(true);
		titleTv.setFocusableInTouchMode(true);
		// Shown before the load thread starts; the HIDE_LOAD_DIALOG handling closes it.
		this.showDialog();

		adapter = new OAMsgManagerAdapter(this);
		chatLv.setAdapter(adapter);
		// reloadData runs off the main thread. The adapter is attached first so the handler can
		// fill it when loading ends.
		new Thread(new Runnable() {
			@Override
			public void run() {
				model.reloadData();
			}
		}).start();

	}

	/**
	 * Activity 初始化皮肤
	 */
	private void initSkin() {
		// The title bar background comes from the current skin; this runs at the end of initViews,
		// after titleLayout has been found.
		this.titleLayout.setBackgroundResource(this.skinManager.getiSkin().getTitleBarBg());
	}

	/**
	 * 初始化Activity的控件
	 */
	private void initViews() {
		this.backBtn = (Button) this.findViewById(R.id.manager_titlebar_backBtn);
		this.cancelBtn = (Button) this.findViewById(R.id.manager_titlebar_cancelBtn);
		this.editBtn = (Button) this.findViewById(R.id.manager_edit);
		this.deleteBtn = (Button) this.findViewById(R.id.manager_delete);
		this.titleTv = (TextView) this.findViewById(R.id.manager_titlebar_titleTv);
		this.chatLv = (FooterXListView) this.findViewById(R.id.manager_chat_list);
		this.chatNoItemTv = (TextView) this.findViewById(R.id.chatNoItemTv);
		this.chatNoItemIv = (ImageView) this.findViewById(R.id.no_chat_image);
		this.chatNoItemLayout = (LinearLayout) this.findViewById(R.id.no_chat_display);
		this.searchNoItemLayout = (LinearLayout) this.findViewById(R.id.search_no_match);
		this.searchLayout = (RelativeLayout) this.findViewById(R.id.chat_str_search_menu);
		this.searchEt = (EditText) this.findViewById(R.id.chatSearchEt);
		this.popView = this.findViewById(R.id.chatPopView);
		this.searchPopView = this.findViewById(R.id.searchPopView);
		this.deleteContentIv = (ImageView) this.findViewById(R.id.chatDeleteContentIv);
		this.cancelSearchBtn = (Button) this.findViewById(R.id.searchCancelBtn);
		this.titleLayout = (RelativeLayout) this.findViewById(R.id.titleLayout);
		this.titleTv.setText(GlobalData.appContext.getString(R.string.oa_msg));
		this.chatNoItemTv.setText(GlobalData.appContext.getString(R.string.no_oa_msg));
		this.chatNoItemIv.setBackgroundResource(R.drawable.no_oa);
		// All buttons share one listener, which dispatches on the view id in btnClickListener.
		this.backBtn.setOnClickListener(this.btnClickListener);
		this.cancelBtn.setOnClickListener(this.btnClickListener);
		this.editBtn.setOnClickListener(this.btnClickListener);
		this.deleteBtn.setOnClickListener(this.btnClickListener);
		this.deleteContentIv.setOnClickListener(this.btnClickListener);
		this.cancelSearchBtn.setOnClickListener(this.btnClickListener);

		// One touch listener serves the root layout, the transparent overlay and the list, and
		// dismisses the search focus and keyboard on any touch.
		OnViewTouchListener onViewTouchListener = new OnViewTouchListener();
		RelativeLayout rootLayout = (RelativeLayout) this.findViewById(R.id.msg_manager_act_layout);
		rootLayout.setOnTouchListener(onViewTouchListener);
		this.chatLv.setXListViewListener(this);
		this.popView.setOnTouchListener(onViewTouchListener);
		this.chatLv.setOnTouchListener(onViewTouchListener);

		this.searchEt.setOnFocusChangeListener(new OnEtFocusChangeListener());
		this.searchEt.addTextChangedListener(new SearchTextWatcher());

		// The search bar is kept visible at all times, including while editing, when its controls
		// are only disabled.
		this.searchLayout.setVisibility(View.VISIBLE);
		// 初始化皮肤
		this.initSkin();
	}

	/**
	 * 设置当前的编辑状态，通常用于 编辑 与 取消 之间的切换 <br>
	 * 1.修改Adapter中的编辑状态 <br>
	 * 2.根据条件再动态修改界面的显示样式 <br>
	 * 
	 * @param isEdit
	 */
	public void setEditState(boolean isEdit) {
		// Stored first so that refreshAdapter and setReLoadFuction, which read this field, see the
		// new value.
		this.isEdit = isEdit;
		this.adapter.setEdit(isEdit);
		if (this.isEdit) {
			this.editBtn.setVisibility(View.GONE);
			this.backBtn.setVisibility(View.GONE);
			this.cancelBtn.setVisibility(View.VISIBLE);
			this.deleteBtn.setVisibility(View.VISIBLE);
			this.popView.setVisibility(View.GONE);
			// Delete is enabled only with at least one checked row, e.g. 0 checked gives disabled
			// and 2 checked gives enabled.
			this.deleteBtn.setEnabled(this.adapter.getCheckedItemCount() <= 0 ? false : true);
			// While editing, the search box, clear and cancel buttons are disabled and
			// searchPopView covers the content, so a search cannot change the list under the
			// checked rows. Pull-to-load is also turned off.
			this.searchEt.setEnabled(false);
			this.searchPopView.setVisibility(View.VISIBLE);
			this.deleteContentIv.setEnabled(false);
			this.cancelSearchBtn.setEnabled(false);
			this.chatLv.setPullLoadEnable(false);
			// getCurrentFocus returns null when no view has focus; the catch absorbs the resulting
			// exception so the keyboard hide simply does nothing.
			try {
				this.inputMethod.hideSoftInputFromWindow(
						this.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// The edit button is offered only when there are rows to select.
			if (adapter.getCount() > 0) {
				this.editBtn.setVisibility(View.VISIBLE);
			} else {
				this.editBtn.setVisibility(View.GONE);
			}

			this.backBtn.setVisibility(View.VISIBLE);
			this.deleteBtn.setVisibility(View.GONE);
			this.cancelBtn.setVisibility(View.GONE);
			this.searchPopView.setVisibility(View.GONE);
			this.searchEt.setEnabled(true);
			this.deleteContentIv.setEnabled(true);
			this.cancelSearchBtn.setEnabled(true);
			// Pull-to-load is re-evaluated on leaving edit mode, since it was forced off on entry.
			setReLoadFuction();
		}
	}

	/**
	 * 隐藏加载数据结果框
	 */
	public void hideDialog() {
		// Clearing the flag lets later onResume calls refresh the list.
		this.isFirstIn = false;
		if (this.loadDialog != null && this.loadDialog.isShowing()) {
			this.loadDialog.cancel();
		}
	}

	/**
	 * 隐藏搜索结果框
	 */
	public void hideSearchDialog() {
		if (this.searchDialog != null && this.searchDialog.isShowing()) {
			this.searchDialog.cancel();
		}
	}
	
	/**
	 * 重置加载更多的功能，如果<br>
	 * <b>isShowPullView为false，则为没有更多OA消息，不允许正在加载更多；</b><br>
	 * <b>isShowPullView为true，则允许下拉加载更多；</b><br>
	 */
	private void setReLoadFuction() {
		// A search or edit mode always disables pull-to-load. Otherwise isShowPullView decides,
		// e.g. not searching, not editing and isShowPullView true gives enabled.
		if (this.model.getIsSearch() || this.isEdit) {
			this.chatLv.setPullLoadEnable(false);
		} else {
			if (isShowPullView == false) {
				this.chatLv.setPullLoadEnable(false);
			} else {
				this.chatLv.setPullLoadEnable(true);
			}
		}
	}

	/**
	 * 刷新Adapter数据，并根据数据条数切换列表与无结果界面的显示
	 * @param isSetSource 传给Adapter刷新的参数
	 */
	private void refreshAdapter(boolean isSetSource) {
		// The adapter is refreshed first so getCount below reflects the new data.
		this.adapter.refreshAdatper(isSetSource);
		// With no rows, the no-search-result layout is shown while searching and the no-message
		// layout otherwise. Edit mode is forced off because nothing can be selected.
		if (this.adapter.getCount() < 1) {
			if (!this.model.getIsSearch()) {
				this.searchNoItemLayout.setVisibility(View.GONE);
				this.chatNoItemLayout.setVisibility(View.VISIBLE);
				this.chatLv.setVisibility(View.GONE);
			} else {
				this.searchNoItemLayout.setVisibility(View.VISIBLE);
				this.chatNoItemLayout.setVisibility(View.GONE);
				this.chatLv.setVisibility(View.GONE);
			}
			this.setEditState(false);
		} else {
			this.chatLv.setVisibility(View.VISIBLE);
			this.chatNoItemLayout.setVisibility(View.GONE);
			this.searchNoItemLayout.setVisibility(View.GONE);
			this.chatLv.setVisibility(View.VISIBLE);
			this.editBtn.setVisibility(View.VISIBLE);
			// With rows present, the current edit state is reapplied so buttons match the
			// refreshed list; setReLoadFuction then runs for both branches.
			this.setEditState(this.isEdit);
		}

		this.setReLoadFuction();
	}

	private class OnViewTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// With empty search text, a touch elsewhere hides the overlay and clears focus, which
			// triggers the lost-focus branch of OnEtFocusChangeListener.
			if (searchEt.getText().length() < 1) {
				popView.setVisibility(View.GONE);
				searchEt.clearFocus();
			}

			try {
				inputMethod.hideSoftInputFromWindow(
						OAMsgManagerActivity.this.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Returning false for the list lets its own scrolling and item clicks proceed; other
			// views consume the touch.
			if (view.getId() == R.id.manager_chat_list) {
				return false;
			}

			if (view.getId() == R.id.chatSearchEt) {
				if (searchEt.getText().toString().trim().length() < 1) {
					popView.setVisibility(View.VISIBLE);
				}
			}

			return true;
		}
	}

	/**
	 * Activity点击事件监听器
	 */
	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		/**
		 * @param view 事件源
		 */
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.manager_titlebar_backBtn:
				finish();
				break;
			case R.id.manager_edit:
				// The adapter is notified so rows redraw in edit mode.
				setEditState(true);
				adapter.notifyDataSetChanged();
				break;
			case R.id.manager_delete:
				OAMsgManagerActivity.this.showAlertDialog();
				break;
			case R.id.manager_titlebar_cancelBtn:
				// 执行取消操作时，首先需要修改编辑状态，再修改相应的Adapter适配器中的编辑状态，最后在刷新
				setEditState(false);
				// Cancel clears all checks so re-entering edit mode starts with none selected.
				adapter.clearCheckState();
				adapter.notifyDataSetChanged();
				break;
			case R.id.chatDeleteContentIv:
				// Clearing the text fires SearchTextWatcher with an empty string, which cancels
				// the search and restores the full list.
				searchEt.setText("");
				key = "";
				searchNoItemLayout.setVisibility(View.GONE);
				break;
			case R.id.searchCancelBtn:
				// The button doubles as cancel and search. With an empty key it drops focus and
				// hides the keyboard; with a key it runs the search.
				if (key.length() < 1) {
					searchEt.setText("");
					key = "";
					searchNoItemLayout.setVisibility(View.GONE);
					titleTv.setFocusable(true);
					titleTv.setFocusableInTouchMode(true);
					searchEt.clearFocus();
					try{
						inputMethod.hideSoftInputFromWindow(OAMsgManagerActivity.this.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}catch(Exception e) {
						e.printStackTrace();
					}
				} else {
					OAMsgManagerActivity.this.showSearchDialog();
					popView.setVisibility(View.GONE);
					editBtn.setVisibility(View.VISIBLE);
					// The search runs in the background and stores results in searchDataList
					// before sending SEARCH_DATA_OVER, whose handling hands them to the adapter on
					// the main thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							model.search(key);
							searchDataList = new ArrayList<CheckableOAMessage>();
							searchDataList = adapter.setSearchItemList(model.getDataList());
							handler.sendEmptyMessage(SEARCH_DATA_OVER);
						}
					}).start();
				}
				break;
			case R.id.chatSearchEt:
				// The first tap on the search box shows the cancel button and the overlay; later
				// taps change nothing.
				if (cancelSearchBtn.getVisibility() == View.GONE) {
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
	 * 消息编辑 Handler
	 */
	private class ManagerChatHandler extends Handler {

		public ManagerChatHandler(Looper looper) {
			super(looper);
		}

		/**
		 * @param msg
		 *            消息，通常 不为NULL
		 */
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			OAMessage oaMsg;
			// The what-codes are the constants declared on the activity, posted by background work
			// and by receiveNewMsg.
			switch (msg.what) {
			case LOAD_MORE_DATA:
				
				break;
				
			case LOAD_MORE_DATA_OVER:
				
				// OAMsgCache supplies the rows added by the last load-more; stopLoadMore ends the
				// footer's loading state.
				adapter.addItems(OAMsgCache.getInstance().getAddOAMsg());
				refreshAdapter(true);
				chatLv.stopLoadMore();
				break;
			case HIDE_LOAD_DIALOG:
				
				hideDialog();
				
				// Fewer than 100 rows after the initial load is treated as no further page, so
				// pull-to-load stays off. At 100 or more isShowPullView is set, e.g. 42 rows gives
				// off and 100 gives on.
				if (model.getDataList().size() < 100) {
					chatLv.setPullLoadEnable(false);
				} else {
					isShowPullView = true;
					chatLv.setPullLoadEnable(true);
				}
				
				setEditState(false);
				// The model list is refreshed and then copied into the adapter before the layout
				// is switched.
				model.refreshDataList();
				if (!isEdit) {
					adapter.setItemList(model.getDataList());
				}
				refreshAdapter(true);
				titleTv.setFocusable(true);
				titleTv.setFocusableInTouchMode(true);
				break;
			case SEARCH_DATA_OVER:
				// searchDataList was assigned by the search thread before it sent this message, so
				// it holds the latest results here.
				adapter.setSearchList(searchDataList);
				hideSearchDialog();
				refreshAdapter(true);
				break;
			case NEW_MSG:
				oaMsg = (OAMessage) msg.obj;
				System.out.println("OA消息管理收到新消息");
				System.out.println("isSearch:"+model.getIsSearch());
				// A new message is added to the cache and the model even during a search, but
				// reaches the adapter only outside a search; ending the search reloads the list
				// from the model.
				OAMsgCache.getInstance().addItem(oaMsg);
				model.refreshDataList();
				if (!model.getIsSearch()) {
					adapter.addItem(oaMsg);
					refreshAdapter(true);
				}
				break;
			case DEL_RECORD_CLEAR_CHAT:
				break;
			}
		}
	}

	/**
	 * 搜索框TextWatcher
	 */
	private class SearchTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable e) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		/**
		 * 搜索框输入框中文字
		 * 
		 * @param s
		 *            文本内容
		 * @param start
		 * @param before
		 * @param count
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Trimmed, so text of only spaces counts as empty and ends the search.
			key = s.toString().trim();
			if (key.length() > 0) {
				deleteContentIv.setVisibility(View.VISIBLE);
				cancelSearchBtn.setText(R.string.search);
				editBtn.setVisibility(View.GONE);
				popView.setVisibility(View.VISIBLE);
			} else {
				// Emptying the text ends the search: the model's search state is cleared, the full
				// list is restored and the button label returns to cancel.
				model.cancelSearch();
				popView.setVisibility(View.VISIBLE);
				adapter.setItemList(model.getDataList());
				refreshAdapter(true);
				deleteContentIv.setVisibility(View.GONE);
				cancelSearchBtn.setText(R.string.cancel);
			}
		}
	}

	/**
	 * 搜索框 EditText焦点改变 监听器
	 */
	private class OnEtFocusChangeListener implements View.OnFocusChangeListener {

		public OnEtFocusChangeListener() {
			// inputMethod is assigned when this listener is constructed in initViews; every
			// keyboard-hide call in the activity uses this field.
			inputMethod = (InputMethodManager) OAMsgManagerActivity.this.getSystemService("input_method");
		}

		/**
		 * 监听搜索框焦点改变事件
		 * 
		 * @param view
		 *            无效
		 * @param hasFocus
		 *            焦点状态
		 */
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			// Gaining focus leaves edit mode. The button reads cancel for empty text and search
			// otherwise.
			if (hasFocus) {
				setEditState(false);
				if (searchEt.getText().toString().trim().length() < 1) {
					popView.setVisibility(View.VISIBLE);
					cancelSearchBtn.setText(R.string.cancel);
				} else {
					cancelSearchBtn.setText(R.string.search);
				}
				cancelSearchBtn.setVisibility(View.VISIBLE);
			} else {
				// Losing focus hides the cancel button, the overlay and the keyboard, then
				// refreshes so the list layout matches the current data.
				cancelSearchBtn.setVisibility(View.GONE);
				popView.setVisibility(View.GONE);
				try {
					inputMethod.hideSoftInputFromWindow(
							OAMsgManagerActivity.this.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}
				refreshAdapter(true);
			}
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Up to 100 rows older than the last update time are fetched off the main thread. The
		// return value becomes isShowPullView, which setReLoadFuction reads next time it decides
		// whether load-more stays on.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				isShowPullView = model.loadMoreData(model.getLastUpdateTime(), 100);
			}
		}).start();
	}

	@Override
	public void receiveNewMsg(OAMessage oaMsg) {
		// Goes through the handler so the adapter update in NEW_MSG runs on the main looper,
		// whichever thread calls this.
		handler.obtainMessage(NEW_MSG, oaMsg).sendToTarget();
	}

}
