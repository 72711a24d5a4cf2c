/*
 * Runs the feed circle screen: a pull-down list of feeds backed by FeedCircleModel and
 * FeedCircleAdapter, plus a bottom comment bar with a face picker and @-mention selection. The
 * model is given FreshHandler, and completion codes reaching that handler move model.refreshData
 * onto background threads, then hand the result to the adapter on the main looper and clear the
 * global IS_FRESHING/IS_LOADING flags. Comments, praises, deletions and feed resends are written
 * to the local database and FeedCache first, then sent to the server only when connected, with
 * callbacks given the same handler. The atIds list tracks mention spans inside the comment text,
 * and the text watcher keeps their positions in step with each edit. Registrations made in
 * initData are undone in onDestroy.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.chat.FacesConverter;
import com.ixvitro.bossmailQNew.activity.feed.FeedCircleAdapter;
import com.ixvitro.bossmailQNew.activity.feed.FeedCircleModel;
import com.ixvitro.bossmailQNew.activity.feed.FeedCirclePullDownView;
import com.ixvitro.bossmailQNew.activity.feed.FeedCommentDelBottomPopwin;
import com.ixvitro.bossmailQNew.activity.feed.callback.CreateFeedMessageCallback;
import com.ixvitro.bossmailQNew.activity.feed.callback.CreateNewCommentCallback;
import com.ixvitro.bossmailQNew.activity.feed.callback.CreateNewPraiseCallback;
import com.ixvitro.bossmailQNew.activity.feed.callback.DelFeedCallback;
import com.ixvitro.bossmailQNew.activity.feed.callback.DelPraiseCallback;
import com.ixvitro.bossmailQNew.activity.feed.item.FeedAtItem;
import com.ixvitro.bossmailQNew.activity.feed.item.FeedCommentItem;
import com.ixvitro.bossmailQNew.activity.feed.item.FeedItem;
import com.ixvitro.bossmailQNew.activity.iupdate.IFeedFileUpdater;
import com.ixvitro.bossmailQNew.activity.iupdate.IPersonChange;
import com.ixvitro.bossmailQNew.activity.iupdate.feed.IFeedMessageNotice;
import com.ixvitro.bossmailQNew.activity.iupdate.feed.IFeedNotice;
import com.ixvitro.bossmailQNew.custom.FaceViewPager;
import com.ixvitro.bossmailQNew.custom.ZzyDialog;
import com.ixvitro.bossmailQNew.custom.ZzySingleDialog;
import com.ixvitro.bossmailQNew.custom.face.SysFacePageAdapter;
import com.ixvitro.bossmailQNew.custom.popwin.FeedCopyPopwin;
import com.ixvitro.bossmailQNew.data.GlobalConstant;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.FeedCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.ContactInfo;
import com.ixvitro.bossmailQNew.data.entity.Feed;
import com.ixvitro.bossmailQNew.data.entity.FeedAttach;
import com.ixvitro.bossmailQNew.data.entity.FeedComment;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.feedDatabase.FeedCommentDB;
import com.ixvitro.bossmailQNew.manage.AuthorityManager;
import com.ixvitro.bossmailQNew.manage.feed.FeedHandlerManager;
import com.ixvitro.bossmailQNew.manage.feed.FeedMessageCache;
import com.ixvitro.bossmailQNew.manage.feed.FeedMessageManager;
import com.ixvitro.bossmailQNew.socket.attach.AttachRecvManage;
import com.ixvitro.bossmailQNew.socket.attach.FeedAttachFileMsg;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class FeedCircleActivity extends BaseActivity implements IFeedNotice,IFeedFileUpdater,IFeedMessageNotice,IPersonChange {
	/**
	 * Set in doOnCreate and cleared in onDestroy, so any code reading it outside that window gets
	 * null.
	 */
	public static FeedCircleActivity instance = null;

	/**
	 * Message codes below are dispatched by FreshHandler; some are posted from this class, others
	 * by the model, the pull-down view or the server callbacks that receive the handler.
	 */
	public static final int LOAD_MORE_DATA_OVER = 12;
	public static final int UPDATE_NEW_DATA_OVER = 13;

	public static final int TO_CHOOSE_AT = 10;

	public static final int TO_LOAD_LATER = 15;
	public static final int TO_REFRESH_LATER = 16;
	public static final int FEED_LIST_SCROLL_DOWN = 17;
	public static final int FEED_LIST_SCROLL_UP = 18;
	public static final int TO_SHOW_MAIN_BOTTOM_VIEW = 19;
	public static final int REFRESH_ADAPTER = 25;

	public static final int REFRESH_ONMORE = 31;
	public static final int REFRESH_ONREFRESH = 30;
	/**
	 * onTextChanged runs face conversion only when at least this many characters arrive in one
	 * change, so single typed characters skip it.
	 */
	public static final int MIN_FACE_LENGTH = 5;
	/**
	 * The send check compares the comment text, with mention names stripped, against twice this
	 * value, so the effective limit is 256 characters.
	 */
	public static final int MAX_INPUT_TEXT_LENGTH = 128;//最大输入字符

	/**
	 * Page size for load-more, and also the threshold that decides whether the footer (load-more
	 * trigger) is shown: a batch smaller than this means there is nothing more to load.
	 */
	public static final int LOAD_MORE_DATA_FEED_NUM = 15;
	/**
	 * Cap on the list size; onMore shrinks the last request so the total stays at this value, e.g.
	 * 90 feeds loaded means a request for 10 rather than 15.
	 */
	public static final int MAX_DATA_FEED_NUM = 100;
	public static final int TO_HIDE_BOTTOM_COMMENT_VIEW = 50;
	public static final int TO_SHOW_IMPUTMETHOD = 45;

	private View mainView;

	private RelativeLayout titleLayout;
	private TextView titleTv;
	private ImageButton sendNewBtn;
	private Button backBtn;
	public TextView testTextView;

	private FeedCirclePullDownView pullDownView;
	private ListView dataLv;
	private EditText commentEt;
	public LinearLayout commentLayout;
	private ImageView chooseAtBtn;
	private ImageView chooseFaceBtn;
	private Button sendCommentBtn;

	private RelativeLayout faceLayout;
	private FaceViewPager faceVp;
	private LinearLayout pointLayout;

	private ImageView[] pointImgs;

	private SysFacePageAdapter pageAdapter;

	/**
	 * Draft comment being composed; setComment keeps it, with its text and mentions, when the same
	 * feed and reply target is chosen again, and the send path replaces it after each send.
	 */
	private FeedComment newcomment = new FeedComment();
	private FeedCommentDelBottomPopwin commentDelPopWin;
	/**
	 * Mention spans in commentEt, each with a text position and a length; every method that
	 * changes the list re-sorts it with Collections.sort, and the send path relies on entries
	 * being in text order.
	 */
	private List<FeedAtItem> atIds = new ArrayList<FeedAtItem>();
	/**
	 * Set just before onActivityResult inserts a mention name, so the text watcher skips its own
	 * position shifting for that edit (sortAtIds has already shifted the spans); beforeTextChanged
	 * clears it again.
	 */
	private boolean isChooseReturn = false;

	private FreshHandler handler;
	private InputMethodManager inputMethod;
	private FeedCircleAdapter adapter;
	/**
	 * Index of the face page whose dot is shown selected (disabled); setcurrentPoint keeps it in
	 * step with the pager.
	 */
	private int currentPage;
	private int pageCount;

	private ZzySingleDialog tipDialog;
	private Dialog pd;
	private FeedCopyPopwin copyPopwin;
	private FeedCircleModel model;
	/**
	 * Feed currently being resent; the handler and the attachment callbacks treat a feed id of -1
	 * as no resend in progress, and each outcome resets it to a fresh FeedItem(new Feed()).
	 */
	private FeedItem resendFeed = new FeedItem(new Feed());
	/**
	 * Guards resendFeed and its attachments' isDown flags, which are touched both by the handler
	 * and by the sendFileSuccess/sendFileFailure callbacks.
	 */
	private final Object resendLock = new Object();
	private ZzyDialog delDialog;
	private Logger logger = Logger.getLogger("");


    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        super.doOnCreate(savedInstanceState);
        setContentView(R.layout.feed_circle_layout);
		// Published before the init steps so other screens can reach this activity while it is
		// being built.
		instance = this;
		GlobalData.feedCurrentShowTime = System.currentTimeMillis();
        // Order matters: initListener creates the handler that initData passes to the model, and
        // both need the views found in initView.
        initView();
        initListener(); 
        initData();
    }

	private void initView() {
		inputMethod = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mainView = findViewById(R.id.feed_circile_mainview);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		titleTv = (TextView) findViewById(R.id.feed_circle_titlebar_titleTv);
		sendNewBtn = (ImageButton) findViewById(R.id.publish_new_feed_btn);
		backBtn = (Button) findViewById(R.id.feed_circle_titlebar_backBtn);
		testTextView = (TextView) findViewById(R.id.testtextview);
		// 隐藏回退按钮，
		backBtn.setVisibility(View.INVISIBLE);
		titleTv.setText(R.string.feed_circle);

		pullDownView = (FeedCirclePullDownView) findViewById(R.id.recently_list);
		dataLv = pullDownView.getListView();
		commentLayout = (LinearLayout) findViewById(R.id.commentLayout);
		chooseAtBtn = (ImageView) findViewById(R.id.toChooseAtBtn);
		chooseFaceBtn = (ImageView) findViewById(R.id.toChooseFaceBtn);
		commentEt = (EditText) findViewById(R.id.commentedit);
		sendCommentBtn = (Button) findViewById(R.id.sendCommentbtn);

		faceLayout = (RelativeLayout) findViewById(R.id.faceLayout);
		faceVp = (FaceViewPager) findViewById(R.id.faceVp);
		pointLayout = (LinearLayout) findViewById(R.id.faceTabLayout);
		// The number of face pages sizes pointImgs, so pointImgs has exactly pageCount slots.
		pageCount = FacesConverter.getInstance().getPageCount();
		pointImgs = new ImageView[pageCount];

		// Walks 24 children of the dot layout: the first pageCount become page dots, enabled and
		// tagged with their index, and the remaining children are hidden.
		for (int i = 0; i < 24; i++) {
			if (i < pageCount) {
				pointImgs[i] = (ImageView) pointLayout.getChildAt(i);
				pointImgs[i].setEnabled(true);
				pointImgs[i].setTag(Integer.valueOf(i));
			} else {
				pointLayout.getChildAt(i).setVisibility(View.GONE);
			}
		}
		// Runs after the dots are collected because initSkin sets an image on every pointImgs
		// entry.
		initSkin();
		// Tip dialog shown by the publish button when the account lacks the rights checked there;
		// its confirm button only dismisses it.
		tipDialog = new ZzySingleDialog(this);
		tipDialog.setContent(GlobalData.appContext.getString(R.string.no_auth_publish_feed));
		tipDialog.setConfirmListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
			}
		});		
	}
	/**
	 * Applies the current skin's resources to the title bar, comment bar and face panel; onResume
	 * calls it again so a skin change made elsewhere shows on return.
	 */
	private void initSkin(){
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
		chooseAtBtn.setImageResource(skinManager.getiSkin().getCommentAtBottomBtnBg());
		chooseFaceBtn.setImageResource(skinManager.getiSkin().getCommentFaceBottomBtnBg());
		faceLayout.setBackgroundColor(getResources().getColor(skinManager.getiSkin().getChatFaceBg()));
		pointLayout.setBackgroundColor(getResources().getColor(skinManager.getiSkin().getChatFaceBg()));
		for (int i = 0; i < pageCount; i++) {
			pointImgs[i].setImageResource(skinManager.getiSkin().getChatFacePageBtnBg());
		}
		sendCommentBtn.setBackgroundResource(skinManager.getiSkin().getChatSendBtnBg());
	}
	private void initListener() {
		// Bound to the main looper so every message, including those sent from background threads,
		// is handled on the UI thread; it must exist before initData builds the model.
		handler = new FreshHandler(getMainLooper());
		BtnOnClickListener clicker = new BtnOnClickListener();
		sendNewBtn.setOnClickListener(clicker);
		sendCommentBtn.setOnClickListener(clicker);
		chooseAtBtn.setOnClickListener(clicker);
		chooseFaceBtn.setOnClickListener(clicker);
		commentEt.setOnClickListener(clicker);
		
		PullDownListener listener = new PullDownListener();
		pullDownView.setOnPullDownListener(listener);
		pullDownView.setIsNeedProgress(true);
		// The pull-down view reports list scrolling through FEED_LIST_SCROLL_DOWN/UP on this
		// handler, which toggles MainActivity's bottom bar.
		pullDownView.setScrollHandler(handler);
		// Any touch on the list closes the comment bar through the handler; returning false lets
		// the list still scroll.
		dataLv.setOnTouchListener(new OnListTouchlistener());
		commentEt.setOnClickListener(clicker);
		commentEt.setOnFocusChangeListener(new OnEditFocusChangeListener());
		faceVp.setOnPageChangeListener(pageChangeListener);
		commentEt.addTextChangedListener(new ChatTextWatch());
		// Touching the input hides the face panel, shows the keyboard and grabs focus; returning
		// false keeps the normal touch handling such as cursor placement.
		commentEt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				faceLayout.setVisibility(View.GONE);
				inputMethod.showSoftInput(commentEt, 0);
				if(!commentEt.hasFocus()){
					commentEt.requestFocus();
				}
				return false;
			}
		});
		// Footer starts hidden; initData and refreshView show it only when a full page has been
		// loaded.
		pullDownView.setHideFooter();
		pullDownView.setShowHeader();

		titleTv.setOnClickListener(clicker);
	}

	/**
	 * 点击标题栏刷新
	 */
	public void ClickTitleToRefresh() {
		// Refresh starts only when neither a load-more nor a refresh is running; the jump to the
		// top below happens in every case.
		if (!GlobalData.IS_LOADING_FEED_DATA) {// 不是加载数据中才能刷新
			if (!GlobalData.IS_FRESHING_FEED_DATA) {
				pullDownView.ChangeStateToRefreshing(2);
				// Unread counts are reset before reloading, matching the pull-to-refresh and
				// onResume paths.
				FeedCache.getInstance().reSetUnreadFeed();
				model.reloadData();
			}
		}
		// 并且移动到第一页
		dataLv.setSelection(0);
	}


	private void initData() {
		currentPage = 0;
		// Disabling the first dot marks face page 0 as selected, matching currentPage.
		pointImgs[currentPage].setEnabled(false);
		// 刷新一次
		pullDownView.ChangeStateToRefreshing(2);
		// Needs MainActivity.instance to be set, since the face pager is sized from its visible
		// height.
		pageAdapter = new SysFacePageAdapter(this, commentEt, faceVp, MainActivity.instance.getVisiableHeight());
		faceVp.setAdapter(pageAdapter);
		model = new FeedCircleModel(this, handler);
		// The adapter is built on the model's own list, so model changes show after the adapter is
		// notified.
		adapter = new FeedCircleAdapter(this, model.getDataList(), dataLv);
		dataLv.setAdapter(adapter);
		// The footer appears only when the first batch already holds a full page of 15 feeds, e.g.
		// 15 or more feeds show it and 14 hide it.
		if (model.getDataList().size() < LOAD_MORE_DATA_FEED_NUM) {
			pullDownView.setHideFooter();
			pullDownView.setShowHeader();
		} else {
			pullDownView.setShowFooter();
			pullDownView.setShowHeader();
		}
		// An empty list uses the main background colour; any feed switches the list to white, the
		// same rule refreshView applies later.
		if (model.getDataList().size() == 0) {
			dataLv.setBackgroundColor(getResources().getColor(R.color.main_background));
			dataLv.setCacheColorHint(getResources().getColor(R.color.main_background));
		} else {
			dataLv.setBackgroundColor(getResources().getColor(R.color.white));
			dataLv.setCacheColorHint(getResources().getColor(R.color.white));
		}
		// 注册通知
		FeedCache.getInstance().registerINotice(this);
		AttachRecvManage.getFeedAttachInstance().registerFeedINotice(this);
		AttachRecvManage.getFeedBGInstance().registerFeedINotice(this);
		PersonCache.registerIPersonChange(this);
		FeedMessageManager.registerNotice(this);
		pullDownView.setUnreadText(FeedMessageCache.getInstance().getUnreadCount());
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The mention picker returns the chosen person ids as a List<Long> under "atIds"; other
		// results and a null intent are ignored.
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == TO_CHOOSE_AT){
				if (data == null) {
					return;
				}
				List<FeedAtItem> addIds = new ArrayList<FeedAtItem>();
				List<Long> ids = (List<Long>) data
						.getSerializableExtra("atIds");
				int curCursor = commentEt.getSelectionEnd();
				// Each id becomes a mention at the current cursor: sortAtIds shifts spans at or
				// after the cursor by the new name's length and drops any span the cursor splits,
				// then the new item is added and the list re-sorted; e.g. cursor 5 and a name of
				// length 4 move a span at 8 to 12.
				for (Iterator<Long> i = ids.iterator(); i.hasNext();) {
					long personId = i.next();
					FeedAtItem item = new FeedAtItem(curCursor,personId,true);
					String insertStr = item.getName();
					sortAtIds(curCursor,item.getLength());
					atIds.add(item);
					Collections.sort(atIds);
					Editable editable =  commentEt.getEditableText();
					isChooseReturn = true;
		            // A negative cursor or one at the end appends; otherwise the name is inserted
		            // at the cursor.
		            if(curCursor<0||curCursor>=editable.length()){
		                editable.append(insertStr);
		            } else{
		                editable.insert(curCursor,insertStr);
		            }
					// Re-reading the cursor places the next chosen name right after the one just
					// inserted.
					curCursor = commentEt.getSelectionEnd();
				}
			}
		}
	}

	private class PullDownListener implements FeedCirclePullDownView.OnPullDownListener {
		@Override
		public void onRefresh() {
			// 加载中不能刷新
			if (GlobalData.IS_LOADING_FEED_DATA) {
				// While a load-more runs, the pull is ended by TO_REFRESH_LATER with a try-later
				// toast instead of starting a second request.
				handler.sendEmptyMessage(TO_REFRESH_LATER);
				return;
			}
			// 进行刷新
			if (!GlobalData.IS_FRESHING_FEED_DATA) {
				FeedCache.getInstance().reSetUnreadFeed();
				model.reloadData();
			}
		}

		@Override
		public void onMore() {
			// 刷新中不能进行多的加载
			if (GlobalData.IS_FRESHING_FEED_DATA) {
				handler.sendEmptyMessage(TO_LOAD_LATER);
				return;
			}
			// Requests are capped so the list never exceeds 100: with 90 feeds 90+15>100, so only
			// 10 are asked for, starting after the oldest update time in the list.
			if(model.getDataList().size()+LOAD_MORE_DATA_FEED_NUM>MAX_DATA_FEED_NUM){
				model.loadMoreData(model.getLastFeedUpdateTime(),
						MAX_DATA_FEED_NUM-model.getDataList().size());
			}else{
				model.loadMoreData(model.getLastFeedUpdateTime(),
						LOAD_MORE_DATA_FEED_NUM);
			}
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets the header to the current user before re-rendering.
		pullDownView.setCurPersonId(0l);
		// back from the feed messages, which were read there
		pullDownView.setUnreadText(FeedMessageCache.getInstance().getUnreadCount());
		initSkin();
		GlobalData.feedCurrentShowTime = System.currentTimeMillis();
		adapter.notifyDataSetChanged();
		// The header's state follows the global refreshing flag, since a refresh may have started
		// or finished while the screen was hidden.
		if (GlobalData.IS_FRESHING_FEED_DATA) {
			pullDownView.ChangeStateToRefreshing(2);
		} else {
			pullDownView.ChangeStateToRefreshing(3);
		}

		// 如果是从别的地方跳过来的，需要重新显示表情，需要重新刷新
		if (GlobalData.IS_NEED_CHECK_REFRESH_FEED) {
			GlobalData.IS_NEED_CHECK_REFRESH_FEED = false;
			pageAdapter = null;
			pageAdapter = new SysFacePageAdapter(this, commentEt, faceVp, MainActivity.instance
					.getVisiableHeight());
			faceVp.setAdapter(pageAdapter);
			// 没有刷新或加载任务时才重新加载
			if (!GlobalData.IS_FRESHING_FEED_DATA && !GlobalData.IS_LOADING_FEED_DATA) {
				FeedCache.getInstance().reSetUnreadFeed();
				model.reloadData();
			}
		}
	}

	/**
	 * Resets the header to the current user and re-renders the list; used when that person's
	 * profile changes.
	 */
	private void refreshHeaderView() {
		pullDownView.setCurPersonId(0L);
		adapter.notifyDataSetChanged();
	}
	/**
	 * Picks footer visibility after an update or load-more and then the list background. After
	 * load-more the footer stays only when the batch was a full page and the list is under 100,
	 * e.g. 15 new feeds bringing the list to 100 hide it. After an update it stays only for a full
	 * page with a non-empty list. In the remaining case the footer is hidden only for an empty
	 * list and otherwise left as it was.
	 */
	public void refreshView(boolean isUpdate,boolean isLoadMore){
		if(!isUpdate){
			if(isLoadMore){
				if (model.getAddDataList().size() < LOAD_MORE_DATA_FEED_NUM 
						|| model.getDataList().size()>=MAX_DATA_FEED_NUM) {
					pullDownView.setHideFooter();
					pullDownView.setShowHeader();
				} else {
					pullDownView.setShowFooter();
					pullDownView.setShowHeader();
				}
			}else{
				if (model.getDataList().size() == 0 ) {
					pullDownView.setHideFooter();
					pullDownView.setShowHeader();
				} 
			}
		}else{
			if (model.getUpdateDataList().size() <LOAD_MORE_DATA_FEED_NUM
					|| model.getDataList().size()<1) {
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

	/**
	 * Opens the comment bar for a feed (replyCommentId 0) or for a reply to a comment, and hides
	 * MainActivity's bottom bar.
	 */
	public void setComment(long feedId,long replyCommentId,long replyId,String name) {
		hideMainBottomView();
		commentLayout.setVisibility(View.VISIBLE);
		// Same feed and reply target as the current draft keeps its text and mentions and only
		// refocuses the input.
		if (newcomment.replyCommentId == replyCommentId && feedId == newcomment.feedId
				&& newcomment.replyId == replyId) {

			commentEt.requestFocus();
		} else {
			// A different target starts a new draft authored by the current account and clears the
			// text and mentions.
			newcomment = new FeedComment();
			commentEt.setText("");
			atIds = new ArrayList<FeedAtItem>();
			
			newcomment.personId = GlobalData.currentAccount.person.personId;
			newcomment.feedId = feedId;
			newcomment.replyCommentId = replyCommentId;
			newcomment.type = 0;
			newcomment.state = 2;
			newcomment.replyId = replyId;
			// Replies get a hint built from the reply string and the replied person's name; plain
			// comments have no hint.
			if (replyCommentId != 0) {
				commentEt.setHint(getResources().getString(R.string.reply) + " " + name+"：");
			} else {
				commentEt.setHint("");
			}
			commentEt.requestFocus();
		}
		
		// The keyboard is requested 100 ms later through TO_SHOW_IMPUTMETHOD, after the bar has
		// been made visible and focused.
		Message msg = new Message();
		msg.what = TO_SHOW_IMPUTMETHOD;
		handler.sendMessageDelayed(msg, 100);
	}

	/**
	 * Returns whether the comment bar was open, and if so asks the handler to close it.
	 */
	public boolean isCommenting() {
		if (commentLayout.getVisibility() == View.VISIBLE) {
			handler.sendEmptyMessage(TO_HIDE_BOTTOM_COMMENT_VIEW);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Closes the comment UI and stores the praise before any network call, so it shows at once
	 * even when the server is unreachable.
	 */
	public void doPraiseFeed(FeedComment praise) {
		hideKeyboard();
		handleContentClick();
		commentEt.setText("");
		commentLayout.setVisibility(View.GONE);

		// 添加到数据库，如果存在就做更新
		FeedCommentDB db = new FeedCommentDB();
		db.beginTransaction();
		try {
			// A praise by this person on this feed already stored is updated in place, reusing its
			// row id and server commentId; otherwise a new row is inserted and its id taken.
			FeedComment msg = db.isExistPraise(praise.feedId, praise.personId);
			if (null != msg) {
				praise.id = msg.id;
				praise.commentId = msg.commentId;
				db.setStateById(praise);
			} else {
				long id = db.addItem(praise);
				praise.id = id;
			}
			// Only a body that completes marks the transaction successful; on an exception
			// endTransaction in finally ends it without that mark and the error is only printed.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

		// 添加到内存
		FeedCache.getInstance().addNewPraiseById(praise);
		adapter.refreshView(false, false);

		// 进行网络请求
		if (FeedCache.getInstance().isConnectedFeedServer()) {
			FeedHandlerManager manager = new FeedHandlerManager();
			CreateNewPraiseCallback callback = new CreateNewPraiseCallback(praise, handler);
			try {
				manager.sendGoodRequest(praise, callback);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void doDelPraiseFeed(FeedComment praise) {
		hideKeyboard();
		handleContentClick();
		commentEt.setText("");
		commentLayout.setVisibility(View.GONE);
		// 更新数据库
		praise.state = 3;
		FeedCommentDB db = new FeedCommentDB();
		db.beginTransaction();
		try {
			db.setStateById(praise);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

		// 添加到内存
		FeedCache.getInstance().delFailPraiseById(praise);
		adapter.refreshView(false, false);

		// 进行网络请求
		if (FeedCache.getInstance().isConnectedFeedServer()) {
			// 有commentId时以commentId作为参数删除
			if (praise.commentId > 0) {
				FeedHandlerManager manager = new FeedHandlerManager();

				DelPraiseCallback callback = new DelPraiseCallback(praise.id);
				try {
					manager.sendCancelComment(praise.commentId, callback);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void showDelCommentPopWin(FeedCommentItem comment) {
		hideKeyboard();
		handleContentClick();
		// The popup gets the handler so it can post results back to this screen.
		commentDelPopWin = new FeedCommentDelBottomPopwin(this, comment, handler);
		commentDelPopWin.showAtLocation(mainView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * Sets the pull-down header's background image.
	 */
	public void changeFeedHeaderBg(Bitmap bg){
		pullDownView.setRefreshViewBg(bg);
	}

	/**
	 * 重发动态
	 * @param item
	 */
	public void doResendFeed(FeedItem item){
    	//首先更新数据
    	logger.info("FeedCircleAdatper...onClick...send_failure_layout");
    	// The cache is marked as sending and the item kept in resendFeed before any check, so the
    	// failure path can mark the same id failed again.
    	FeedCache.getInstance().changeFeedSendById(item.getFeed().id);
    	resendFeed = item;
    	
    	//判断网络是不是可用，可用先判断是否要发送图片	
    	if(ZzyUtil.ToastForNetState(this, false) ){
    		showDialog();
    		//判断是否要发送数据
    		boolean isSendPic = false;
    		if(item.getFeed().feedAttachs.size()>0){
	    		for(FeedAttach temp:item.getFeed().feedAttachs){
	    			if(!temp.isDown){
	    				isSendPic = true;
	    				//如果没发送，进行调用发送
	    				FeedAttachFileMsg.sendFeedAttach(temp);
	    			}
	    		}
	    		//发送完成后才可以继续发
	    		if(!isSendPic){
	    			logger.info("resend feed with pic had send success");
	    			handler.sendEmptyMessage(GlobalConstant.CREATE_NEW_FEED_ATTACH_SUCCESS);
	    		}
    		}else{
    			//如果附件无图片，直接重发
    			logger.info("resend feed without pic");
    			handler.sendEmptyMessage(GlobalConstant.CREATE_NEW_FEED_ATTACH_SUCCESS);
    		}
    	}else{
    		// Without a network the failure code marks the feed failed in the cache and clears
    		// resendFeed.
    		handler.sendEmptyMessage(GlobalConstant.CREATE_NEW_FEED_ATTACH_FAILURE);
    	}
    }

	private class FreshHandler extends Handler {

		/**
		 * Handles UI updates on the looper passed in, the main looper, whichever thread posted the
		 * message.
		 */
		public FreshHandler(Looper mainLooper) {
			super(mainLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
                case TO_SHOW_IMPUTMETHOD:
                    inputMethod.showSoftInput(commentEt, 0);
                    break;
                // Scrolling down shows MainActivity's bottom bar unless the comment bar is open;
                // scrolling up hides it.
                case FEED_LIST_SCROLL_DOWN:
                    showMainBottomView();
                    break;
                case FEED_LIST_SCROLL_UP:
                    hideMainBottomViewNotNotice();
                    break;
                case TO_SHOW_MAIN_BOTTOM_VIEW:
                    showBottomHadNotice();
                    break;
                // Posted by cache and download notifications that may come from other threads, so
                // the adapter is only touched here.
                case REFRESH_ADAPTER:
                    adapter.notifyDataSetChanged();
                    break;
                // Posted after model.refreshData finishes in the background: the adapter receives
                // the model list, the refreshing flag is cleared so another refresh may start, and
                // the pull header is closed.
                case REFRESH_ONREFRESH:
                    adapter.setDataList(model.getDataList());
                    adapter.refreshView(true, true);
                    GlobalData.IS_FRESHING_FEED_DATA = false;
                    pullDownView.RefreshComplete();
                    break;
                // Load-more counterpart of REFRESH_ONREFRESH: re-renders, clears the loading flag
                // and closes the footer progress.
                case REFRESH_ONMORE:
                    adapter.refreshView(false, true);
                    GlobalData.IS_LOADING_FEED_DATA = false;
                    pullDownView.notifyDidMore();
                    break;
                // Code 100 only re-renders the adapter without changing its list.
                case 100:
                    adapter.refreshView(false, false);
                    break;
                case GlobalConstant.CREATE_NEW_COMMENT_NOT_EXIST:
                case GlobalConstant.CREATE_NEW_PRAISE_NOT_EXIST:
                    adapter.refreshView(false, false);
                    AndroidUtil.showShortToast(FeedCircleActivity.this, R.string.feed_comment_not_exist);
                    break;
                // Hides the keyboard, face panel and comment bar, then restores MainActivity's
                // bottom bar.
                case TO_HIDE_BOTTOM_COMMENT_VIEW:
                    hideKeyboard();
                    handleContentClick();
                    commentLayout.setVisibility(View.GONE);
                    justShowBottomHadNotice();
                    break;
                // model.refreshData runs on a new thread; the adapter update is then posted back
                // as REFRESH_ONMORE so it happens on the main looper.
                case LOAD_MORE_DATA_OVER:
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            model.refreshData();
                            handler.sendEmptyMessage(REFRESH_ONMORE);
                        }

                    }).start();
                    break;
                case UPDATE_NEW_DATA_OVER:
                    new Thread(new Runnable() {

                        // refreshData runs in this background thread before REFRESH_ONREFRESH is
                        // posted.
                        @Override
                        public void run() {
                            model.refreshData();
                            handler.sendEmptyMessage(REFRESH_ONREFRESH);
                        }

                    }).start();
                    break;
                // Ends a deferred pull without loading and asks the user to try later;
                // TO_LOAD_LATER does the same for the footer.
                case TO_REFRESH_LATER:
                    pullDownView.RefreshComplete();
                    AndroidUtil.showShortToast_All(FeedCircleActivity.this, R.string.feed_refresh_try_later_please);
                    break;
                case TO_LOAD_LATER:
                    pullDownView.notifyDidMore();
                    AndroidUtil.showShortToast_All(FeedCircleActivity.this, R.string.feed_refresh_try_later_please);
                    break;
                // The updated items are copied from FeedCache into the model's update list and the
                // data rebuilt off the main thread before REFRESH_ONREFRESH.
                case GlobalConstant.FEED_REFRESH_SUCCESS:
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            FeedCache.getInstance().getUpdateFeedItem(model.getUpdateDataList());
                            model.refreshData();
                            handler.sendEmptyMessage(REFRESH_ONREFRESH);
                        }

                    }).start();
                    break;
				// Failure clears the refreshing flag itself, since no REFRESH_ONREFRESH follows.
				case GlobalConstant.FEED_REFRESH_FAILURE:
                    GlobalData.IS_FRESHING_FEED_DATA = false;
                    AndroidUtil.showShortToast_All(FeedCircleActivity.this, R.string.organ_refresh_failure);
                    pullDownView.RefreshComplete();
                    break;
                // Load-more counterpart: the loaded items are taken from FeedCache into the
                // model's load list before rebuilding.
                case GlobalConstant.FEED_LOAD_MORE_SUCCESS:
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            FeedCache.getInstance().getLoadFeedItem(model.getLoadDataList());
                            model.refreshData();
                            handler.sendEmptyMessage(REFRESH_ONMORE);
                        }

                    }).start();
                    break;
                case GlobalConstant.FEED_LOAD_MORE_FAILURE:
                    GlobalData.IS_LOADING_FEED_DATA = false;
                    AndroidUtil.showShortToast_All(FeedCircleActivity.this, R.string.load_more_failure);
                    pullDownView.notifyDidMore();
                    break;
                // With a resend in progress and a connection, the feed text is sent with a
                // callback given the handler; an IOException or no connection posts
                // CREATE_NEW_FEED_FAILURE, handled below.
                case GlobalConstant.CREATE_NEW_FEED_ATTACH_SUCCESS:
                    //图片已发送完成，继续发送动态内容
                    synchronized (resendLock) {
                        if (resendFeed.getFeed().id != -1) {
                            if (FeedCache.getInstance().isConnectedFeedServer()) {
                                FeedHandlerManager manager = new FeedHandlerManager();
                                logger.info("feedCircleActivity resendFeed and feed = " + resendFeed.getFeed());
                                CreateFeedMessageCallback callback = new CreateFeedMessageCallback(resendFeed.getFeed(), handler);
                                try {
                                    manager.sendNewFeedRequest(resendFeed.getFeed(), callback);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(GlobalConstant.CREATE_NEW_FEED_FAILURE);
                                }
                            } else {
                                handler.sendEmptyMessage(GlobalConstant.CREATE_NEW_FEED_FAILURE);
                            }
                        }
                    }
                    break;
                // Any of these four codes marks the feed failed in the cache and resets
                // resendFeed, so a second failure for the same resend is ignored; e.g. two
                // attachment failures give one toast.
                case GlobalConstant.CREATE_NEW_FEED_ATTACH_FAILURE:
                case GlobalConstant.CREATE_NEW_FEED_FAILURE:
                case GlobalConstant.CREATE_NEW_FEED_WRONG_LOCATION:
                case GlobalConstant.CREATE_NEW_FEED_WRONG_AUTH:
                    //重发失败
                    synchronized (resendLock) {
                        if (resendFeed.getFeed().id != -1) {
                            // 更新内存，更改状态
                            FeedCache.getInstance().changeFeedFailById(resendFeed.getFeed().id);
                            resendFeed = new FeedItem(new Feed());
                            // 更新UI
                            hideDialog();
                            AndroidUtil.showShortToast(FeedCircleActivity.this, R.string.publish_feed_failure);
                        }
                    }
                    break;
                // The source feed is gone: the resend is dropped without changing the cache.
                case GlobalConstant.CREATE_NEW_FEED_SOURCE_FEED_NOT_EXIST:
                    if (resendFeed.getFeed().id != -1) {
                        resendFeed = new FeedItem(new Feed());
                        hideDialog();
                        AndroidUtil.showShortToast(FeedCircleActivity.this, R.string.publish_feed_source_feed_not_exist);
                    }
                    break;
                // Success clears the resend, closes the wait dialog and confirms with a toast.
                case GlobalConstant.CREATE_NEW_FEED_SUCCESS:
                    synchronized (resendLock) {
                        resendFeed = new FeedItem(new Feed());
                        hideDialog();
                        AndroidUtil.showShortToast(FeedCircleActivity.this, R.string.publish_feed_success);
                    }
                    break;
                case GlobalConstant.DEL_FEED_SUCCESS:
                    hideDialog();
                    adapter.notifyDataSetChanged();
                    break;
                case GlobalConstant.DEL_FEED_FAILURE:
                    hideDialog();
                    AndroidUtil.showShortToast(FeedCircleActivity.this, R.string.result_failure);
                    break;
                case GlobalConstant.DEL_FEED_NOT_EXIST:
                    hideDialog();
                    AndroidUtil.showShortToast(FeedCircleActivity.this, R.string.feed_not_exist);
                    break;
                // Besides the toast, clears and closes the comment bar.
                case GlobalConstant.DEL_FEED_WRONG_AUTH:
                    commentEt.setText("");
                    commentLayout.setVisibility(View.GONE);
                    hideDialog();
                    AndroidUtil.showShortToast(FeedCircleActivity.this, R.string.publish_feed_auth_wrong);
                    break;
			}
		}

	}

	/**
	 * 监听listView的触屏事件
	 */
	private class OnListTouchlistener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			handler.sendEmptyMessage(TO_HIDE_BOTTOM_COMMENT_VIEW);
			return false;
		}
	}

	/**
	 * 表情选择
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Keeps the dot row in step with the face page shown.
			setcurrentPoint(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * 文本变更，主要用来匹配表情和@
	 */
	private class ChatTextWatch implements TextWatcher {
		/**
		 * True while the watcher edits the text itself: the nested beforeTextChanged returns at
		 * once and the nested onTextChanged clears the flag and returns, so its own replace calls
		 * are not processed again.
		 */
		private boolean isChanged = false;// 如果改变
		/**
		 * Mention picked in beforeTextChanged for removal in onTextChanged, since TextWatcher
		 * forbids changing the text from beforeTextChanged.
		 */
		private FeedAtItem delAtItem = null;// 需要进行删除的@

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			if(isChanged)return ;
			// After a mention insert the spans are already shifted, so this one change is skipped;
			// the flag is cleared below either way.
			if(!isChooseReturn){
				//根据情况进行@的删除或者position更改
				if(count == 1&&after==0){
					delAtItem = delOneAt(start,count,after);
				}else{
					changeAtIdsBytext(start, count, after);
				}
			}
			isChooseReturn = false;
		}

		@Override
		public void onTextChanged(CharSequence charS, int start, int before, int count) {
			if (isChanged) {
				isChanged = false;
				return;
			}
			// 将将需要删除的item进行删除
			if (delAtItem != null) {
				isChanged = true;
				int start1 = delAtItem.getPosition();
				int end1 = delAtItem.getPosition() + delAtItem.getLength() - 1;
				delAtItem = null;
				commentEt.getText().replace(start1, end1, "");
			}
			if(count <MIN_FACE_LENGTH){
				return ;
			}
			// Set before the replace so the nested callbacks from it are skipped.
			isChanged = true;
			FacesConverter converter = FacesConverter.getInstance();
			int regEnd = start+count;
			String src = charS.subSequence(start, regEnd).toString();
			// The inserted range is turned into a spannable with face images sized to the input's
			// line height and written back in place.
			SpannableString spanString = converter.getFacesSpannableString(src,
					FeedCircleActivity.this, commentEt.getLineHeight());
			commentEt.getText().replace(start, regEnd, spanString);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	private class BtnOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
            case R.id.publish_new_feed_btn:
                hideKeyboard();
                handleContentClick();
                // Publishing needs both permissions; otherwise the tip dialog from initView is
                // shown.
                if (AuthorityManager.getAuthSendFriendCircle() && AuthorityManager.getCircleAbility()) {
                    Intent intent = new Intent(FeedCircleActivity.this, PublishFeedMsgActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    tipDialog.show();
                }
                break;
            case R.id.feed_circle_titlebar_titleTv:
                ClickTitleToRefresh();
                break;
            case R.id.sendCommentbtn:
                hideKeyboard();
                handleContentClick();
                String content = commentEt.getText().toString();
                // Blank input is not sent and only closes the comment bar.
                if (content != null && !(commentEt.getText().toString().trim().length() < 1)) {
                    // Mention names are stripped out of the text first, so the length limit of 256
                    // applies to the text without them; an over-long draft stays unsent.
                    newcomment.content = getChangeEtStr(content);
                    if (newcomment.content.length() > MAX_INPUT_TEXT_LENGTH * 2) {
                        AndroidUtil.showShortToast_All(FeedCircleActivity.this, R.string.feed_comment_max_length);
                        break;
                    }
                    logger.info("FeedCircleActivity...onClick...sendCommentBtn");
                    // Mention positions are converted into positions within the stripped text.
                    newcomment.setAtIdList(changeAtToSend());
                    newcomment.getAtStr();
                    newcomment.updateTime = System.currentTimeMillis();
                    FeedCommentDB db = new FeedCommentDB();
                    db.beginTransaction();
                    try {
                        // The local row id is stored on the comment before it is shown and sent,
                        // so later updates can find the row.
                        long id = db.addItem(newcomment);
                        newcomment.id = id;
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        db.endTransaction();
                    }

                    commentEt.setText("");
                    commentLayout.setVisibility(View.GONE);

                    handler.sendEmptyMessage(TO_SHOW_MAIN_BOTTOM_VIEW);
                    FeedCache.getInstance().addNewCommentById(newcomment);
                    adapter.refreshView(false, false);
                    // Sent only while connected; the local copy is already in the cache and list
                    // either way.
                    if (FeedCache.getInstance().isConnectedFeedServer()) {
                        FeedHandlerManager manager = new FeedHandlerManager();
                        CreateNewCommentCallback callback = new CreateNewCommentCallback(newcomment, handler);
                        try {
                            manager.sendFeedCommentRequest(newcomment, callback);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // A fresh draft means a later setComment on the same feed starts over instead
                    // of reusing the sent comment.
                    newcomment = new FeedComment();
                    atIds = new ArrayList<FeedAtItem>();
                } else {
                    commentLayout.setVisibility(View.GONE);
                    handler.sendEmptyMessage(TO_SHOW_MAIN_BOTTOM_VIEW);
                }
                break;
            case R.id.toChooseFaceBtn:
                hideKeyboard();
                // 显示或隐藏表情
                if (faceLayout.getVisibility() == View.VISIBLE) {
                    handleContentClick();
                } else {
                    faceLayout.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            faceLayout.setVisibility(View.VISIBLE);
                        }
                    }, 200);
                }
                break;
            case R.id.commentedit:
                handleContentClick();
                break;
            case R.id.toChooseAtBtn:
                hideKeyboard();
                handleContentClick();

                // At most 10 mentions per comment.
                if (atIds.size() >= 10) {
                    AndroidUtil.showShortToast_All(FeedCircleActivity.this, R.string.feed_at_had_be_max);
                } else {
                    // Shared selection state for the picker: the current account and the reply
                    // target, or the feed author when replying to the feed, are pre-checked and
                    // disabled so they cannot be picked.
                    GlobalData.IS_NEED_GROUP_CHECK = true;
                    GlobalData.chooseChatAddHeads = new ArrayList<>();
                    GlobalData.chooseChatMemberNum = 0;
                    GlobalData.currentAccount.person.setCheck(true);
                    GlobalData.currentAccount.person.setEnable(false);
                    Person per = null;
                    if (newcomment.replyId != 0) {
                        per = PersonCache.getPersonById(newcomment.replyId);
                    } else {
                        per = PersonCache.getPersonById(FeedCache.getInstance().getFeedById(newcomment.feedId).personId);
                    }
                    if (null != per) {
                        per.setCheck(true);
                        per.setEnable(false);
                    }
                    Intent intent = new Intent(FeedCircleActivity.this, ChooseChatMemberActivity.class);
                    intent.putExtra("from_conver", 4);
                    intent.putExtra("hadAtCount",atIds.size());
                    // Started through MainActivity with TO_CHOOSE_AT; the chosen ids are handled
                    // in onActivityResult above.
                    MainActivity.instance.startActivityForResult(intent, TO_CHOOSE_AT);
                }
                break;
			}
		}
	}

	private class OnEditFocusChangeListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Gaining focus hides the face panel, so the keyboard and panel are never both
			// requested.
			if (hasFocus) {
				handleContentClick();
			}
		}

	}

	/**
	 * 设置滑动图片显示符
	 * 
	 * @param position
	 */
	private void setcurrentPoint(int position) {
		// Out-of-range or already selected pages are ignored; otherwise the old dot is re-enabled
		// and the new one disabled.
		if (position < 0 || position > (pageCount - 1) || currentPage == position) {
			return;
		}
		pointImgs[currentPage].setEnabled(true);
		// 更新新选择项
		pointImgs[position].setEnabled(false);
		// 更新记录
		currentPage = position;
	}

	/**
	 * Hiding needs a focused view's window token; with nothing focused the call is skipped.
	 */
	private void hideKeyboard() {
		// 需要把键盘隐藏并且清空正在输入界面
		if (getCurrentFocus() != null) {
			inputMethod.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Hides the face panel through post, so the change happens after the current event has been
	 * handled.
	 */
	public void handleContentClick() {
		if (faceLayout.getVisibility() == View.VISIBLE) {
			faceLayout.post(new Runnable() {

				@Override
				public void run() {
					faceLayout.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the face panel first, then the comment bar (clearing its text), and only
		// then leaves the screen.
		if (faceLayout.getVisibility() == View.VISIBLE) {
			faceLayout.setVisibility(View.GONE);
		} else if (commentLayout.getVisibility() == View.VISIBLE) {
			hideKeyboard();
			handleContentClick();
			commentEt.setText("");
			commentLayout.setVisibility(View.GONE);
			handler.sendEmptyMessage(TO_SHOW_MAIN_BOTTOM_VIEW);
		} else {
			super.onBackPressed();
		}
	}

	private void hideMainBottomView() {
		MainActivity.instance.hideBottomLayout();
	}

	/**
	 * The bottom bar stays hidden while the comment bar is open.
	 */
	private void showMainBottomView() {
		if (commentLayout.getVisibility() != View.VISIBLE)
			MainActivity.instance.showBottomLayout();
	}

	private void hideMainBottomViewNotNotice() {
		MainActivity.instance.hideBottomNotNotice();
	}

	private void showBottomHadNotice() {
		MainActivity.instance.showBottomHadNotice();
	}

	private void justShowBottomHadNotice() {
		MainActivity.instance.justShowBottomHadNotice();
	}

	
	/**
	 * 根据文字的改变更改@当中的位置,需要在beforeTextChanged中使用
	 * @param start
	 * @param count
	 * @param after
	 */
	private void changeAtIdsBytext(int start, int count, int after) {
		// Works in three cases. When more than one character is removed or replaced, spans
		// overlapping that range are dropped and later spans move by after-count; e.g. replacing 4
		// characters with 1 at 2 moves a span at 10 to 7. A single-character change drops the span
		// containing start and moves later ones the same way. A pure insert drops a span that
		// strictly contains start and moves spans at or after start by after.
		List<FeedAtItem> temp = new ArrayList<FeedAtItem>();
		for (FeedAtItem item : atIds) {
			if (count > 1) {
				// 删除或者替换
				if ( (item.position>=start&&item.position<start + count)
						||(item.position<start&&item.position+item.getLength()>start + count)
						||(item.position+item.getLength()>start
								&&item.position+item.getLength()<=start + count)) {
					// 覆盖
					temp.add(item);
				} else if (item.position >= start + count) {
					int offset = count - after;
					if (offset >= 0) {
						item.position -= offset;
					} else {
						item.position += after - count;
					}
				}
			} else if (count == 1) {
				if (item.position<=start&&item.position+item.getLength()-1>start) {
					temp.add(item);
				} else if (item.position >= start + count) {
					int offset = count - after;
					if (offset >= 0) {
						item.position -= offset;
					} else {
						item.position += after - count;
					}
				}
			} else {
				if(item.position<start&&item.position+item.getLength()>start){
					temp.add(item);
				}else if (item.position >= start){
					item.position+=after;
				}
			}
		}
		// Dropped spans are removed after the loop, since removing during the for-each would break
		// the iteration.
		atIds.removeAll(temp);
		Collections.sort(atIds);
	}
	
	
	/**
	 * 用于删除个数等于1的时候，文字上是遍历删除，需要将区域内的一个@删除，position进行更改
	 * @param start
	 * @param count
	 * @param after
	 */
	private FeedAtItem delOneAt(int start, int count, int after) {
		// Finds the span containing the deleted character, the last match if several. Spans after
		// it move back by that span's whole length, because onTextChanged will delete the rest of
		// it, or by 1 when none matched; e.g. a length-5 span at 3 moves a span at 12 to 7.
		FeedAtItem delete = null;
		for (FeedAtItem item : atIds) {
			if(item.position<=start&&item.position+item.getLength()-1>=start){
				delete = item;
			}
		}
		for(FeedAtItem item:atIds){
			if(item.position>=start+count){
				if(delete == null){
					item.position-=1;
				}else{
					item.position-=delete.getLength();
				}
			}
		}
		// Returns null when no span matched; removing null from the list changes nothing.
		atIds.remove(delete);
		Collections.sort(atIds);
		return delete;
	}

	/**
	 * 进行@的重排序
	 * 
	 * @param curCursor
	 * @param i
	 */
	private void sortAtIds(int curCursor, int i) {
		// Spans at or after the insert point move right by the inserted length i; a span the
		// cursor falls strictly inside would be split, so it is dropped.
		List<FeedAtItem> delete = new ArrayList<FeedAtItem>();
		for (FeedAtItem item : atIds) {
			if (item.getPosition() >= curCursor) {
				item.position += i;
			} else if (item.getPosition() < curCursor
					&& item.getPosition() + item.getLength() > curCursor) {
				delete.add(item);
			}
		}
		atIds.removeAll(delete);
		Collections.sort(atIds);
	}

	/**
	 * 将ats和一些位置进行转换
	 */
	private List<FeedAtItem> changeAtToSend() {
		// Each span's position is reduced by the total length of all earlier spans, giving its
		// place in the stripped text; e.g. spans at 0 (length 4) and 10 (length 5) become 0 and 6.
		List<FeedAtItem> ial = new ArrayList<FeedAtItem>();
		for(int i = 0;i<atIds.size();i++){
			ial.add(new FeedAtItem(atIds.get(i).position 
					- getChangeAtPos(i-1),atIds.get(i).personId,true));
		}
		return ial;
	}

	/**
	 * 将@的位置进行记录
	 * 
	 * @param lastAt
	 */
	private int getChangeAtPos(int lastAt) {
		// Sums the lengths of entries 0..lastAt; lastAt -1 gives 0 for the first mention.
		int pos = 0;
		for (int j = lastAt; j >=0; j--) {
			pos += atIds.get(j).getLength();
		}
		return pos;
	}

	private String getChangeEtStr(String src) {
		// Cuts each mention's characters out of the text, last to first so earlier positions stay
		// valid; e.g. length 20 with spans at 10 (length 5) and 0 (length 4) becomes 15 and then
		// 11 characters. A mention covering the whole text leaves an empty string.
		for(int i =atIds.size()-1;i>=0 ; i-- ){
			FeedAtItem item = atIds.get(i);
			if(item.position == 0){
				if(item.getLength() == src.length()){
					src = "";
				}else{
					src = src.substring(item.getLength());
				}
			}else if(item.position+item.getLength() == src.length()){
				src = src.substring(0, item.position);
			}else{
				src  =  src.substring(0, item.position)+src.substring(item.position+item.getLength());
			}
		}
		return src;
	}

	private void showDialog() {
		// The wait dialog is created once and reused.
		if (pd == null) {
			pd = AndroidUtil.createCustomeDialogDisCancle(this, R.string.please_wait);
		}
		pd.show();
	}

	private void hideDialog() {
		if (pd != null && pd.isShowing())
			pd.dismiss();
	}

	public void showCopyPopwin(String content,
			FeedCopyPopwin.IFeedCopyListener listener) {
		// Closes any open comment bar before showing the popup; the popup is built once and its
		// content and listener replaced on each call.
		isCommenting();
		if (null == copyPopwin) {
			copyPopwin =  new FeedCopyPopwin(this);
		}
		copyPopwin.setContent(content);
		copyPopwin.setListener(listener);
		copyPopwin.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
	}

	public void showConfirmDialog(final FeedItem feedItem) {
		// The dialog and its cancel button are set up once; the confirm listener is replaced on
		// each call so it acts on the feed passed this time.
		if (null == delDialog) {
			delDialog = new ZzyDialog(this);
			delDialog.setContentText(R.string.feed_confirm_to_del);
			delDialog.setCancelBtnListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					delDialog.dismiss();

				}
			});
		}
		delDialog.setConfirmBtnText(R.string.loginout_dialog_confirm);
		delDialog.setConfirmBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				delDialog.dismiss();
				// A feed with state 0 is deleted on the server, only while connected, with the
				// wait dialog shown until the DEL_FEED_* reply; any other state is removed from
				// the cache only.
				if (feedItem.getFeed().state == 0) {
					if (FeedCache.getInstance().isConnectedFeedServer()) {
						showDialog();
						FeedHandlerManager manager = new FeedHandlerManager();
						DelFeedCallback callback = new DelFeedCallback(feedItem.getId(), handler);
						try {
							manager.sendDelFeed(feedItem.getId(), callback);
						} catch (IOException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(GlobalConstant.DEL_FEED_FAILURE);
						}
					} else {
						
						AndroidUtil.showShortToast_All(FeedCircleActivity.this,
								R.string.connect_server_fail);
					}
				} else {
					FeedCache.getInstance().deleteFailureFeed(feedItem.getFeed().id);

					adapter.refreshView(false, false);
				}
			}

		});
		delDialog.show();
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference and undoes every registration made in initData.
		instance = null;
		
		adapter.clear();
		
		FeedCache.getInstance().removeINotice(this);
		FeedMessageManager.removeNotice(this);
		AttachRecvManage.getFeedAttachInstance().removeFeedINotice(this);
		AttachRecvManage.getFeedBGInstance().removeFeedINotice(this);
		PersonCache.removeIPersonChange(this);
		super.onDestroy();
	}

	@Override
	public void notifyUpdateFeed() {
		// Re-rendering goes through the handler so it runs on the main looper whatever thread
		// notifies.
		handler.sendEmptyMessage(REFRESH_ADAPTER);
	}

	@Override
	public void notifyDeleteFeeds(List<Feed> listToDel) {
		
	}

	@Override
	public void notifyDelFeedComment(long id,List<FeedComment> listToDel) {
		
	}

	@Override
	public void notifyUpdateFeeds(List<Feed> listToUpdate) {
		
	}

	@Override
	public void notifyUpdateFeedComment(long feedId,
			List<FeedComment> listToUpdate,short state) {
		
	}

	@Override
	public void allUpdate() {
		
	}

	@Override
	public void notifyRefreshFeed(List<Long> ids) {

		// Ignored while a refresh runs; during a load-more the pull is ended with a try-later
		// toast; otherwise the feeds reload without resetting unread counts.
		if (GlobalData.IS_FRESHING_FEED_DATA) {
			return;
		}
		if (GlobalData.IS_LOADING_FEED_DATA) {
			handler.sendEmptyMessage(TO_REFRESH_LATER);
			return;
		}
		if (!GlobalData.IS_FRESHING_FEED_DATA) {
			model.reloadData();
		}
	}
	@Override
	public void sendFileSuccess(long feedId) {
		// Ignored without an active resend. The attachment whose fileId matches the argument is
		// marked sent, and any other unsent attachment keeps isFinish false; e.g. with three
		// attachments and two already sent, the third posts CREATE_NEW_FEED_ATTACH_SUCCESS.
		synchronized (resendLock) {
			if (resendFeed.getFeed().id == -1)
				return;
			boolean isFinish = true;
			for(FeedAttach item:resendFeed.getFeedAttachs()){
				if(item.fileId == feedId){
					item.isDown = true;
				}else{
					if(!item.isDown)isFinish = false;
				}
			}
			//如果所有的图片都发送成功，那么继续发送文字数据
			if(isFinish){
				logger.info("resend feed pic success");
				handler.sendEmptyMessage(GlobalConstant.CREATE_NEW_FEED_ATTACH_SUCCESS);
			}
		}
	}

	@Override
	public void sendFileFailure(long feedId) {
		// Marks the matching attachment unsent and posts one failure code, whose handler case
		// marks the feed failed and clears resendFeed.
		synchronized (resendLock) {
			if (resendFeed.getFeed().id == -1)
				return;
			for(FeedAttach item:resendFeed.getFeedAttachs()){
				if(item.fileId == feedId){
					item.isDown = false;
					handler.sendEmptyMessage(GlobalConstant.CREATE_NEW_FEED_ATTACH_FAILURE);
					break;
				}
			}
		}
		
	}

	public void scrollToView(Rect rect) {
		adapter.scrollToView(rect);
	}

	@Override
	public void downLoadProgressUpdate(long id, int percent, short type) {
		
	}

	@Override
	public void downLoadFileSuccess(long id, String filePath, short type) {
		// Only type 5 downloads are handled: the path is stored on the attachment whose id
		// matches; the break ends the search within one feed, but later feeds are still scanned
		// and each match posts a re-render.
		if(type == 5){
			for(FeedItem item:model.getDataList()){
				for(FeedAttach attach:item.getFeedAttachs()){
					if(attach.id == id){
						attach.smallPicPath = filePath;
						handler.sendEmptyMessage(REFRESH_ADAPTER);
						break;
					}
				}
			}
		}
	}

	@Override
	public void downLoadFileFailure(long id, short type) {
		
	}

	@Override
	public void notifyRefreshFeedMessage() {
		// The count is read and shown on the UI thread, whatever thread delivered the notice.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int count = FeedMessageCache.getInstance().getUnreadCount();
				pullDownView.setUnreadText(count);
			}
		});
	}
	@Override
	public void downLoadFeedBgSuccess(final long personId) {
		// Only the current account's background is applied to the header.
		if(personId == GlobalData.currentAccount.person.personId){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pullDownView.setFeedBgByPersonId(personId);
					adapter.refreshView(false, false);
				}
			});
		}
	}
	@Override
	public void update(final Person p, final boolean isSiHeadchanged) {
		// Only changes to the current account's person refresh the header, on the UI thread.
		if(p.personId == GlobalData.currentAccount.person.personId){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshHeaderView();
				}
			});
		}
	}
	@Override
	public void update(final Person p, final ContactInfo i) {
		// Same rule as the other update: only the current account's person refreshes the header.
		if(p.personId == GlobalData.currentAccount.person.personId){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshHeaderView();
				}
			});
		}
	}
	
}
