/*
 * Shows one person's feed circle in a pull-down list. The person comes from the intent's personId
 * extra and defaults to the current account; only the account's own circle shows the publish
 * button. MyFeedListModel holds the list and is built with a main-looper LoadMoreHandler. Heavy
 * model calls run on short-lived threads, and each one then posts a message that updates the
 * adapter and pull-down view on the UI thread. Resending a failed feed first uploads its unsent
 * attachments and sends the feed once all are up, with resendFeed shared under resendLock.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.feed.FeedCirclePullDownView;
import com.ixvitro.bossmailQNew.activity.feed.MyFeedListAdapter;
import com.ixvitro.bossmailQNew.activity.feed.MyFeedListModel;
import com.ixvitro.bossmailQNew.activity.feed.callback.CreateFeedMessageCallback;
import com.ixvitro.bossmailQNew.activity.feed.item.FeedItem;
import com.ixvitro.bossmailQNew.activity.iupdate.IFeedFileUpdater;
import com.ixvitro.bossmailQNew.activity.iupdate.IPersonChange;
import com.ixvitro.bossmailQNew.activity.iupdate.feed.IFeedNotice;
import com.ixvitro.bossmailQNew.custom.ZzySingleDialog;
import com.ixvitro.bossmailQNew.custom.popwin.FeedCopyPopwin;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.FeedCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.ContactInfo;
import com.ixvitro.bossmailQNew.data.entity.Feed;
import com.ixvitro.bossmailQNew.data.entity.FeedAttach;
import com.ixvitro.bossmailQNew.data.entity.FeedComment;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.manage.AuthorityManager;
import com.ixvitro.bossmailQNew.manage.feed.FeedHandlerManager;
import com.ixvitro.bossmailQNew.socket.attach.AttachRecvManage;
import com.ixvitro.bossmailQNew.socket.attach.FeedAttachFileMsg;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

public class MyFeedListActivity extends CoreActivity implements IFeedFileUpdater,IFeedNotice,IPersonChange {
	
	private static final Logger logger = Logger.getLogger("");
	/**
	 * Page size for load-more. It is also the threshold that decides whether the footer is shown
	 * after the first load or after a refresh.
	 */
	public static final int LOAD_MORE_DATA_FEED_NUM = 15;//每次加载周总信息的数量
	/**
	 * Upper bound on list length. onMore trims its request so the list never asks past this size,
	 * and refreshView hides the footer once it is reached.
	 */
	public static final int MAX_DATA_FEED_NUM = 100;//周总信息最高可以刷新到的数量
	
	/**
	 * Public codes share LoadMoreHandler's switch with its private codes, so none of these values
	 * may collide with one another.
	 */
	public static final int FEED_ATTACH_REFRESH  = 20;
	public static final int INIT_DATA_OVER = 1;
	public static final int LOAD_MORE_OVER = 2;
	public static final int REFRESH_ONREFRESH = 30;
	public static final int REFRESH_ONMORE = 31;
	public static final int REFRESH_ADAPTER = 25;
	
	/**
	 * Set in doOnCreate and cleared in onDestroy, so it is non-null only while an instance is
	 * alive.
	 */
	public static MyFeedListActivity instance;
	
	private View mainView; //主布局
	private RelativeLayout titleLayout;
	private FeedCirclePullDownView pullDownView;
	private ListView dataLv;
	private TextView titleTv;
	private ImageButton sendNewBtn;
	private Button backBtn;
	public TextView testTextView;
	
	private FeedCopyPopwin copyPopwin;//复制微博内容用
	
	private MyFeedListModel model;
	
	private MyFeedListAdapter adapter;
	private LoadMoreHandler handler;
	private ZzySingleDialog tipDialog;//提示对话框
	/**
	 * Cleared only by the REFRESH_ONREFRESH or REFRESH_DATA_ERROR messages. While it is true,
	 * onMore answers NO_DATA instead of loading.
	 */
	private boolean isInitData = true;//是否在初始化数据，若在初始化数据的话，不允许下拉刷新
	private long personId;
	
	private Dialog pd;
	/**
	 * A placeholder item is set from the start, so the id checks never meet null.
	 */
	private FeedItem resendFeed = new FeedItem(new Feed());//重新发送的Feed
	/**
	 * Guards resendFeed, which upload callbacks and the handler both read and replace.
	 */
	private final Object resendLock = new Object();
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.my_feed_list_layout);
		// The order matters: initView finds dataLv and pullDownView, initData needs them, and the
		// listeners are registered last. This way any callback that arrives already finds model
		// and handler set.
		instance = this;
		personId = getIntent().getLongExtra("personId", GlobalData.currentAccount.person.personId);
		initView();// 初始化视图显示
		initListener();// 初始化各监听
		initData();
		FeedCache.getInstance().registerINotice(this);
		AttachRecvManage.getFeedAttachInstance().registerFeedINotice(this);
		AttachRecvManage.getFeedBGInstance().registerFeedINotice(this);
		PersonCache.registerIPersonChange(this);
	}
	
	//初始化视图
	private void initView() {
		mainView = findViewById(R.id.mainView);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		titleTv = (TextView) findViewById(R.id.feed_circle_titlebar_titleTv);
		sendNewBtn = (ImageButton) findViewById(R.id.publish_new_feed_btn);
		backBtn = (Button) findViewById(R.id.feed_circle_titlebar_backBtn);
		pullDownView = (FeedCirclePullDownView) findViewById(R.id.recently_list);
		testTextView = (TextView) findViewById(R.id.testtextview);
		
		// A circle other than the account's own hides the publish button. Its title falls back to
		// the numeric id when the person is not in PersonCache.
		if(personId!=GlobalData.currentAccount.person.personId){
			sendNewBtn.setVisibility(View.INVISIBLE);
			Person person=PersonCache.getPersonById(personId);
			if(person!=null)
				titleTv.setText(person.name);
			else{
				titleTv.setText(""+personId);
			}
		}else{
			sendNewBtn.setVisibility(View.VISIBLE);
			titleTv.setText(R.string.my_feed_circle);
		}
			
			
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setText(R.string.goback);
		// This must follow the findViewById of pullDownView, because the list view belongs to it.
		dataLv = pullDownView.getListView();
		pullDownView.setCurPersonId(personId);
		//无权限提示dialog
		tipDialog = new ZzySingleDialog(this);
		tipDialog.setContent(GlobalData.appContext.getString(R.string.no_auth_publish_feed));
		tipDialog.setConfirmListener(new View.OnClickListener() {//不能发布FeedPopListener
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
			}
		});
		
		initSkin();
	}
	
	//换肤
	private void initSkin(){
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
	}
	
	//初始化各个监听
	private void initListener() {
		BtnOnClickListener btnOnClickListener = new BtnOnClickListener();
		sendNewBtn.setOnClickListener(btnOnClickListener);
		backBtn.setOnClickListener(btnOnClickListener);
		PullDownListener pullDownListener = new PullDownListener();
		pullDownView.setOnPullDownListener(pullDownListener);
		pullDownView.setIsNeedProgress(false);
		titleTv.setOnTouchListener(new TitleTvTouchListener());
		
	}
	
	//显示微博文字复制的popwin
	public void showCopyPopwin(String content,FeedCopyPopwin.IFeedCopyListener listener){
		hideKeyboard();
		if (copyPopwin == null) {
			copyPopwin = new FeedCopyPopwin(this);
		}
		copyPopwin.setContent(content);
		copyPopwin.setListener(listener);
		copyPopwin.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
	}
	
	private void hideKeyboard(){
		//隐藏键盘
		if (getCurrentFocus() != null) {     
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))      
			  .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),         
			  InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	//初始化数据
	private void initData(){
		// The handler runs on the main looper, so every case in handleMessage may touch views
		// whatever thread sent the message.
		handler = new LoadMoreHandler(getMainLooper());
		model = new MyFeedListModel(this,personId,handler);
		adapter = new MyFeedListAdapter(this,model.getDataList());
		dataLv.setAdapter(adapter);
		pullDownView.setShowHeader();
		// The footer offers load-more only when the cached list already fills a page. For example,
		// 15 or more cached feeds show it and 14 hide it.
		if (model.getDataList().size() < LOAD_MORE_DATA_FEED_NUM) {
			pullDownView.setHideFooter();
		} else {
			pullDownView.setShowFooter();
		}
		// The empty list uses the page background and a filled list uses white. The cache color
		// hint is kept equal to the background so the list does not draw a mismatched color while
		// scrolling.
		if (model.getDataList().size() == 0) {
			dataLv.setBackgroundColor(getResources().getColor(R.color.main_background));
			dataLv.setCacheColorHint(getResources().getColor(R.color.main_background));
		} else {
			dataLv.setBackgroundColor(getResources().getColor(R.color.white));
			dataLv.setCacheColorHint(getResources().getColor(R.color.white));
		}
		
		// loadData runs off the UI thread, and only the pull-down state change is posted back to
		// it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				model.loadData();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pullDownView.ChangeStateToRefreshing(2);
					}
				});
			}
		}).start();
		
	}
	
	//刷新视图
	public void refreshView(boolean isRefresh) {
		// After load-more, the footer hides when nothing new arrived or the list reached
		// MAX_DATA_FEED_NUM.
		if (!isRefresh) {
			if (model.getAddSize() < 1 || model.getDataList().size() >= MAX_DATA_FEED_NUM) {
				pullDownView.setHideFooter();
				pullDownView.setShowHeader();
			} else {
				pullDownView.setShowFooter();
				pullDownView.setShowHeader();
			}
		} else {
			// After a refresh, the footer hides when the batch fell short of a page or the list is
			// empty. For example, a refresh returning 12 feeds hides it because 12 < 15.
			if (model.getLoadDataList().size() <  LOAD_MORE_DATA_FEED_NUM || model.getDataList().size() < 1) {
				pullDownView.setHideFooter();
				pullDownView.setShowHeader();
			} else {
				pullDownView.setShowFooter();
				pullDownView.setShowHeader();
			}
		}
		if (model.getDataList().size() == 0) {
			dataLv.setBackgroundColor(getResources().getColor(R.color.main_background));
			dataLv.setCacheColorHint(getResources().getColor(R.color.main_background));
		} else {
			dataLv.setBackgroundColor(getResources().getColor(R.color.white));
			dataLv.setCacheColorHint(getResources().getColor(R.color.white));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (model.getDataList().size() == 0) {
			dataLv.setBackgroundColor(getResources().getColor(R.color.main_background));
			dataLv.setCacheColorHint(getResources().getColor(R.color.main_background));
		} else {
			dataLv.setBackgroundColor(getResources().getColor(R.color.white));
			dataLv.setCacheColorHint(getResources().getColor(R.color.white));
		}
	}
	
	//刷新微博头部信息显示
	private void refreshHeaderView(){
		// The current person id is set again so the header redraws with the person's latest data
		// before the rows are notified.
		pullDownView.setCurPersonId(personId);
		adapter.notifyDataSetChanged();
	}
	
	public void changeFeedHeaderBg(Bitmap bitmap) {
		pullDownView.setRefreshViewBg(bitmap);
	}
	
	//增加新的Feed
	public void addNewFeed(FeedItem item)
	{
		// Feeds by other people are ignored. The notify goes through the handler so it runs on the
		// main thread.
		if(item.getPerson().personId==personId)
		{
			model.addNewFeed(item);
			handler.sendEmptyMessage(FEED_ATTACH_REFRESH); 
		}
	}
	
	public void removeDelFeed(long feedId)
	{
		model.removeDelFeed(feedId);
		// The model's list is handed to the adapter again after the removal, then redrawn.
		adapter.setDataList(model.getDataList());
		adapter.notifyDataSetChanged();
	}

	//重新发送Feed
	public void doResendFeed(FeedItem feedItem) {
		// The feed is marked as sending in the cache before the network check. A failed check then
		// takes the RESEND_FAIL path, which marks it failed again.
		FeedCache.getInstance().changeFeedSendById(feedItem.getFeed().id);
		resendFeed = feedItem;
		if(ZzyUtil.ToastForNetState(MyFeedListActivity.this, false)) {
			showDialog();
			// Only attachments not yet flagged isDown are uploaded. If every attachment is already
			// up, or there are none, the feed request goes out at once. Otherwise sendFileSuccess
			// triggers it after the last upload.
			if (feedItem.getFeed().feedAttachs.size() > 0) {
				boolean upAll = true;
				for (FeedAttach attach : feedItem.getFeed().feedAttachs) {
					if (!attach.isDown) {
						upAll = false;
						FeedAttachFileMsg.sendFeedAttach(attach);
					}
				}
				if (upAll) {
					handler.sendEmptyMessage(LoadMoreHandler.HANDLE_CREATE_FEED);
				}
			} else {
				handler.sendEmptyMessage(LoadMoreHandler.HANDLE_CREATE_FEED);
			}
		} else {
			handler.sendEmptyMessage(LoadMoreHandler.RESEND_FAIL);
		}
	}
	
	private void showDialog() {
		if (pd == null) {
			pd = AndroidUtil.createCustomeDialogDisCancle(this, R.string.please_wait);
		}
		pd.show();
	}
	
	private void hideDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}
	
	@Override
	protected void onDestroy() {
		instance = null;
		FeedCache.getInstance().removeINotice(this);
		AttachRecvManage.getFeedAttachInstance().removeFeedINotice(this);
		AttachRecvManage.getFeedBGInstance().removeFeedINotice(this);
		PersonCache.removeIPersonChange(this);
		super.onDestroy();
	}
	
	@Override
	public void sendFileSuccess(long fileId) {
		// resendFeed is shared between upload callbacks and the handler, so checks and updates
		// happen under resendLock.
		synchronized (resendLock) {
			// The handler cases return early when the id is -1, treating the placeholder as no
			// resend in progress; the upload callbacks do the same.
			if (resendFeed.getFeed().id == -1) {
				return;
			}
			boolean isAllDown = true;
			// The matching attachment is set to done and left out of the check. For example, with
			// three attachments, two already done and the third reported here, isAllDown stays
			// true and the feed is sent.
			for (FeedAttach feedAttach : resendFeed.getFeedAttachs()) {
				if (feedAttach.fileId == fileId) {
					feedAttach.isDown = true;
				} else {
					if (!feedAttach.isDown) {
						isAllDown = false;
					}
				}
			}
			if (isAllDown) {
				handler.sendEmptyMessage(LoadMoreHandler.HANDLE_CREATE_FEED);
			}
		}
	}

	@Override
	public void sendFileFailure(long fileId) {
		synchronized (resendLock) {
			if (resendFeed.getFeed().id == -1) {
				return;
			}
			// Only the first matching attachment is reset, so one failure posts a single
			// RESEND_FAIL.
			for (FeedAttach feedAttach : resendFeed.getFeedAttachs()) {
				if (feedAttach.fileId == fileId) {
					feedAttach.isDown = false;
					handler.sendEmptyMessage(LoadMoreHandler.RESEND_FAIL);
					break;
				}
			}
		}
	}

	@Override
	public void downLoadFileFailure(long fileId, short fileType) {
		
	}

	@Override
	public void downLoadFileSuccess(long fileId, String smallPicPath,
			short fileType) {
		// Only fileType 5 is handled. Attachments are matched on their id field, not fileId. The
		// break leaves only the inner loop, so other feeds are still scanned.
		if (fileType == 5) {
			for (FeedItem feedItem : model.getDataList()) {
				for (FeedAttach feedAttach : feedItem.getFeedAttachs()) {
					if (feedAttach.id == fileId) {
						feedAttach.smallPicPath = smallPicPath;
						handler.sendEmptyMessage(FEED_ATTACH_REFRESH);
						break;
					}
				}
			}
		}
	}

	@Override
	public void downLoadProgressUpdate(long fileId, int progress, short fileType) {
		
	}
	
	/**
	 * Every case runs on the main thread. Cases that call into the model start a thread for the
	 * call and post a follow-up code for the UI work.
	 */
	private class LoadMoreHandler extends Handler{
		public LoadMoreHandler(Looper looper) {
			super(looper);
		}

		private static final int REFRESH_DATA_OVER = 2051;
		private static final int REFRESH_DATA_ERROR = 2052;
		private static final int LOAD_MORE_DATA_OVER = 2056;
		private static final int CONNECT_SUCCESS = 2003;
		private static final int HANDLE_CREATE_FEED = 2001;
		private static final int RESEND_FAIL = 2002;
		private static final int RESEND_FEED_FAIL_UNCONNECTED = 2004;
		private static final int NO_DATA = 2057;
		private static final int NO_SOURCE_FEED = 2007;
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INIT_DATA_OVER:
			// Both codes reload through refreshData on a worker thread. REFRESH_ONREFRESH then
			// hands the fresh list to the adapter and ends initialisation.
			case REFRESH_DATA_OVER:
				new Thread(new Runnable() {
					@Override
					public void run() {
						model.refreshData();
						handler.sendEmptyMessage(REFRESH_ONREFRESH);
					}
				}).start();
				break;
			case REFRESH_DATA_ERROR:
				AndroidUtil.showShortToast_All(MyFeedListActivity.this, R.string.organ_refresh_failure);
				pullDownView.RefreshComplete();
				// A failed refresh also ends initialisation, so load-more becomes available even
				// after an error.
				isInitData = false;
				break;
			case LOAD_MORE_OVER:
			// Load-more results are fetched with getAddDataList off the UI thread, then
			// REFRESH_ONMORE redraws and tells the pull-down view that loading finished.
			case LOAD_MORE_DATA_OVER:
				new Thread(new Runnable() {
					@Override
					public void run() {
						model.getAddDataList();
						handler.sendEmptyMessage(REFRESH_ONMORE);
					}
				}).start();
				break;
			case NO_DATA:
				AndroidUtil.showShortToast_All(MyFeedListActivity.this, R.string.load_more_failure);
				pullDownView.notifyDidMore();
				break;
			case FEED_ATTACH_REFRESH:
				adapter.notifyDataSetChanged();
				break;
			case REFRESH_ADAPTER:
				adapter.notifyDataSetChanged();
				pullDownView.ChangeStateToRefreshing(2);
				pullDownView.RefreshComplete();
				break;
			case REFRESH_ONREFRESH:
				adapter.setDataList(model.getDataList());
				adapter.refreshView(true);
				pullDownView.RefreshComplete();
				isInitData = false;
				break;
			case REFRESH_ONMORE:
				adapter.refreshView(false);
				pullDownView.notifyDidMore();
				break;
			case HANDLE_CREATE_FEED:
				synchronized (resendLock) {
					if (resendFeed.getFeed().id == -1) {
						return;
					}
					// When the feed server is not connected, the request is skipped and the
					// unconnected failure path runs. An IOException from sending takes the
					// RESEND_FAIL path.
					if (FeedCache.getInstance().isConnectedFeedServer()) {
						FeedHandlerManager feedHandler = new FeedHandlerManager();
						logger.info("MyFeedListActivity resendFeed and resendfeed = " + resendFeed.getFeed());
						// The callback is given this handler. The outcome cases below each reset
						// resendFeed to the placeholder and hide the dialog.
						CreateFeedMessageCallback callback = new CreateFeedMessageCallback(resendFeed.getFeed(), handler);
						try {
							feedHandler.sendNewFeedRequest(resendFeed.getFeed(), callback);
						} catch (IOException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(RESEND_FAIL);
						}
					} else {
						handler.sendEmptyMessage(RESEND_FEED_FAIL_UNCONNECTED);
					}
				}
				break;
			case RESEND_FAIL:
			case RESEND_FEED_FAIL_UNCONNECTED:
			// The two bare codes share this failure path. It marks the feed failed in the cache,
			// resets the placeholder and shows the failure toast.
			case 2005:
			case 2006:
				synchronized (resendLock) {
					if (resendFeed.getFeed().id == -1) {
						return;
					}
					FeedCache.getInstance().changeFeedFailById(resendFeed.getFeed().id);
					resendFeed = new FeedItem(new Feed());
					hideDialog();
					AndroidUtil.showShortToast(MyFeedListActivity.this, R.string.publish_feed_failure);
				}
				
				break;
			case CONNECT_SUCCESS:
				synchronized (resendLock) {
					// The list item with the resent feed's id gets its state set to 0. The
					// placeholder is then restored and the list redrawn.
					for (FeedItem feedItem : model.getDataList()) {
						if (feedItem.getFeed().id == resendFeed.getFeed().id) {
							feedItem.getFeed().state = 0;
							break;
						}
					}
					hideDialog();
					resendFeed = new FeedItem(new Feed());
					adapter.notifyDataSetChanged();
					pullDownView.ChangeStateToRefreshing(2);
					pullDownView.RefreshComplete();
					AndroidUtil.showShortToast(MyFeedListActivity.this, R.string.publish_feed_success);
				}
				break;
			case NO_SOURCE_FEED:
				// This case checks the placeholder without taking resendLock, and it shows its
				// toast only when a resend was pending.
				if (resendFeed.getFeed().id != -1) {
					resendFeed = new FeedItem(new Feed());
					hideDialog();
					AndroidUtil.showShortToast(MyFeedListActivity.this, R.string.publish_feed_source_feed_not_exist);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void notifyUpdateFeedComment(long feedId, List<FeedComment> commentList, short state) {
		
	}

	@Override
	public void notifyDeleteFeeds(List<Feed> doDelList) {
		
	}

	@Override
	public void notifyDelFeedComment(long feedId, List<FeedComment> commentList) {
		
	}

	@Override
	public void notifyUpdateFeeds(List<Feed> doRecvFeedList) {
		
	}

	@Override
	public void notifyUpdateFeed() {
		// This may be called from any thread, so the redraw is routed through the main-looper
		// handler.
		handler.sendEmptyMessage(REFRESH_ADAPTER);
	}

	@Override
	public void notifyRefreshFeed(List<Long> feedPersonIds) {
		// One reload is started at most, even if this person's id appears more than once. The Long
		// is unboxed, so the comparison is numeric.
		for(Long pId: feedPersonIds)
		{
			if(pId==personId)
			{
				new Thread(new Runnable() {
					@Override
					public void run() {
						model.loadData();
					}
				}).start();
				break;
			}
		}
	}
	
	@Override
	public void downLoadFeedBgSuccess(long personId) {
		// The parameter shadows the field, so this.personId is the circle being shown. The two are
		// equal inside the runnable.
		if(personId==this.personId)
		{
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					pullDownView.setFeedBgByPersonId(personId);
					adapter.notifyDataSetChanged();			
				}	  		
		  	});
			
		}
	}
 	

	@Override
	public void allUpdate() {

	}

	@Override
	public void update(Person person, boolean isDelete) {
		// Both update overloads redraw the header on the UI thread, and only for the person whose
		// circle is shown.
		if(person.personId==personId)
		{
			//异步更新
			runOnUiThread(new Runnable(){
		  		@Override
				public void run() {
		  			refreshHeaderView();
				}			
		  	});
		}
	}

	@Override
	public void update(Person person, ContactInfo contactInfo) {
		if(person.personId==personId)
		{
			//异步更新
			runOnUiThread(new Runnable(){
		  		@Override
				public void run() {
		  			refreshHeaderView();
				}			
		  	});
		}
	}
	
	//下拉 分页load
	private class PullDownListener implements FeedCirclePullDownView.OnPullDownListener {
		@Override
		public void onRefresh() {
			//先忽略掉下拉刷新
			if (!isInitData) {
				pullDownView.RefreshComplete();
			}
		}

		@Override
		public void onMore() {
			if (!isInitData) {
				// The request is capped at MAX_DATA_FEED_NUM. For example, with 90 feeds, 90 + 15
				// > 100, so 10 are requested; with 80 feeds, 95 ≤ 100, so 15 are requested.
				if (model.getDataList().size()+LOAD_MORE_DATA_FEED_NUM > MAX_DATA_FEED_NUM) {
					model.loadMoreData(MAX_DATA_FEED_NUM-model.getDataList().size());
				} else {
					model.loadMoreData(LOAD_MORE_DATA_FEED_NUM);
				}
			} else {
				handler.sendEmptyMessage(LoadMoreHandler.NO_DATA);
			}
		}
	}
	
	//双击标题回到列表顶部
	private class TitleTvTouchListener implements View.OnTouchListener {
		private long firClick = 0;
		private long secClick = 0;
		
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// The time of the previous tap shifts into firClick. Two downs less than 500 ms
				// apart scroll to the top: taps at 1000 and 1300 differ by 300. The first tap
				// compares against 0, so it never counts.
				firClick = secClick;
				secClick = System.currentTimeMillis(); 
				if (secClick - firClick < 500) {
					dataLv.setSelection(0);
					return true;
				}
				return false;
			}
			return true;
		}
	}

	/**
	 * 按钮响应监听
	 */ 
	private class BtnOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.feed_circle_titlebar_backBtn:
				MyFeedListActivity.this.finish();
				break;
			case R.id.publish_new_feed_btn:
				// Publishing needs both authority checks to pass. Otherwise the no-permission
				// dialog is shown.
				if (AuthorityManager.getAuthSendFriendCircle() && AuthorityManager.getCircleAbility()) {
					Intent intent = new Intent(MyFeedListActivity.this, PublishFeedMsgActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP reuses an existing publish screen in the task and
					// removes the activities above it.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					tipDialog.show();
				}
				break;
			default:
				break;
			}
		}
	}
}
