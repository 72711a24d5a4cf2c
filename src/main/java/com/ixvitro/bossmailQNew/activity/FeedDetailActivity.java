/*
 * Shows one feed in full and lets the user praise it, cancel a praise, comment or reply, repost it
 * with @mentions, or delete it. doOnCreate builds the views and then loads the feed from FeedCache
 * on a background thread. The result goes to FeedDetailHandler on the main looper, which fills the
 * views and creates the adapters. Only after the first scroll settles does it register for push
 * updates, so notifications never reach views that are not yet bound. Each user action writes to
 * the local feed database first and sends a request only when FeedCache reports a server
 * connection; the callbacks report back through the same handler. The draft state (comment, atIds,
 * isComment) is shared by the click handlers, the TextWatcher and onActivityResult.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Dialog;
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.chat.FacesConverter;
import com.ixvitro.bossmailQNew.activity.feed.FeedCommentComparator;
import com.ixvitro.bossmailQNew.activity.feed.FeedCommentDelBottomPopwin;
import com.ixvitro.bossmailQNew.activity.feed.FeedDetailCommentAdapter;
import com.ixvitro.bossmailQNew.activity.feed.FeedImageGridAdapter;
import com.ixvitro.bossmailQNew.activity.feed.FeedInactivityTimer;
import com.ixvitro.bossmailQNew.activity.feed.FeedPraisePersonsAdapter;
import com.ixvitro.bossmailQNew.activity.feed.callback.CreateFeedMessageCallback;
import com.ixvitro.bossmailQNew.activity.feed.callback.CreateNewCommentCallback;
import com.ixvitro.bossmailQNew.activity.feed.callback.CreateNewPraiseCallback;
import com.ixvitro.bossmailQNew.activity.feed.callback.DelFeedCallback;
import com.ixvitro.bossmailQNew.activity.feed.callback.DelPraiseCallback;
import com.ixvitro.bossmailQNew.activity.feed.callback.FeedSelectCallback;
import com.ixvitro.bossmailQNew.activity.feed.item.FeedAtItem;
import com.ixvitro.bossmailQNew.activity.feed.item.FeedCommentItem;
import com.ixvitro.bossmailQNew.activity.feed.item.FeedItem;
import com.ixvitro.bossmailQNew.activity.iupdate.IFeedFileUpdater;
import com.ixvitro.bossmailQNew.activity.iupdate.feed.IFeedNotice;
import com.ixvitro.bossmailQNew.custom.FaceViewPager;
import com.ixvitro.bossmailQNew.custom.MeasureGridView;
import com.ixvitro.bossmailQNew.custom.ZzyDialog;
import com.ixvitro.bossmailQNew.custom.face.SysFacePageAdapter;
import com.ixvitro.bossmailQNew.custom.popwin.FeedCopyPopwin;
import com.ixvitro.bossmailQNew.custom.textview.LinkTextView;
import com.ixvitro.bossmailQNew.custom.textview.MeasureListView;
import com.ixvitro.bossmailQNew.data.GlobalConstant;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.FeedCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Feed;
import com.ixvitro.bossmailQNew.data.entity.FeedAttach;
import com.ixvitro.bossmailQNew.data.entity.FeedComment;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.feedDatabase.FeedCommentDB;
import com.ixvitro.bossmailQNew.feedDatabase.FeedDB;
import com.ixvitro.bossmailQNew.manage.AuthorityManager;
import com.ixvitro.bossmailQNew.manage.feed.FeedHandlerManager;
import com.ixvitro.bossmailQNew.skin.SkinManager;
import com.ixvitro.bossmailQNew.socket.attach.AttachRecvManage;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Detail screen for a single feed. It acts as an IFeedNotice and IFeedFileUpdater listener only
 * between the SCROLL_DATA_OVER message and onDestroy.
 */
public class FeedDetailActivity extends CoreActivity implements IFeedNotice, IFeedFileUpdater {
	/**
	 * Handled by sending a feed-select request for this feed and then calling onActivity on the
	 * inactivity timer again.
	 */
	public static final int FEED_DETAIL_REFRESH_TIME = 15;

	public static final int LOAD_FEED_DATA_SUCCESS = 1;

	public static final int LOAD_FEED_DATA_FAILURE = 2;
	
	public static final int SCROLL_DATA_OVER = 3;
	
	public static final int REFRESH_PRAISE_ADAPTER = 4;
	
	public static final int FEED_HAD_NOT_EXIST = 5;
	
	public static final int FEED_ATTACH_REFRESH = 20;

	/**
	 * Posted 100 ms after the comment bar is shown, so the soft keyboard is requested after
	 * commentEt has taken focus.
	 */
	public static final int TO_SHOW_IMPUTMETHOD = 45;

	/**
	 * Closes the keyboard and face panel and swaps the comment bar back to the bottom toolbar.
	 */
	public static final int TO_HIDE_BOTTOM_COMMENT_VIEW = 50;
	
	/**
	 * Request code for the member picker; its result is read in onActivityResult.
	 */
	public static final int TO_CHOOSE_AT = 10;

	/**
	 * onTextChanged runs face-code conversion only when at least this many characters arrive in
	 * one change, so single typed characters skip it.
	 */
	public static final int MIN_FACE_LENGTH = 5;

	/**
	 * Checked doubled: the text left after mention names are stripped may be at most 256
	 * characters.
	 */
	public static final int MAX_INPUT_TEXT_LENGTH = 128;

	private View mainView;

	private RelativeLayout titleLayout;

	private TextView titleTv;

	private Button backBtn;

	private Button rightBtn;

	private ScrollView totalScrollView;

	private LinearLayout contentLayout;

	private LinearLayout locationLayout;

	private TextView locationTv;

	private ImageView headIv;

	private TextView nameTv;

	private LinkTextView transportMsgTv;

	private LinearLayout transportView;

	private LinkTextView contentTv;

	private FeedImageGridAdapter imageadapter;

	private ImageView imageSingelView;

	private MeasureGridView imageMuliView;

	private TextView timeTv;

	private TextView delBtn;

	private LinearLayout toCommentBtn;

	private ImageView toCommentIv;

	private TextView toCommentTv;

	private LinearLayout toTransportBtn;

	private ImageView toTransportIv;

	private TextView toTransportTv;

	private LinearLayout toPraiseBtn;

	private ImageView toPraiseIv;

	private TextView toPraiseTv;

	/**
	 * Null until the background initData call sets it. Every handler case and listener that reads
	 * it assumes LOAD_FEED_DATA_SUCCESS has already run.
	 */
	private FeedItem feedDetail;

	private FeedDetailCommentAdapter commentAdapter;

	private MeasureListView commentList;

	private LinearLayout bottomToolLayout;

	private LinearLayout commentLayout;

	private Button sendCommentBtn;

	private EditText commentEt;

	private ImageView chooseAtBtn;

	private ImageView chooseFaceBtn;

	private GridView praiseGv;

	private ViewGroup praiseLayout;

	private FeedPraisePersonsAdapter fppAdapter;

	private RelativeLayout faceLayout;

	private FaceViewPager faceVp;

	/**
	 * One page indicator per face page; the disabled one marks the current page.
	 */
	private ImageView[] pointImgs;

	private LinearLayout pointLayout;

	private int pageCount;

	/**
	 * Index into pointImgs of the currently disabled indicator.
	 */
	private int currentPage;

	private SysFacePageAdapter pageAdapter;

	/**
	 * Read from the "feedId" intent extra, defaulting to 0. Pushed comment updates are matched
	 * against it.
	 */
	private long feedId;

	/**
	 * Wait dialog, created on first use and reused afterwards.
	 */
	private Dialog pd;

	private FeedDetailHandler handler;

	/**
	 * Draft comment or reply. setComment keeps it, and so keeps the typed text, when called again
	 * for the same feed, comment and reply target; a send replaces it with a fresh object.
	 */
	private FeedComment comment = new FeedComment();

	/**
	 * Mentions inside commentEt. Each has a character position and length in the edit text. The
	 * list is kept sorted by position, and the helpers below shift or drop entries as the text
	 * changes.
	 */
	private List<FeedAtItem> atIds = new ArrayList<FeedAtItem>();

	/**
	 * Set just before picked names are inserted, so beforeTextChanged skips the position
	 * bookkeeping that sortAtIds has already done for that insert; beforeTextChanged clears it
	 * again.
	 */
	private boolean isChooseReturn = false;

	/**
	 * True while the comment bar is composing a comment or reply, false while it composes a
	 * repost; the send button branches on it.
	 */
	private boolean isComment = true;

	private FeedInactivityTimer inactivityTimer;

