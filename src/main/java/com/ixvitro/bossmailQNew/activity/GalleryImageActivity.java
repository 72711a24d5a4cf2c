/*
 * Shows a list of feed attachments, read from GlobalData.galleryImageData, as a swipeable gallery
 * that opens on a page chosen at launch. The launch mode decides two things: edit mode shows a
 * title bar with back and delete buttons, and preview mode listens for attachment download
 * notices. Download callbacks update the matching FeedAttach entry and post a message to a
 * main-looper handler, which refreshes the adapter. Selecting a page shows a page label, and a
 * Timer hides it again after one second by posting through the same handler. Rotation notices are
 * saved to FeedAttachDB and pushed to the adapter. onDestroy unregisters the listeners and resets
 * the shared GlobalData list and flag.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.galleryView.ImageGalleryPageAdapter;
import com.ixvitro.bossmailQNew.activity.galleryView.ImageGalleryPopwin;
import com.ixvitro.bossmailQNew.activity.galleryView.ImageGalleryView;
import com.ixvitro.bossmailQNew.activity.galleryView.SingleTapListener;
import com.ixvitro.bossmailQNew.activity.gestureimageview.RomateOverCallback;
import com.ixvitro.bossmailQNew.activity.iupdate.IFeedFileUpdater;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.FeedAttach;
import com.ixvitro.bossmailQNew.feedDatabase.FeedAttachDB;
import com.ixvitro.bossmailQNew.socket.attach.AttachRecvManage;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 画廊图片
 */