	/**
	 * Largest side, in pixels, of a single attached image.
	 */
	private int dip95px;

	/**
	 * Grid width used when exactly four images are shown in two columns.
	 */
	private int dip125px;

	/**
	 * Grid width used for the three-column image grid.
	 */
	private int dip190px;
	
	private static int nomal_view_bg;
	
	private static int transport_view_bg;

	/**
	 * Created once; its confirm listener is replaced on every showConfirmDialog call.
	 */
	private ZzyDialog delDialog;

	private FeedCommentDelBottomPopwin commentDelPopWin;

	private FeedCopyPopwin copyPopwin;

	private Logger logger = Logger.getLogger("");

	private InputMethodManager inputMethod;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.feed_detail_layout);
		feedId = getIntent().getLongExtra("feedId", 0);
		dip95px = AndroidUtil.dip2px(this, 95);
		dip125px = AndroidUtil.dip2px(this, 125);
		dip190px = AndroidUtil.dip2px(this, 190);
		nomal_view_bg = getResources().getColor(R.color.scan_transparent);
		transport_view_bg = getResources().getColor(R.color.feed_long_content_bg);
		initView();
		initListener();
		showDialog();
		// The cache lookup runs off the main thread; its outcome comes back only as a handler
		// message.
		new Thread(new Runnable() {
			@Override
			public void run() {
				initData();
			}
		}).start();
	}

	/**
	 * Looks up every view and prepares the face-page indicator row before the skin is applied.
	 */
	private void initView() {
        inputMethod = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
		mainView = findViewById(R.id.feed_detail_mainview);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		titleTv = (TextView) findViewById(R.id.common_titlebar_titleName);
		rightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
		backBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
		rightBtn.setVisibility(View.INVISIBLE);
		titleTv.setText(R.string.feed_detail_title);
		backBtn.setText(R.string.goback);

		totalScrollView = (ScrollView) findViewById(R.id.total_scroll_view);
		headIv = (ImageView) findViewById(R.id.feed_detail_head_iv);
		nameTv = (TextView) findViewById(R.id.feed_detail_msg_name);
		transportMsgTv = (LinkTextView) findViewById(R.id.transport_msg);
		transportView = (LinearLayout) findViewById(R.id.transport_view_bg);
		contentLayout = (LinearLayout) findViewById(R.id.feed_detail_msg_layout);
		contentTv = (LinkTextView) findViewById(R.id.feed_detail_msg);
		imageSingelView = (ImageView) findViewById(R.id.feed_detail_msg_image_single);
		imageMuliView = (MeasureGridView) findViewById(R.id.feed_detail_msg_image_muli);
		locationLayout = (LinearLayout) findViewById(R.id.location_str_layout);
		locationTv = (TextView) findViewById(R.id.location_str_tv);
		timeTv = (TextView) findViewById(R.id.feed_time_tv);
		delBtn = (TextView) findViewById(R.id.feed_del_btn);
		commentList = (MeasureListView) findViewById(R.id.feed_detail_comment_list);
		bottomToolLayout = (LinearLayout) findViewById(R.id.bottom_toolbar_view);
		toCommentBtn = (LinearLayout) findViewById(R.id.feed_detail_comment);
		toCommentIv = (ImageView) findViewById(R.id.feed_detail_comment_iv);
		toCommentTv = (TextView) findViewById(R.id.feed_detail_comment_tv);
		toTransportBtn = (LinearLayout) findViewById(R.id.feed_detail_transport);
		toTransportIv = (ImageView) findViewById(R.id.feed_detail_transport_iv);
		toTransportTv = (TextView) findViewById(R.id.feed_detail_transport_tv);
		toPraiseBtn = (LinearLayout) findViewById(R.id.feed_detail_praise);
		toPraiseIv = (ImageView) findViewById(R.id.feed_detail_praise_iv);
		toPraiseTv = (TextView) findViewById(R.id.feed_detail_praise_tv);

		commentLayout = (LinearLayout) findViewById(R.id.to_comment_view);
		chooseAtBtn = (ImageView) findViewById(R.id.toChooseAtBtn);
		chooseFaceBtn = (ImageView) findViewById(R.id.toChooseFaceBtn);
		commentEt = (EditText) findViewById(R.id.commentedit);
		sendCommentBtn = (Button) findViewById(R.id.sendCommentbtn);

		praiseGv = (GridView) findViewById(R.id.feed_detail_praise_persons_gv);
		
		praiseLayout = (ViewGroup) findViewById(R.id.feed_detail_praise_layout);
		faceLayout = (RelativeLayout) findViewById(R.id.feedFaceLayout);
		faceVp = (FaceViewPager) findViewById(R.id.feedFaceVp);
		pointLayout = (LinearLayout) findViewById(R.id.feedFaceTabLayout);
		pageCount = FacesConverter.getInstance().getPageCount();
		pointImgs = new ImageView[pageCount];
		// Walks 24 child slots of pointLayout. The first pageCount slots become enabled, tagged
		// indicators and the rest are hidden. For example, with 3 pages, children 0 to 2 are
		// indicators and 3 to 23 are GONE.
		for (int i = 0; i < 24; i++) {
			if (i < pageCount) {
				pointImgs[i] = (ImageView) pointLayout.getChildAt(i);
				pointImgs[i].setEnabled(true);
				pointImgs[i].setTag(i);
			} else {
				pointLayout.getChildAt(i).setVisibility(View.GONE);
			}
		}

		initSkin();
	}
	
	/**
	 * Needs feedDetail. Delete is offered when the feed was sent by the current user, or when the
	 * account has both the delete-circle authority and circle ability.
	 */
	private void showBottomTool(){
		commentLayout.setVisibility(View.GONE);
		bottomToolLayout.setVisibility(View.VISIBLE);
		if (feedDetail.isSend() || (AuthorityManager.getAuthDeleteCircle() && AuthorityManager.getCircleAbility())) {
			delBtn.setVisibility(View.VISIBLE);
		} else {
			delBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Applies the current skin's backgrounds, icons and text colours. It reads pointImgs, so it
	 * must run after the indicator loop.
	 */
	private void initSkin() {
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());

		chooseAtBtn.setImageResource(skinManager.getiSkin().getCommentAtBottomBtnBg());
		chooseFaceBtn.setImageResource(skinManager.getiSkin().getCommentFaceBottomBtnBg());

		toCommentTv.setTextColor(getResources().getColorStateList(skinManager.getiSkin().getFeedDetailBottomTextColor()));
		toPraiseTv.setTextColor(getResources().getColorStateList(skinManager.getiSkin().getFeedDetailBottomTextColor()));
		toTransportTv.setTextColor(getResources().getColorStateList(skinManager.getiSkin().getFeedDetailBottomTextColor()));
		
		toCommentIv.setImageResource(skinManager.getiSkin().getFeedCommentTextIconBigBg());
		toPraiseIv.setImageResource(skinManager.getiSkin().getFeedCommentPraiseIconBigBg());
		toTransportIv.setImageResource(skinManager.getiSkin().getFeedTransportIconBg());
		
		faceLayout.setBackgroundColor(getResources().getColor(skinManager.getiSkin().getChatFaceBg()));
		pointLayout.setBackgroundColor(getResources().getColor(skinManager.getiSkin().getChatFaceBg()));
		for (int i = 0; i < pageCount; i++) {
			pointImgs[i].setImageResource(skinManager.getiSkin().getChatFacePageBtnBg());
		}

		sendCommentBtn.setBackgroundResource(skinManager.getiSkin().getChatSendBtnBg());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		} else {
			if (requestCode == TO_CHOOSE_AT) {
				if (data == null) {
					return;
				}

				List<Long> chooseAtIds = new ArrayList<Long>();
				@SuppressWarnings("unchecked")
				List<Long> tempAtIds = (List<Long>) data.getSerializableExtra("atIds");
				chooseAtIds = tempAtIds;
				int position;
				position = commentEt.getSelectionEnd();
				for (long atPersoinId : chooseAtIds) {
					FeedAtItem item = new FeedAtItem(position, atPersoinId, true);
					String info = item.getName();
					sortAtIds(position, item.getLength());
					atIds.add(item);
					Collections.sort(atIds);
					Editable text = commentEt.getEditableText();
					isChooseReturn = true;
					// A cursor at the very end, or a negative selection, falls through to append.
					if (position >= 0 && position < text.length()) {
						text.insert(position, info);
					} else {
						text.append(info);
					}
					position = commentEt.getSelectionEnd();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Creates the main-looper handler and the inactivity timer that is given it, then wires all
	 * click, touch, focus, page and text listeners.
	 */
	private void initListener() {
		handler = new FeedDetailHandler(getMainLooper());
		inactivityTimer = new FeedInactivityTimer(handler);
		BtnOnClickListener listener = new BtnOnClickListener();
		backBtn.setOnClickListener(listener);
		headIv.setOnClickListener(listener);
		nameTv.setOnClickListener(listener);
		totalScrollView.setOnTouchListener(new OnListTouchlistener());
		locationLayout.setOnClickListener(listener);
		delBtn.setOnClickListener(listener);
		imageSingelView.setOnClickListener(listener);
		toCommentBtn.setOnClickListener(listener);
		toPraiseBtn.setOnClickListener(listener);
		toTransportBtn.setOnClickListener(listener);
		transportView.setOnClickListener(listener);
		contentLayout.setOnClickListener(listener);
		sendCommentBtn.setOnClickListener(listener);
		chooseAtBtn.setOnClickListener(listener);
		chooseFaceBtn.setOnClickListener(listener);
		commentEt.setOnClickListener(listener);
		commentEt.setOnClickListener(listener);
		commentEt.setOnFocusChangeListener(new OnEditFocusChangeListener());

		faceVp.setOnPageChangeListener(pageChangeListener);

		imageMuliView.setOnItemClickListener(new ImageItemOnClickListener());

		commentEt.addTextChangedListener(new ChatTextWatch());
		// Hides the face panel and asks for the keyboard. It returns false so the EditText still
		// handles the touch itself, for example to place the cursor.
		commentEt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				faceLayout.setVisibility(View.GONE);
				inputMethod.showSoftInput(commentEt, 0);
				if (!commentEt.hasFocus()) {
					commentEt.requestFocus();
				}
				return false;
			}
		});
	}

	/**
	 * Runs on the loader thread. A null result from the cache leads to the failure message, which
	 * closes the screen.
	 */
	private void initData() {
		feedDetail = FeedCache.getInstance().getFeedByIdAndRefresh(feedId);
		if (feedDetail != null) {
			handler.sendEmptyMessage(LOAD_FEED_DATA_SUCCESS);
		} else {
			handler.sendEmptyMessage(LOAD_FEED_DATA_FAILURE);
		}
	}
	
	/**
	 * Both a query and an action. When the comment bar is open, it posts the hide message and
	 * returns true, so callers treat a tap while composing as only closing the bar.
	 */
	public boolean isCommenting(){
		if(commentLayout.getVisibility() == View.VISIBLE){
			handler.sendEmptyMessage(TO_HIDE_BOTTOM_COMMENT_VIEW);
			return true;
		}
		return false;
	}

	/**
	 * Waits 400 ms for the comment bar and keyboard to lay out, then scrolls so the tapped row's
	 * bottom meets the bar's top. Example: a row bottom of 900 and a bar top of 600 scroll the
	 * view by 300.
	 */
	public void toScrollView(final Rect rect) {
		totalScrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				Rect sRect = new Rect();
				commentLayout.getGlobalVisibleRect(sRect);
				totalScrollView.scrollBy(0, rect.bottom - sRect.top);
			}
		}, 400);
	}

	/**
	 * Hides the praise grid when nobody has praised, and picks the filled or hollow praise icon
	 * from isHadPraise.
	 */
	private void refreshPraiseIv() {
		if(feedDetail.getPraiseComments().size() < 1){
			praiseLayout.setVisibility(View.GONE);
		}else{
			praiseLayout.setVisibility(View.VISIBLE);
		}
		
		if (!feedDetail.isHadPraise()) {
			toPraiseIv.setImageResource(SkinManager.getInstance().getiSkin().getFeedCommentPraiseIconBigBg());
		} else {
			toPraiseIv.setImageResource(SkinManager.getInstance().getiSkin().getFeedCommentPraiseIconBigIv());
		}
	}

	/**
	 * The feedId parameter shadows the field. Feed state 1 is treated as a deleted feed. A
	 * commentId of 0 means a plain comment with an empty hint; otherwise the hint names the feed
	 * author when replyId is 0, else the replied person, or the raw id when that person is not
	 * cached.
	 */
	public void setComment(long feedId, long commentId, long replyId) {
		if (feedDetail.getFeed().state == 1) {
			showBottomTool();
			AndroidUtil.showShortToast_All(this, R.string.feed_not_exist);
			return;
		}
		isComment = true;
		commentLayout.setVisibility(View.VISIBLE);
		bottomToolLayout.setVisibility(View.GONE);
		if (commentId != 0) {
			if (replyId == 0) {
				commentEt.setHint(getResources().getString(R.string.reply) + " " + feedDetail.getName() + "：");
			} else {
				Person person = PersonCache.getPersonById(replyId);
				if(person != null){
					commentEt.setHint(getResources().getString(R.string.reply) + " " + person.name + "：");
				}else{
					commentEt.setHint(getResources().getString(R.string.reply) + " " + replyId + "：");
				}
			}
		} else {
			commentEt.setHint("");
		}
		// The same feed, comment and reply target resumes the existing draft; any other target
		// starts a new one and drops the text and mentions.
		if (comment.replyCommentId == commentId && feedId == comment.feedId && comment.replyId == replyId) {
			commentEt.requestFocus();
		} else {
			comment = new FeedComment();
			commentEt.setText("");
			atIds = new ArrayList<FeedAtItem>();
			comment.personId = GlobalData.currentAccount.person.personId;
			comment.feedId = feedId;
			comment.replyCommentId = commentId;
			comment.replyId = replyId;
			// Type 0 is a comment (praises use type 1). State 2 is one of the two states the
			// praise toggle treats as cancellable.
			comment.type = 0;
			comment.state = 2;
			commentEt.requestFocus();
		}
		Message message = new Message();
		message.what = TO_SHOW_IMPUTMETHOD;
		handler.sendMessageDelayed(message, 100);
	}

	/**
	 * Builds a praise (type 1, state 2) and stores it in one transaction, reusing the existing row
	 * for this feed and person when there is one. It then updates the in-memory list and grid, and
	 * sends the request only when connected. Offline, the praise exists only locally. A database
	 * exception is printed and the UI update still proceeds.
	 */
	public void doPraiseFeed() {
		if (isCommenting()) {
			return;
		}
		if (feedDetail.getFeed().state == 1) {
			AndroidUtil.showShortToast_All(this, R.string.feed_not_exist);
			return;
		}
		hideKeyboard();
		handleContentClick();
		showBottomTool();
		
		// A local variable that shadows the draft field, so praising leaves any typed comment
		// untouched.
		final FeedComment comment = new FeedComment();
		comment.feedId = feedDetail.getId();
		comment.updateTime = System.currentTimeMillis();
		comment.type = 1;
		comment.state = 2;
		comment.personId = GlobalData.currentAccount.person.personId;
		FeedCommentDB feedCommentDB = new FeedCommentDB();
		feedCommentDB.beginTransaction();
		try {
			FeedComment dbComment = feedCommentDB.isExistPraise(comment.feedId, comment.personId);
			if(dbComment != null){
				comment.id = dbComment.id;
				comment.commentId = dbComment.commentId;
				feedCommentDB.setStateById(comment);  //赞的取消和赞是一条记录。
			}else{
				comment.id = feedCommentDB.addItem(comment);
			}
			feedCommentDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			feedCommentDB.endTransaction();
		}
		
		
		// Locks the praise list, the same monitor notifyUpdateFeedComment holds while sorting it.
		synchronized (feedDetail.getPraiseComments()) {
			feedDetail.getPraiseComments().add(comment);
			feedDetail.initPraisePersons();
		}
		fppAdapter.addPerson(GlobalData.currentAccount.person.personId);
		fppAdapter.notifyDataSetChanged();
		refreshPraiseIv();
		
		if(!FeedCache.getInstance().isConnectedFeedServer()){
			return;
		}

		FeedHandlerManager manager = new FeedHandlerManager();
		CreateNewPraiseCallback callback = new CreateNewPraiseCallback(comment, handler);
		try {
			manager.sendGoodRequest(comment, callback);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks the praise with state 3 locally, removes it from memory and from the cache of failed
	 * praises, and sends a cancel request only when connected and the praise carries a positive
	 * commentId. Otherwise only the local state changes.
	 */
	public void doDelPraiseFeed(final FeedComment comment) {
		if (isCommenting()) {
			return;
		}
		if (feedDetail.getFeed().state == 1) {
			AndroidUtil.showShortToast_All(this, R.string.feed_not_exist);
			return;
		}
		hideKeyboard();
		handleContentClick();
		showBottomTool();
		comment.state = 3;
		FeedCommentDB feedCommentDB = new FeedCommentDB();
		feedCommentDB.beginTransaction();
		try {
			feedCommentDB.setStateById(comment);
			feedCommentDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			feedCommentDB.endTransaction();
		}
		
		synchronized (feedDetail.getPraiseComments()) {
			feedDetail.getPraiseComments().remove(comment);
			feedDetail.initPraisePersons();
		}
		fppAdapter.removePerson(GlobalData.currentAccount.person.personId);
		fppAdapter.notifyDataSetChanged();
		refreshPraiseIv();
		
		FeedCache.getInstance().delFailPraiseById(comment);
		
		if(!FeedCache.getInstance().isConnectedFeedServer()){
			return;
		}
		
		if(comment.commentId > 0){
			FeedHandlerManager manager = new FeedHandlerManager();
			DelPraiseCallback callback = new DelPraiseCallback(comment.id);
			try {
				manager.sendCancelComment(comment.commentId, callback);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The popup is created once and reused; the content and listener are replaced on each call.
	 */
	public void showCopyPopwin(String content,FeedCopyPopwin.IFeedCopyListener listener){
		hideKeyboard();
		if(copyPopwin == null){
			copyPopwin = new FeedCopyPopwin(this);
		}
		copyPopwin.setContent(content);
		copyPopwin.setListener(listener);
		copyPopwin.showAtLocation(titleLayout.getRootView(), Gravity.BOTTOM, 0, 0);
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int page) {
			setcurrentPoint(page);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	/**
	 * Ignores out-of-range pages and the current page. Otherwise it re-enables the old indicator
	 * and disables the new one; for example, moving from 0 to 2 enables indicator 0 and disables
	 * indicator 2.
	 */
	private void setcurrentPoint(int page) {
		if (page < 0 || page > pageCount - 1 || currentPage == page) {
			return;
		}
		pointImgs[currentPage].setEnabled(true);
		pointImgs[page].setEnabled(false);
		currentPage = page;
	}

	/**
	 * Hides the keyboard using the focused view's window token; it does nothing when no view has
	 * focus.
	 */
	private void hideKeyboard() {
		if (getCurrentFocus() != null) {
			inputMethod.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * One listener for all clickable views, dispatched on view id.
	 */
	private class BtnOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.common_titlebar_leftBtn:
				FeedDetailActivity.this.finish();
				break;
			case R.id.feed_del_btn:
				// isCommenting is called only for its side effect of closing the comment bar; the
				// confirm dialog opens either way.
				isCommenting();
				showConfirmDialog();
				break;
			case R.id.feed_detail_praise:
			case R.id.feed_praise_iv:
				if(isCommenting()){
					break;
				}
				// Not yet praised: add a praise. Already praised: cancel the user's own praise,
				// but only one in state 0 or 2, and only while FeedCircleActivity.instance exists
				// and is not commenting. When no praise passes these checks, the tap does nothing.
				if (!feedDetail.isHadPraise()) {
					doPraiseFeed();
				} else {
					for (final FeedComment praise : feedDetail.getPraiseComments()) {
						if(praise.personId != GlobalData.currentAccount.person.personId){
							continue;
						}
						// 只有已发送或发送中的赞可以取消
						if (praise.state != 0 && praise.state != 2) {
							continue;
						}
						if(FeedCircleActivity.instance == null || FeedCircleActivity.instance.isCommenting()){
							continue;
						}
						
						if (feedDetail.getFeed().state == 1) {
							AndroidUtil.showShortToast_All(FeedDetailActivity.this, R.string.feed_not_exist);
							break;
						}
						doDelPraiseFeed(praise);
						break;
					}
				}

				break;
			case R.id.feed_detail_head_iv:
			case R.id.feed_detail_msg_name: {
				isCommenting();
				// A missing person, or one whose type flag is true, gets a toast instead of the
				// profile, and that person's feeds and comments are purged from the cache.
				if (feedDetail.getPerson() == null || feedDetail.getPerson().type) {
					AndroidUtil.showShortToast_All(FeedDetailActivity.this, R.string.person_not_exist);
					if (feedDetail.getPerson() != null) {
						FeedCache.getInstance().deletePersonFeedAndComment(feedDetail.getPerson().personId);
					}
					return;
				}
				
				Intent intent = new Intent(FeedDetailActivity.this, MyFeedListActivity.class);
				intent.putExtra("personId",feedDetail.getPerson().personId);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			}
			case R.id.feed_detail_msg_image_single:
				// The gallery reads its images from the global galleryImageData, so it is set
				// before the start call; index 0 is the single image.
				GlobalData.galleryImageData = feedDetail.getFeedAttachs();
				GalleryImageActivity.startGalleryImageActivity(FeedDetailActivity.this, 0, 0, feedDetail.getSourcePersonId(), true, true);
				break;
			case R.id.feed_detail_comment:
				if (!isCommenting()) {
					setComment(feedId, 0, 0);
				}
				break;
			case R.id.feed_detail_transport:
				if (isCommenting()) {
					return;
				}
				if (feedDetail.getFeed().state == 1) {
					showBottomTool();
					AndroidUtil.showShortToast_All(FeedDetailActivity.this, R.string.feed_not_exist);
					return;
				}
				// Already in repost mode, the bar reopens with its text kept. Coming from comment
				// mode, the mode is switched and the text and mentions are cleared. The draft
				// comment object itself is left as it was.
				if (!isComment) {
					commentLayout.setVisibility(View.VISIBLE);
					commentEt.setHint(R.string.chat_item_repost);
					bottomToolLayout.setVisibility(View.GONE);
					commentEt.requestFocus();
				} else {
					isComment = false;
					commentLayout.setVisibility(View.VISIBLE);
					commentEt.setHint(R.string.chat_item_repost);
					bottomToolLayout.setVisibility(View.GONE);
					commentEt.setText("");
					atIds = new ArrayList<FeedAtItem>();
					commentEt.requestFocus();
				}
				Message message = new Message();
				message.what = TO_SHOW_IMPUTMETHOD;
				handler.sendMessageDelayed(message, 100);
				break;
			case R.id.feed_detail_msg_layout:
			case R.id.transport_view_bg:
				isCommenting();
				// Only reposts (type 1) react. A source in state 0 opens in a new detail screen;
				// state 1 shows a toast; any other state does nothing.
				if (feedDetail.getType() == 1) {
					if (feedDetail.getSourceFeed().state == 0) {
						Intent toFeedDetail = new Intent(FeedDetailActivity.this,FeedDetailActivity.class);
						toFeedDetail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						toFeedDetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						toFeedDetail.putExtra("feedId", feedDetail.getSourceFeed().feedId);
						startActivity(toFeedDetail);
					}else if(feedDetail.getSourceFeed().state == 1){
						AndroidUtil.showShortToast_All(FeedDetailActivity.this, R.string.source_feed_not_exist);
					}
				}
				break;
			case R.id.location_str_layout:
				isCommenting();
				Intent location = new Intent(FeedDetailActivity.this,LocationActivity.class);
				// The coordinates are stored as strings and parsed here as latitude and longitude.
				location.putExtra("latitude", Double.parseDouble(feedDetail.getFeed().xPosition));
				location.putExtra("lontitude", Double.parseDouble(feedDetail.getFeed().yPosition));
				location.putExtra("locationStr", feedDetail.getFeed().locationStr);
				startActivity(location);
				break;
			case R.id.toChooseAtBtn:
				hideKeyboard();
				handleContentClick();
				// At most 10 mentions per draft.
				if (atIds.size() >= 10) {
					AndroidUtil.showShortToast_All(FeedDetailActivity.this, R.string.feed_at_had_be_max);
					return;
				}
				// Prepares global picker state. The current user and the person being addressed
				// are pre-checked and disabled so they cannot be picked. That person is the reply
				// target or the feed author when commenting, and the feed author when reposting.
				GlobalData.IS_NEED_GROUP_CHECK = true;
				GlobalData.chooseChatAddHeads = new ArrayList<>();
				GlobalData.chooseChatMemberNum = 0;
				GlobalData.currentAccount.person.setCheck(true);
				GlobalData.currentAccount.person.setEnable(false);
				Person curPerson = null;
				if(isComment){
					if(comment.replyId != 0){
						curPerson = PersonCache.getPersonById(comment.replyId);
					}else{
						curPerson = PersonCache.getPersonById(FeedCache.getInstance().getFeedById(comment.feedId).personId);
					}
				}else{
					curPerson = PersonCache.getPersonById(feedDetail.getPerson().personId);
				}
				
				if(curPerson != null){
					curPerson.setCheck(true);
					curPerson.setEnable(false);
				}
				
				Intent intent = new Intent(FeedDetailActivity.this, ChooseChatMemberActivity.class);
				intent.putExtra("hadAtCount", atIds.size());
				intent.putExtra("from_conver", 4);
				startActivityForResult(intent, TO_CHOOSE_AT);
				break;
			case R.id.toChooseFaceBtn:
				hideKeyboard();
				// Toggles the face panel. Showing it is delayed 200 ms so the keyboard has closed
				// first.
				if (faceLayout.getVisibility() == View.VISIBLE) {
					handleContentClick();
				} else {
					faceLayout.postDelayed(new Runnable() {
						public void run() {
							faceLayout.setVisibility(View.VISIBLE);
						}
					}, 200);
				}
				break;
			case R.id.sendCommentbtn:
				hideKeyboard();
				handleContentClick();
				// Comment mode. Whitespace-only text just closes the bar. Otherwise mention names
				// are stripped from the content and the mentions are re-based onto the stripped
				// text. The comment is stored locally, appended to the list and sent when
				// connected, and in every case a fresh draft follows.
				if (isComment) {
					String content = commentEt.getText().toString();
					if(content == null || commentEt.getText().toString().trim().length() < 1){
						showBottomTool();
						return;
					}
					// Example: "@Ann hi" with a mention at 0 of length 4 stores " hi" as content
					// and sends the mention at offset 0.
					comment.content = getChangeEtStr(content);
					if (comment.content.length() > MAX_INPUT_TEXT_LENGTH*2) {// 参与评论的字数字数限制
						AndroidUtil.showShortToast_All(FeedDetailActivity.this, R.string.feed_comment_max_length);
						return;
					}

					comment.setAtIdList(changeAtToSend());
					comment.getAtStr();
					comment.updateTime = System.currentTimeMillis();
					
					FeedCommentDB feedCommentDB = new FeedCommentDB();
					feedCommentDB.beginTransaction();
					try {
						comment.id = feedCommentDB.addItem(comment);
						feedCommentDB.setTransactionSuccessful();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						feedCommentDB.endTransaction();
					}
					
					showBottomTool();
					commentEt.setText("");
					synchronized (feedDetail.getCommentComments()) {
						feedDetail.getCommentComments().add(new FeedCommentItem(comment));
					}
					commentAdapter.notifyDataSetChanged();
					
					if(!FeedCache.getInstance().isConnectedFeedServer()){
						comment = new FeedComment();
						isComment = true;
						atIds = new ArrayList<FeedAtItem>();
						return;
					}

					FeedHandlerManager manager = new FeedHandlerManager();
					CreateNewCommentCallback callback = new CreateNewCommentCallback(comment, handler);
					try {
						manager.sendFeedCommentRequest(comment, callback);
					} catch (IOException e) {
						e.printStackTrace();
					}

					comment = new FeedComment();
					isComment = true;
					atIds = new ArrayList<FeedAtItem>();
				} else {
					// Repost mode. Empty text with no mentions uses the default repost label. A
					// repost of a repost points at the original source feed rather than this one.
					if (feedDetail.getFeed().state == 1) {
						showBottomTool();
						AndroidUtil.showShortToast_All(FeedDetailActivity.this, R.string.feed_not_exist);
						return;
					}
					String msg = commentEt.getText().toString();
					Feed newFeed = new Feed();
					if (msg == null || commentEt.getText().toString().trim().length() < 1) {
						if(atIds.size() < 1){
							newFeed.content = getResources().getString(R.string.feed_circle_transport);
						} else {
							newFeed.content = getChangeEtStr(msg);
						}
					} else {
						newFeed.content = getChangeEtStr(msg);
					}
					if (newFeed.content.length() > MAX_INPUT_TEXT_LENGTH*2) {
						AndroidUtil.showShortToast_All(FeedDetailActivity.this, R.string.feed_comment_max_length);
						return;
					}
					newFeed.personId = GlobalData.currentAccount.person.personId;
					newFeed.updateTime = System.currentTimeMillis();
					newFeed.isDown = 1;
					newFeed.state = 3;
					newFeed.sourceType = 2L;
					newFeed.recv_type = 0;
					
					if(feedDetail.getType() != 0){
						newFeed.sourceFeedId = feedDetail.getFeed().sourceFeedId;
					}else{
						newFeed.sourceFeedId = feedDetail.getId();
					}
					newFeed.sourcePersonId = feedDetail.getPerson().personId;

					newFeed.xPosition = "";
					newFeed.yPosition = "";
					newFeed.locationStr = "";
					newFeed.setAtIdList(changeAtToSend());
					newFeed.getAtStr();

					// The new feed is stored locally and added to the cache and to an open
					// MyFeedListActivity before any network attempt.
					FeedDB feedDB = new FeedDB();
					feedDB.beginTransaction();
					try {
						newFeed.id = feedDB.addItem(newFeed);
						feedDB.setTransactionSuccessful();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						feedDB.endTransaction();
					}
					
					final FeedItem newFeedItem = new FeedItem(newFeed);

					FeedCache.getInstance().addNewFeed(newFeedItem);
					if (MyFeedListActivity.instance != null) {
						MyFeedListActivity.instance.addNewFeed(newFeedItem);
					}

					// A request goes out only when connected and the insert returned an id other
					// than -1. Offline, the failure message is posted, which shows a failure toast
					// and restores the toolbar even though the local copy was already added.
					if (FeedCache.getInstance().isConnectedFeedServer()) {
						logger.info("feedDetailActivity transport feed and feed = "+newFeed);
						if(newFeed.id != -1){
							showDialog();
							FeedHandlerManager manager = new FeedHandlerManager();
							CreateFeedMessageCallback createFeedCallback = new CreateFeedMessageCallback(newFeed,	handler);
							try {
								manager.sendNewFeedRequest(newFeed, createFeedCallback);
							} catch (IOException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(GlobalConstant.CREATE_NEW_FEED_FAILURE);
							}
						}
					} else {
						handler.sendEmptyMessage(GlobalConstant.CREATE_NEW_FEED_FAILURE);
					}

					isComment = true;
					comment = new FeedComment();
					commentEt.setText("");
				}
				break;
			// A tap on the edit field closes the face panel.
			case R.id.commentedit:
				handleContentClick();
			}
		}
	}

	/**
	 * Any touch on the scroll area closes the comment bar; it returns false so scrolling still
	 * happens.
	 */
	private class OnListTouchlistener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			handler.sendEmptyMessage(TO_HIDE_BOTTOM_COMMENT_VIEW);
			return false;
		}
	}

	private class OnEditFocusChangeListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if (hasFocus) {
				handleContentClick();
			}
		}
	}

	/**
	 * Hides the face panel through post, so the change runs after the current event has finished.
	 */
	public void handleContentClick() {
		if (faceLayout.getVisibility() == View.VISIBLE) {
			faceLayout.post(new Runnable() {
				public void run() {
					faceLayout.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Keeps atIds aligned with the edit text and turns inserted face codes into image spans.
	 * isChanged marks edits made by this watcher: the nested beforeTextChanged returns at once,
	 * and the nested onTextChanged clears the flag and returns, so the watcher's own replacements
	 * are not processed again.
	 */
	private class ChatTextWatch implements TextWatcher {
		private boolean isChanged = false;

		private FeedAtItem delAtItem = null;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			if (isChanged) {
				return;
			}
			// A one-character deletion goes through delOneAt, which may return a mention for
			// onTextChanged to erase; any other edit goes through changeAtIdsBytext.
			if (!isChooseReturn) {
				if (count == 1 && after == 0) {
					delAtItem = delOneAt(start, count, after);
				} else {
					changeAtIdsBytext(start, count, after);
				}
			}

			isChooseReturn = false;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (isChanged) {
				isChanged = false;
				return;
			}
			// Erases the rest of a mention after one of its characters was deleted. Example: a
			// mention at 3 of length 5 loses one character, so replace(3, 7) removes the four that
			// are left.
			if (delAtItem != null) {
				isChanged = true;
				int startDel = delAtItem.getPosition();
				int endDel = delAtItem.getPosition() + delAtItem.getLength() - 1;
				delAtItem = null;
				commentEt.getText().replace(startDel, endDel, "");
			}

			if (count < MIN_FACE_LENGTH) {
				return;
			}
			isChanged = true;
			FacesConverter faceHandler = FacesConverter.getInstance();
			// Converts only the newly inserted run of characters and splices the spannable back
			// over it.
			String temp = s.subSequence(start, start + count).toString();
			SpannableString val = faceHandler.getFacesSpannableString(temp, FeedDetailActivity.this, commentEt.getLineHeight());

			commentEt.getText().replace(start, start + count, val);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * Updates mentions for an edit that replaces count characters at start with after characters.
	 * For count above 1, mentions overlapping the start or end of the replaced range are dropped.
	 * For count 1, a mention holding start before its last character is dropped. For insertion
	 * only, a mention strictly around start is dropped. Every mention after the edit shifts by
	 * after minus count; for example, 4 characters replaced by 1 move later mentions back by 3.
	 */
	private void changeAtIdsBytext(int start, int count, int after) {
		List<FeedAtItem> deletAtIds = new ArrayList<FeedAtItem>();
		for (FeedAtItem at : atIds) {
			if (count > 1) {
				if ((at.position >= start && at.position < start + count)|| (at.position + at.getLength() > start && at.position + at.getLength() <= start + count)) {
					deletAtIds.add(at);
					continue;
				}
				if (at.position >= start + count) {
					if (count - after >= 0) {
						at.position -= count - after;
					} else {
						at.position += after - count;
					}
				}
			} else if (count == 1) {
				if (at.position <= start&& (at.position + at.getLength() - 1) > start) {
					deletAtIds.add(at);
					continue;
				}
				if (at.position >= start + count) {
					if (count - after >= 0) {
						at.position -= count - after;
					} else {
						at.position += after - count;
					}
				}
			} else {
				// Pure insertion. Example: a mention at 10 of length 4 moves to 13 when 3
				// characters are typed at 2, and is dropped when they are typed at 12.
				if (at.position < start && at.position + at.getLength() > start) {
					deletAtIds.add(at);
					continue;
				}
				if (at.position >= start) {
					at.position += after;
				}
			}
		}
		atIds.removeAll(deletAtIds);
		Collections.sort(atIds);
	}

	/**
	 * Finds the mention holding the deleted character; the last match wins. Later mentions move
	 * back by 1, or by that mention's whole length, because onTextChanged then deletes the rest of
	 * it. Example: mentions at 0 (length 4) and 10, with a backspace at 2, leave the second
	 * mention at 6.
	 */
	private FeedAtItem delOneAt(int start, int count, int after) {
		FeedAtItem deletItem = null;
		for (FeedAtItem at : atIds) {
			if (at.position <= start && at.position + at.getLength() - 1 >= start) {
				deletItem = at;
			}
		}

		for (FeedAtItem at : atIds) {
			if (at.position >= start + count) {
				if (deletItem == null) {
					at.position--;
				} else {
					at.position -= deletItem.getLength();
				}
			}
		}

		// When nothing matched, deletItem is null and the remove has no effect.
		atIds.remove(deletItem);
		Collections.sort(atIds);
		return deletItem;
	}

	/**
	 * Makes room for a new mention of the given length at position: mentions at or after it shift
	 * by length, and one straddling position is dropped.
	 */
	private void sortAtIds(int position, int length) {
		List<FeedAtItem> deletAtIds = new ArrayList<FeedAtItem>();
		for (FeedAtItem at : atIds) {
			if (at.getPosition() >= position) {
				at.position += length;
			} else if (at.getPosition() < position && at.getPosition() + at.getLength() > position) {
				deletAtIds.add(at);
			}
		}
		atIds.removeAll(deletAtIds);
		Collections.sort(atIds);
	}

	/**
	 * Converts edit-text positions into offsets within the stripped content by subtracting the
	 * lengths of all earlier mentions. It relies on atIds being sorted. Example: mentions at 0
	 * (length 4) and 7 (length 5) are sent as 0 and 3.
	 */
	private List<FeedAtItem> changeAtToSend() {
		List<FeedAtItem> sendAtIds = new ArrayList<FeedAtItem>();
		FeedAtItem sendAtItem;
		for (int i = 0; i < atIds.size(); i++) {
			sendAtItem = new FeedAtItem(atIds.get(i).position - getChangeAtPos(i - 1), atIds.get(i).personId, true);
			sendAtIds.add(sendAtItem);
		}
		return sendAtIds;
	}

	/**
	 * Sums the lengths of atIds[0] through atIds[position]; a position of -1 gives 0.
	 */
	private int getChangeAtPos(int position) {
		int pos = 0;
		for (int i = position; i >= 0; i--) {
			pos += atIds.get(i).getLength();
		}
		return pos;
	}

	private String getChangeEtStr(String content) {
		for (int i = atIds.size() - 1; i >= 0; i--) {
			FeedAtItem at = atIds.get(i);
			if (at.position == 0) {
				if (at.getLength() == content.length()) {
					content = "";
				} else {
					content = content.substring(at.getLength());
				}
			} else if (at.position + at.getLength() == content.length()) {
				content = content.substring(0, at.position);
			} else {
				content = content.substring(0, at.position)+ content.substring(at.position + at.getLength());
			}
		}
		return content;
	}

	/**
	 * Deletion is attempted only when connected. The outcome returns through DelFeedCallback as
	 * one of the DEL_FEED_* handler messages, or DEL_FEED_FAILURE straight away when the send
	 * throws.
	 */
	private void showConfirmDialog() {
		if (delDialog == null) {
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
				if(FeedCache.getInstance().isConnectedFeedServer()){
					showDialog();
					FeedHandlerManager manager = new FeedHandlerManager();
					DelFeedCallback callback = new DelFeedCallback(feedDetail.getId(), handler);
					try {
						manager.sendDelFeed(feedDetail.getId(), callback);
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(GlobalConstant.DEL_FEED_FAILURE);
					}
				}else{
					AndroidUtil.showShortToast_All(FeedDetailActivity.this, R.string.connect_server_fail);
				}
			}
		});
		delDialog.show();
	}

	private void showDialog() {
		if (pd == null) {
			pd = AndroidUtil.createCustomeDialogDisCancle(this,R.string.please_wait);
		}
		pd.show();
	}

	private void hideDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	/**
	 * Tapping someone else's comment starts a reply to its author, unless the comment has state 1,
	 * which shows a not-exist toast. Tapping the user's own comment in state 0 offers deletion.
	 */
	private class commentItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			FeedCommentItem comment = feedDetail.getCommentComments().get(position);
			if(isCommenting()){
				return;
			}
			if (!comment.isSend()) {
				if (comment.getFeedComment().state == 1) {
					AndroidUtil.showShortToast_All(FeedDetailActivity.this, R.string.feed_comment_not_exist);
				} else {
					if(isCommenting()){
						return;
					}
					Rect rect = new Rect();
					view.getGlobalVisibleRect(rect);
					// The reply targets the comment's feed and id and the commenter's person id;
					// the list then scrolls so the tapped row sits above the comment bar.
					setComment(comment.getFeedComment().feedId,comment.getId(), comment.getPerson().personId);
					toScrollView(rect);
				}
			} else {
				if (comment.getFeedComment().state == 0) {
					showDelCommentPopWin(comment);
				}
			}
		}
	}

	/**
	 * Opens the praised person's feed list, passing the adapter item id as personId. It starts
	 * from the global context, hence NEW_TASK.
	 */
	private class PraiseItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(GlobalData.globalContext, MyFeedListActivity.class);
			intent.putExtra("personId",id);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			GlobalData.globalContext.startActivity(intent);
		}
	}
	
	/**
	 * Opens the gallery at the tapped image's index.
	 */
	private class ImageItemOnClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			GlobalData.galleryImageData = feedDetail.getFeedAttachs();
			GalleryImageActivity.startGalleryImageActivity(FeedDetailActivity.this, 0, position, feedDetail.getSourcePersonId(), true, true);
		}
		
	}

	/**
	 * A new popup is built for each comment and receives the handler for its follow-up messages.
	 */
	public void showDelCommentPopWin(FeedCommentItem commentItem) {
		hideKeyboard();
		handleContentClick();
		commentDelPopWin = new FeedCommentDelBottomPopwin(this, commentItem,handler);
		commentDelPopWin.showAtLocation(mainView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void onBackPressed() {
		if (faceLayout.getVisibility() == View.VISIBLE) {
			faceLayout.setVisibility(View.GONE);
		} else if (isCommenting()) {
			hideKeyboard();
			handleContentClick();
			commentEt.setText("");
			showBottomTool();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		if (inactivityTimer != null) {
			inactivityTimer.shutdown();
		}
		inactivityTimer = null;
		FeedCache.getInstance().removeINotice(FeedDetailActivity.this);
		AttachRecvManage.getFeedAttachInstance().removeFeedINotice(this);
		super.onDestroy();
	}

	/**
	 * isForwardText selects the source feed's text; otherwise the feed's own text is used, with
	 * the repost label standing in when a forward has no text.
	 */
	private class FeedContentLongClickListener implements View.OnLongClickListener,FeedCopyPopwin.IFeedCopyListener{
		private FeedItem item;
		private boolean isForwardText ;  //是否是转发的内容
		
		public FeedContentLongClickListener(FeedItem item,boolean isForwardText){
			this.item = item;
			this.isForwardText = isForwardText;
		}
		
		@Override
		public boolean onLongClick(View view) {
			String content = "";
			if(isForwardText){
				content = item.getSourceFeed().content;
			}else{
				content = item.getFeed().content;
				if(item.getFeed().isForward()){
					if(content.length() <= 0){
						content = getString(R.string.chat_item_repost);
					}
				}
			}
			showCopyPopwin(content, this);
			return true;
		}
		@Override
		public void doDissmiss() {
		}
	}
	
	/**
	 * Bound to the main looper; every view update, including the network callback results, runs
	 * through here.
	 */
	private class FeedDetailHandler extends Handler {
		public FeedDetailHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_FEED_DATA_SUCCESS:
				
				// A repost whose source feed did not load cannot be shown, so the screen closes.
				if(feedDetail.getType() != 0){  //是转发的feed需要有原feed 才可以打开
					if(feedDetail.getSourceFeed() == null){
						hideDialog();
						AndroidUtil.showShortToast_All(FeedDetailActivity.this, R.string.feed_get_failure);
						FeedDetailActivity.this.finish();
						return;
					}
				}
				
				// The adapters built here do not exist before this message, so the code using
				// fppAdapter, commentAdapter or imageadapter depends on it having run.
				fppAdapter = new FeedPraisePersonsAdapter(FeedDetailActivity.this);
				fppAdapter.setPersons(feedDetail.getFeed().getPraisePersons());
				praiseGv.setOnItemClickListener(new PraiseItemClickListener());
				praiseGv.setAdapter(fppAdapter);
				
				currentPage = 0;
				// Disabling indicator 0 marks face page 0 as current.
				pointImgs[currentPage].setEnabled(false);
				pageAdapter = new SysFacePageAdapter(FeedDetailActivity.this, commentEt, faceVp,getVisiableHeight());
				faceVp.setAdapter(pageAdapter);

				headIv.setImageBitmap(feedDetail.getHeadPic(FeedDetailActivity.this));
				nameTv.setText(feedDetail.getName());
				
				SpannableString spanString = feedDetail.getContent();
				if (spanString == null || spanString.length() < 1) {
					contentTv.setVisibility(View.GONE);
				}else{
					contentTv.setVisibility(View.VISIBLE);
					contentTv.setText(spanString);
				}
				if (feedDetail.getType() != 0) {
					transportMsgTv.setVisibility(View.VISIBLE);
					if(feedDetail.contentSs.length() > 0){
						transportMsgTv.setText(feedDetail.contentSs);
					}else{
						transportMsgTv.setText(R.string.chat_item_repost);
					}
					
					
					transportView.setBackgroundColor(transport_view_bg);
					transportView.setPadding(10, 10, 10, 10);
				} else {
					transportMsgTv.setVisibility(View.GONE);
					transportView.setBackgroundColor(nomal_view_bg);
					transportView.setPadding(0, 0, 0, 0);
				}
				
				// For a forward, the main content area copies the source text and the repost line
				// copies the reposter's own text.
				if(feedDetail.getFeed().isForward()){
					FeedContentLongClickListener contentLongClickListener = new FeedContentLongClickListener(feedDetail, true);
					contentLayout.setOnLongClickListener(contentLongClickListener);
					contentTv.setOnLongClickListener(contentLongClickListener);
					
					FeedContentLongClickListener transportlongClickListener = new FeedContentLongClickListener(feedDetail, false);
					transportMsgTv.setOnLongClickListener(transportlongClickListener);
				}else{
					FeedContentLongClickListener contentLongClickListener = new FeedContentLongClickListener(feedDetail, false);
					contentLayout.setOnLongClickListener(contentLongClickListener);
					contentTv.setOnLongClickListener(contentLongClickListener);
				}

				if (feedDetail.getFeedAttachs().size() == 0) {
					imageSingelView.setVisibility(View.GONE);
					imageMuliView.setVisibility(View.GONE);
				} else if (feedDetail.getFeedAttachs().size() == 1) {
					// Scales the single image so its longer side is at most dip95px, keeping the
					// aspect ratio. Example: with dip95px at 285, a 600x400 bitmap becomes 285
					// wide and 400*285/600 = 190 high.
					imageSingelView.setVisibility(View.VISIBLE);
					Bitmap bitmap = feedDetail.getFeedAttachs().get(0).getSmallBitmap(feedDetail.getSourcePersonId());
					int bWidth = bitmap.getWidth();
					int bHeight = bitmap.getHeight();
					ViewGroup.LayoutParams linearParams = imageSingelView.getLayoutParams(); // 设置宽和高

					linearParams.height = bHeight;
					linearParams.width = bWidth;
					if (bHeight > bWidth) {
						if (bHeight > dip95px) {
							linearParams.height = dip95px;
							linearParams.width = bWidth * dip95px / bHeight;
						}
					} else {
						if (bWidth > dip95px) {
							linearParams.height = bHeight * dip95px / bWidth;
							linearParams.width = dip95px;
						}

					}

					imageSingelView.setLayoutParams(linearParams);
					imageSingelView.setImageBitmap(bitmap);
					imageMuliView.setVisibility(View.GONE);
				} else {
					imageSingelView.setVisibility(View.GONE);
					imageMuliView.setVisibility(View.VISIBLE);

					imageadapter = new FeedImageGridAdapter(FeedDetailActivity.this);
					imageadapter.setData(feedDetail.getFeedAttachs(),feedDetail.getSourcePersonId());
					// Four images use a 2-column grid 125 dp wide; any other count above one uses
					// 3 columns at 190 dp.
					if (feedDetail.getFeedAttachs().size() == 4) {
						imageMuliView.setImageNumColumns(2);
						ViewGroup.LayoutParams linearParams = imageMuliView
								.getLayoutParams(); // 宽和高
						linearParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
						linearParams.width = dip125px;
						imageMuliView.setLayoutParams(linearParams);
					} else {
						imageMuliView.setImageNumColumns(3);
						ViewGroup.LayoutParams linearParams = imageMuliView
								.getLayoutParams(); // 宽和高
						linearParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
						linearParams.width = dip190px;
						imageMuliView.setLayoutParams(linearParams);
					}
					imageMuliView.setAdapter(imageadapter);
				}

				if (feedDetail.getIsLocateion()) {
					locationLayout.setVisibility(View.VISIBLE);
					locationTv.setText(feedDetail.getFeed().locationStr);
				} else {
					locationLayout.setVisibility(View.GONE);
				}
				
				timeTv.setText(feedDetail.getTime(true));
				refreshPraiseIv();
				commentAdapter = new FeedDetailCommentAdapter(FeedDetailActivity.this, feedDetail.getCommentComments());
				commentList.setAdapter(commentAdapter);
				commentList.setOnItemClickListener(new commentItemClick());
				
				if(inactivityTimer != null)
					inactivityTimer.onActivity();  //计时器开始计时
				
				showBottomTool();
				
				// Scrolls to the top after 200 ms, then posts SCROLL_DATA_OVER. That step
				// dismisses the wait dialog and only then registers this screen for feed and
				// attachment notifications.
				totalScrollView.postDelayed(new Runnable() {
					public void run() {
						totalScrollView.scrollTo(0, 0);
						handler.sendEmptyMessage(SCROLL_DATA_OVER);
					}
				}, 200);
				
				break;
				
			case LOAD_FEED_DATA_FAILURE:
				hideDialog();
				AndroidUtil.showShortToast_All(FeedDetailActivity.this, R.string.feed_get_failure);
				FeedDetailActivity.this.finish();
				break;
			case SCROLL_DATA_OVER:
				hideDialog();
				FeedCache.getInstance().registerINotice(FeedDetailActivity.this);
				AttachRecvManage.getFeedAttachInstance().registerFeedINotice(FeedDetailActivity.this);
				break;
			case FEED_DETAIL_REFRESH_TIME:    //查看feed detail 协议
				// The refresh request goes out only when connected, but the timer is re-armed
				// either way.
				if(FeedCache.getInstance().isConnectedFeedServer()){
					List<Feed> feeds = new ArrayList<Feed>();
					feeds.add(feedDetail.getFeed());
					FeedHandlerManager manager = new FeedHandlerManager();
					FeedSelectCallback callback = new FeedSelectCallback(false, handler);
					try {
						manager.sendFeedSelectRequest(feeds, callback);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				if(inactivityTimer != null)
					inactivityTimer.onActivity();
				break;
			case FEED_HAD_NOT_EXIST:
				AndroidUtil.showShortToast(FeedDetailActivity.this, R.string.feed_had_be_del);
				FeedDetailActivity.this.finish();
				break;
			case GlobalConstant.CREATE_NEW_FEED_SUCCESS: // 转发成功
				logger.info("FeedDetailActivity.class create new feed success");
				hideDialog();
				showBottomTool();
				AndroidUtil.showShortToast(FeedDetailActivity.this, R.string.transport_feed_success);
				break;
			case GlobalConstant.CREATE_NEW_FEED_FAILURE: // 转发失败
				logger.info("PublishFeedMsgActivity.class create new feed failure");
				hideDialog();
				showBottomTool();
				AndroidUtil.showShortToast(FeedDetailActivity.this, R.string.transport_feed_failure);
				break;
			case GlobalConstant.CREATE_NEW_FEED_WRONG_LOCATION:
				hideDialog();
				AndroidUtil.showShortToast(FeedDetailActivity.this, R.string.publish_feed_location_wrong);
				break;
			case GlobalConstant.CREATE_NEW_FEED_SOURCE_FEED_NOT_EXIST:
				hideDialog();
				showBottomTool();
				AndroidUtil.showShortToast(FeedDetailActivity.this, R.string.publish_feed_source_feed_not_exist);
				break;
			case GlobalConstant.CREATE_NEW_PRAISE_NOT_EXIST: // 赞的feed不存在
				AndroidUtil.showShortToast(FeedDetailActivity.this, R.string.feed_not_exist);
				refreshPraiseIv();
				break;
				
			case REFRESH_PRAISE_ADAPTER:
				fppAdapter.notifyDataSetChanged();
				refreshPraiseIv();
				break;
			case TO_SHOW_IMPUTMETHOD:
				inputMethod.showSoftInput(commentEt, 0);
				break;
			case TO_HIDE_BOTTOM_COMMENT_VIEW:
				hideKeyboard();
				handleContentClick();
				commentLayout.setVisibility(View.GONE);
				showBottomTool();
				break;
			case FEED_ATTACH_REFRESH:
				// A single image gets its bitmap re-read after its small picture path changed; a
				// grid is redrawn through its adapter.
				if (feedDetail.getFeedAttachs().size() == 1) {
					imageSingelView.setImageBitmap(feedDetail.getFeedAttachs().get(0).getSmallBitmap(feedDetail.getSourcePersonId()));
				} else{
					imageadapter.notifyDataSetChanged();
				}
				break;

			// Both codes only redraw the comment list.
			case 100:
			case GlobalConstant.FEED_LOAD_MORE_SUCCESS:
				commentAdapter.notifyDataSetChanged();
				break;
			case GlobalConstant.CREATE_NEW_COMMENT_NOT_EXIST: // 评论不存在
				AndroidUtil.showShortToast(FeedDetailActivity.this, R.string.feed_comment_not_exist);
				commentAdapter.notifyDataSetChanged();
				break;
			case GlobalConstant.CREATE_NEW_FEED_WRONG_AUTH:
			case GlobalConstant.CREATE_NEW_COMMENT_WRONG_AUTH:
			case GlobalConstant.CREATE_NEW_PRAISE_WRONG_AUTH:
			case GlobalConstant.DEL_FEED_WRONG_AUTH: // 没有权限
				hideDialog();
				AndroidUtil.showShortToast(FeedDetailActivity.this, R.string.publish_feed_auth_wrong);
				break;
				
			// Expects msg.obj to hold the deleted feed's id as a Long.
			case GlobalConstant.DEL_FEED_SUCCESS: // 删除feed成功
				hideDialog();
				if(MyFeedListActivity.instance != null){
					MyFeedListActivity.instance.removeDelFeed((Long)msg.obj);
				}
				FeedDetailActivity.this.finish();
				break;
				
			case GlobalConstant.DEL_FEED_FAILURE: // 删除feed失败
				hideDialog();
				AndroidUtil.showShortToast(FeedDetailActivity.this, R.string.result_failure);
				break;
			case GlobalConstant.DEL_FEED_NOT_EXIST: // 删除的feed不存在
				hideDialog();
				AndroidUtil.showShortToast(FeedDetailActivity.this, R.string.feed_not_exist);
				break;
			}
		}
	}

	@Override
	public void notifyUpdateFeedComment(long feedId, List<FeedComment> comments, short type) {
		if(FeedDetailActivity.this.feedId == feedId){
			if(type == 1){
				handler.sendEmptyMessage(FEED_HAD_NOT_EXIST);
				return;
			}
			final List<FeedComment> pushed = new ArrayList<FeedComment>(comments);
			handler.post(new Runnable() {
			public void run() {
			synchronized (feedDetail) {
				for (FeedComment comment : pushed) {
					// Comments: unknown ones that are not in state 1 are appended, and known ones
					// pushed with state 1 are removed.
					if (comment.type == 0) {
						boolean isExist = false;
						FeedCommentItem deleItem = null;
						for (FeedCommentItem curComItem : feedDetail.getCommentComments()) {
							if (curComItem.getId() == comment.commentId) {
								isExist = true;
								if(comment.state == 1){
									deleItem = curComItem;
								}
								break;
							}
						}
						if (!isExist && comment.state != 1) {
							feedDetail.getCommentComments().add(new FeedCommentItem(comment));
							continue;
						}
						if( deleItem != null){
							feedDetail.getCommentComments().remove(deleItem);
						}
					} else {
						List<FeedComment> praises = feedDetail.getPraiseComments();
						boolean isExist = false;
						FeedComment delPraise = null;
						// Other people's praises are matched by commentId. The user's own praise
						// is matched by person, and a local one still in state 2 is not removed by
						// a pushed state 1.
						if(comment.personId != GlobalData.currentAccount.person.personId){  //其他人的赞
							for (FeedComment curPraise : praises) {
								if (curPraise.commentId == comment.commentId) {
									isExist = true;
									if (comment.state == 1) {
										delPraise = curPraise;
									}
									break;
								}
							}
						}else{   //自己赞的
							for (FeedComment curPraise : praises) {
								if (curPraise.personId == GlobalData.currentAccount.person.personId) {
									isExist = true;
									// 发送中的赞不删除
									if (comment.state == 1 && curPraise.state != 2) {
										delPraise = curPraise;
									}
									break;
								}
							}
						}
						
						if (!isExist && comment.state != 1) {
							feedDetail.getPraiseComments().add(comment);
							fppAdapter.addPerson(comment.personId);
						}else if(delPraise != null){
							feedDetail.getPraiseComments().remove(delPraise);
							fppAdapter.removePerson(comment.personId);
						}
						// After any add or remove, the praise list is re-sorted under its own lock
						// and the praise grid is refreshed through REFRESH_PRAISE_ADAPTER.
						synchronized (praises) {
							Collections.sort(praises, FeedCommentComparator.getInstance());
						}
						
						handler.sendEmptyMessage(REFRESH_PRAISE_ADAPTER);
					}
				}
				commentAdapter.notifyDataSetChanged();
			}
			}
			});
			
		}
		
	}

	/**
	 * The remaining notifier callbacks are left empty here; only notifyUpdateFeedComment and
	 * downLoadFileSuccess change this screen.
	 */
	@Override
	public void notifyRefreshFeed(List<Long> feedIds) {
	}

	@Override
	public void notifyUpdateFeeds(List<Feed> status) {
	}

	@Override
	public void notifyUpdateFeed() {
	}

	@Override
	public void notifyDeleteFeeds(List<Feed> feeds) {
	}

	@Override
	public void notifyDelFeedComment(long feedId, List<FeedComment> delComments) {
	}

	@Override
	public void downLoadFileFailure(long attachId, short type) {
	}

	@Override
	public void downLoadFileSuccess(long attachId, String smallPicPath, short type) {
		// Only type 5 downloads are handled. The first attachment with the matching id gets its
		// small picture path set and a refresh message is posted.
		if(type == 5){
			for(FeedAttach attach:feedDetail.getFeedAttachs()){
				if(attach.id ==  attachId){
					attach.smallPicPath = smallPicPath;
					handler.sendEmptyMessage(FEED_ATTACH_REFRESH);
					break;
				}
			}
		}
	}

	@Override
	public void downLoadFeedBgSuccess(long picId) {

	}

	@Override
	public void downLoadProgressUpdate(long attachId, int numerator, short type) {

	}

	@Override
	public void sendFileSuccess(long attachId){
		
	}
	
	@Override
	public void sendFileFailure(long attachId){
		
	}
}