public class GalleryImageActivity 
extends CoreActivity 
implements View.OnTouchListener,IFeedFileUpdater,RomateOverCallback.IRomateOverListener,SingleTapListener{
	/**画廊图片进入模式**/
	/**查看附件**/
	public static final int TO_PREVIEW_IMAGE = 0;
	/**编辑模式**/
	public static final int TO_EDIT_IMAGE= 1;
	/**不带点查看附件**/
	public static final int TO_PREVIEW_IMAGE_NO_POINT=2;
	
	/**
	 * The extra keys are private, so callers should launch through startGalleryImageActivity,
	 * which writes each key with the type that doOnCreate reads back.
	 */
	private static final String INTENT_MODE = "intent_mode";
   
	private static final String INTENT_CURRENT_PAGE = "intent_current_page";
	
	private static final String INTENT_PERSONID = "intent_personid";
	
	private static final String INTENT_IS_NEED_LONG_TOUCH = "intent_is_need_long_touch";
	
	private static final String INTENT_IS_CAN_ROMATE = "intent_is_can_romate";
	
	private View mainView;
	
	private RelativeLayout titleLayout;
	
	private TextView titleTv;
	
	private Button backBtn,delBtn;
	
	private ImageGalleryView imageGallery;
	
	private ImageGalleryPageAdapter adapter;
	
	private ImageGalleryPopwin popwin;
	/** 画廊进入模式**/
	private int mode;
	
	private TextView pageTv;
	
	private Handler handler;
	
	/**
	 * This is the distance in pixels between the first two pointers when the last scale step was
	 * applied; afterLenght holds the distance at the current move.
	 */
	private float beforeLenght = 0.0f;

	private float afterLenght = 0.0f;

	// 判断是否是多点触碰
	private boolean isScale = false;	
	/** 当前比例**/
	private float currentScale = 1.0f;
	
	/**
	 * After doOnCreate this is the same list object as GlobalData.galleryImageData, not a copy;
	 * the download callbacks lock on it.
	 */
	private List<FeedAttach> list = new ArrayList<FeedAttach>();
	
	/**
	 * This is a zero-based index into list; the page label shows it plus one.
	 */
	private int currentPage = 0;
	
	private long personId = 0l;
	
	/**
	 * These are message codes for RefreshHandler. FEED_ATTACH_DOWN_REFRESH makes the adapter
	 * re-render, FEED_ATTACH_DOWN_FAILURE is sent when a download in this gallery fails, and
	 * PAGE_VIEW_HIDDEN hides the page label.
	 */
	public static final int FEED_ATTACH_DOWN_REFRESH = 20;
	
	public static final int FEED_ATTACH_DOWN_FAILURE = 21;
	
	public static final int PAGE_VIEW_HIDDEN = 22;
	
	/**
	 * This holds at most one pending hide-label task; timerRelease cancels it and sets the field
	 * back to null.
	 */
	private Timer timer;
	
	private boolean isNeedLongTouch = false;
	
	/**是否可以旋转**/
	private boolean isCanRomate = false;
	/**
	 * 进入调用
	 * @param mode
	 * @param currentPage
	 * @param personId
	 * @param isNeedLong
	 * @param isCanRotate
	 */
	public static void startGalleryImageActivity(Context context,int mode,int currentPage,long personId,boolean isNeedLong,boolean isCanRotate){
		// The images themselves are not passed in the intent, so the caller must fill
		// GlobalData.galleryImageData before calling; doOnCreate reads the list from there.
		Intent intent = new Intent(context,GalleryImageActivity.class);
		intent.putExtra(INTENT_MODE, mode);
		intent.putExtra(INTENT_CURRENT_PAGE, currentPage);
		intent.putExtra(INTENT_PERSONID, personId);
		intent.putExtra(INTENT_IS_NEED_LONG_TOUCH, isNeedLong);
		intent.putExtra(INTENT_IS_CAN_ROMATE, isCanRotate);
		context.startActivity(intent);
	}
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.gallery_image_layout);
		// The list must be set before initContent, because the adapter and the page label are
		// built from it.
		list = GlobalData.galleryImageData ;
		mode = getIntent().getIntExtra(INTENT_MODE, 0);
		currentPage = getIntent().getIntExtra(INTENT_CURRENT_PAGE, 0);
		personId = getIntent().getLongExtra(INTENT_PERSONID, 0l);
		isNeedLongTouch = getIntent().getBooleanExtra(INTENT_IS_NEED_LONG_TOUCH, false);
		isCanRomate = getIntent().getBooleanExtra(INTENT_IS_CAN_ROMATE, false);
		
		// initListener must run before initContent: setPointView in initContent schedules the hide
		// task, and that task only posts if handler already exists.
		initView();
		initListener();
		initContent();
		
		// Only preview mode registers for download notices; onDestroy checks the same mode and
		// isCanRomate flag to unregister each listener it added.
		if(mode == TO_PREVIEW_IMAGE)
			AttachRecvManage.getFeedAttachInstance().registerFeedINotice(this);
		if(isCanRomate)
			RomateOverCallback.getInstance().addIRomateOverListener(this);
	}
	
	private void initView(){
		mainView = findViewById(R.id.galleryImageMainView);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		titleTv = (TextView) findViewById(R.id.common_titlebar_titleName);
		backBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
		delBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
		backBtn.setText(R.string.goback);
		delBtn.setText(R.string.delete);
		imageGallery = (ImageGalleryView) findViewById(R.id.gallery_image);
		pageTv = (TextView) findViewById(R.id.pageTv);
		
		initSkin();
		
		// Edit mode shows the title bar, which holds the back and delete buttons. Both preview
		// modes hide it, so those buttons cannot be reached there. Any other mode value leaves the
		// layout's default visibility.
		switch (mode) {
		case TO_EDIT_IMAGE:
			titleTv.setText(R.string.feed_image_preview_title);
			titleLayout.setVisibility(View.VISIBLE);
			break;
		case TO_PREVIEW_IMAGE:
		case TO_PREVIEW_IMAGE_NO_POINT:
			titleLayout.setVisibility(View.GONE);
			break;
		}
	}
	/**
	 * 初始化皮肤
	 */
	private void initSkin(){
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
	}
	
	private void initListener(){
		// The handler is bound to the main looper so that the Timer thread and the download
		// callbacks can reach the views only through messages.
		handler = new RefreshHandler(getMainLooper());
		
		BtnOnClickListener listener = new BtnOnClickListener();
		backBtn.setOnClickListener(listener);
		delBtn.setOnClickListener(listener);
	}
	
	private void setPointView(){
		pageTv.setVisibility(View.VISIBLE);
		// cur_page is given a 1-based page and the total; for example, index 2 in a list of 5 is
		// shown with the values 3 and 5.
		String cPage = String.format(getResources().getString(R.string.cur_page), currentPage+1,list.size()); 
		pageTv.setText(cPage);
		timeToPointLayout();
	}
	
	private void setcurrentPoint(int toPage){
		// Out-of-range pages and reselecting the current page change nothing. For a list of 3, a
		// toPage of 3 or -1 returns early.
		if(toPage<0 || toPage>list.size()-1 || currentPage==toPage)
			return ;
		currentPage = toPage;
		String cPage = String.format(getResources().getString(R.string.cur_page), currentPage+1,list.size()); 
		pageTv.setText(cPage);
		pageTv.setVisibility(View.VISIBLE);
		timer = new Timer();
		timeToPointLayout();
	}
	
	/** 一秒后隐藏页码 **/
	private void timeToPointLayout(){
		timerRelease();
		if(timer == null)
			timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The task runs on the Timer's own thread, so it sends a message instead of
				// touching pageTv. Because onDestroy sets handler to null, a task that fires after
				// destroy sends nothing.
				if(handler != null)
					handler.sendEmptyMessage(PAGE_VIEW_HIDDEN);
			}
		}, 1000);
	}
	
	/**
	 * A cancelled java.util.Timer cannot schedule new tasks. Setting the field to null lets
	 * timeToPointLayout create a fresh Timer; purge drops the cancelled tasks from its queue.
	 */
	private void timerRelease(){
		if(timer != null){
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
	
	/**
	 * 初始化画廊图片adapter
	 */
	private void initContent(){
		imageGallery.setVerticalFadingEdgeEnabled(false);
		imageGallery.setHorizontalFadingEdgeEnabled(false);
		adapter = new ImageGalleryPageAdapter(this,list,personId,mode,isCanRomate);
		imageGallery.setAdapter(adapter);
		// The gallery opens on the page index passed at launch.
		imageGallery.setSelection(currentPage);
		imageGallery.setSingleTapListener(this);
		
		// Long press is enabled only when the launcher asked for it. The popup opens only for
		// attachments already downloaded (isDown). Returning false leaves the event unconsumed.
		if(isNeedLongTouch){
			imageGallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, final View view,
						int position, long id) {
					FeedAttach attach = list.get(position);
					if(attach.isDown)
						showPopwin(attach);
					return false;
				}
			});
		}
		
		imageGallery.setOnItemSelectedListener(new GalleryChangeListener());
		setPointView();
	}
	
	/**
	 * The popup is created on first use and then reused for each later attachment; it is anchored
	 * at the bottom centre of mainView.
	 */
	private void showPopwin(FeedAttach attach){
		if(popwin == null)
			popwin = new ImageGalleryPopwin(this);
		popwin.setAttach(attach);
		popwin.showAtLocation(mainView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	private class GalleryChangeListener implements AdapterView.OnItemSelectedListener{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			setcurrentPoint(position);
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Masking removes the pointer index, so pointer down and up events match whichever finger
		// caused them.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_POINTER_UP :		        	
	            isScale = false;
	            break;
	        case MotionEvent.ACTION_POINTER_DOWN :
	            // When a second finger lands, its distance from the first is recorded. Scaling
	            // starts only if that distance is more than 5 px.
	            beforeLenght = spacing(event);
	            if (beforeLenght > 5f) {
	                isScale = true;
	            }
	            break;
	        case MotionEvent.ACTION_MOVE :                  
	            if (isScale) {
	                afterLenght = spacing(event);
	                if(afterLenght < 5f)
	                    return false;
	                // The scale change is the distance change divided by 854. For example, fingers
	                // spreading from 200 to 285 px give a gap of 85 and a change of about 0.0995,
	                // so a scale of 1.0 becomes about 1.0995. The selected view is then laid out
	                // at about 527 by 939 pixels.
	                float gapLenght = afterLenght - beforeLenght;
	                if (gapLenght == 0)
	                    return false;
	                if(Math.abs(gapLenght) > 5f){
	                    float changeCount = gapLenght/854;										
						ScaleAnimation animation = new ScaleAnimation(
								currentScale, currentScale + changeCount,
								currentScale, currentScale + changeCount,
								Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);										
				        animation.setDuration(100);				        
				        animation.setFillAfter(true);
				        animation.setFillEnabled(true);
				        currentScale+=changeCount;					                	                	
				        imageGallery.getSelectedView().setLayoutParams(
                                new Gallery.LayoutParams((int)(480*currentScale), (int)(854*currentScale)));		               
	                    // Resetting the base distance makes each step measure from the previous
	                    // step, so the scale grows in small increments.
	                    beforeLenght = afterLenght;               
	                }
	                // Returning true while scaling consumes the move event.
	                return true;
	            }
	            break;
	    }
		return false;
	}
	/**
	 * This is the straight-line distance between pointers 0 and 1. It is only called on a
	 * pointer-down, or on a move while isScale is set, when two pointers are present.
	 */
	private float spacing(MotionEvent event) {
	    float x = event.getX(0) - event.getX(1);
	    float y = event.getY(0) - event.getY(1);
	    return (float) Math.sqrt(x * x + y * y);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mode == TO_PREVIEW_IMAGE)
			AttachRecvManage.getFeedAttachInstance().removeFeedINotice(this);
		if(isCanRomate)
			RomateOverCallback.getInstance().removeIRomateOverListener(this);
		// Once handler is null, a hide task that is already queued posts nothing.
		handler = null;
		timerRelease();
		// The shared gallery list and the isHandlerGallery flag are reset, so the next launch
		// starts from whatever the caller puts there.
		GlobalData.galleryImageData = new ArrayList<FeedAttach>();
		GlobalData.isHandlerGallery = false;
		list = new ArrayList<FeedAttach>();
		adapter = null;
		mainView = null;
	}
	
	private class BtnOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_titlebar_leftBtn:
				finish();
				break;
			case R.id.common_titlebar_rightBtn:	
				// The attachment at the current page index is removed through
				// PublishFeedMsgActivity. If the list is then empty the gallery closes; otherwise
				// the page label and the adapter are refreshed.
				PublishFeedMsgActivity.instance.removeAttach(currentPage);
				if(list.size() == 0){
					finish();
					return;
				}
				setPointView();					
				adapter.refreshView();						
				break;
			}
		}
	}

	private class RefreshHandler extends Handler{

		public RefreshHandler(Looper looper){
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;		
			switch (what) {
			case FEED_ATTACH_DOWN_REFRESH:
				if(adapter != null)
					adapter.notifyDataSetChanged();
				break;
			case PAGE_VIEW_HIDDEN:
				// Hiding the label also releases the timer, so the next page change starts with a
				// new Timer.
				timerRelease();
				pageTv.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * 刷新旋转过的图片角度
	 * @param fileID 图片ID
	 * @param degree 旋转度数
	 */
	private void refreshPicRotation(long fileID, int degree) {
		// The new angle is written to the database first and then given to the adapter, so the
		// stored and displayed rotation agree.
		new FeedAttachDB().changeRotationById(fileID,degree);
		adapter.changePicRotation(fileID, degree);
	}

	@Override
	public void sendFileSuccess(long netID) {}

	@Override
	public void sendFileFailure(long netID) {}

	@Override
	public void downLoadFeedBgSuccess(long id) {}

	@Override
	public void downLoadFileSuccess(long id, String path, short operateType) {
		// Only operateType 1 is handled here. The matching entry gets its path and downloaded flag
		// under the list lock, and the UI refresh is posted to the main thread.
		if(operateType == 1){
			synchronized (list) {
				for (FeedAttach attach : list) {
					if (attach.id == id) {
						attach.picPath = path;
						attach.isDown = true;
						handler.sendEmptyMessage(FEED_ATTACH_DOWN_REFRESH);
						break;
					}
				}
			}
		}
	}

	@Override
    public void downLoadProgressUpdate(long fileId,int progress,short operateType) {
		if(operateType==1){
			synchronized (list) {
				for(FeedAttach attach : list){
					// Progress is recorded only while GlobalData.isHandlerGallery is false;
					// updates for ids not in this gallery are ignored.
					if(attach.id == fileId && !GlobalData.isHandlerGallery){
						attach.mCurrentProgress = progress;
						handler.sendEmptyMessage(FEED_ATTACH_DOWN_REFRESH);
						break;
					}						
				}
			}
		}
    }

	@Override
	public void downLoadFileFailure(long id, short operateType) {
		if(operateType == 1){
			// A failure is reported only when the id belongs to an attachment in this gallery and
			// operateType is 1.
			for(FeedAttach attach : list){
				if(attach.id==id){
					handler.sendEmptyMessage(FEED_ATTACH_DOWN_FAILURE);
					break;
				}
			}
		}
	}

	@Override
	public void notifyRomateOver(int mode, long netId, int degree) {
		// Only rotation notices with mode 1 are applied; this mode is the callback's argument, not
		// the gallery's launch mode.
		if(mode == 1)//更新旋转图片的角度
			refreshPicRotation(netId, degree);
	}

	@Override
	public void doSngleTap() {
		// finish is posted through runOnUiThread, so it runs on the UI thread whichever thread
		// delivers the tap.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});		
	}
}
