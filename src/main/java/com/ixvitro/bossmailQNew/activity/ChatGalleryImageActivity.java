/*
 * Shows the images of a chat one page at a time in a swipeable gallery, backed by a
 * ChatGalleryImageModel built from the serialized BaseChat and SingleChat extras. The model tracks
 * the current page and file, and the adapter draws the pages. The activity registers with
 * AttachRecvManage for download progress and completion, and with RomateOverCallback for finished
 * rotations. Those callbacks post messages to a main-looper handler that redraws the adapter. A
 * page label is shown on each real page change and hidden one second later by a Timer that posts
 * through the same handler. A single tap closes the screen, and onDestroy unregisters everything.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.res.Configuration;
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
import android.widget.Gallery;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.chat.ChatGalleryImageModel;
import com.ixvitro.bossmailQNew.activity.chat.ChatImageGalleryPageAdapter;
import com.ixvitro.bossmailQNew.activity.chatimage.ChatImageGalleryPopwin;
import com.ixvitro.bossmailQNew.activity.galleryView.ImageGalleryView;
import com.ixvitro.bossmailQNew.activity.galleryView.SingleTapListener;
import com.ixvitro.bossmailQNew.activity.gestureimageview.RomateOverCallback;
import com.ixvitro.bossmailQNew.activity.iupdate.IFileUpdater;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.database.FileTranslationDB;
import com.ixvitro.bossmailQNew.socket.attach.AttachRecvManage;

import java.util.Timer;
import java.util.TimerTask;

public class ChatGalleryImageActivity extends CoreActivity implements View.OnTouchListener, IFileUpdater, RomateOverCallback.IRomateOverListener, SingleTapListener {

	/**
	 * Intent extra keys for the chat and the picture message, read in initViewModel.
	 */
	public static final String BASECHAT_TAG = "basechat";
	public static final String SINGLEPICCHAT_TAG = "singlepicchat";

	/**
	 * Message codes handled by RefreshHandler.
	 */
	public static final int IMAGE_PRE_UPDATE_PROGRESS = 100;
	public static final int IMAGE_PRE_UPDATE_IMAGE = 101;
	public static final int PAGE_VIEW_HIDDEN = 102;

	private ImageGalleryView imageGallery;
	private View mainView;
	private TextView pageTv;
	/**
	 * Holds at most one pending hide task; timerRelease cancels it and sets the field to null.
	 */
	private Timer timer;

	private Handler handler;

	//当前的数据源模型
	private ChatGalleryImageModel mChatImgModel;
	/** *是否缩放 */
	private boolean isScale;
	/**
	 * Created on the first qualifying long press and reused for later ones.
	 */
	private ChatImageGalleryPopwin popwin;
	/** 适配器 **/
	private ChatImageGalleryPageAdapter adapter;
	//两手指的当前间距
	private float beforeLenght = 0f;
	//两手指的距离
	private float afterLenght = 0f;
	//缩放大小
	private float currentScale = 1;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// The model must exist before initContent builds the adapter. The handler is created in
		// initListener before setPointView schedules the hide. Listeners are registered last, so
		// callbacks only arrive once the handler and adapter exist.
		setContentView(R.layout.chat_gallery_image_layout);
		initViewModel();
		initView();
		initListener();
		initContent();
		AttachRecvManage.getAttachInstance().registerINotice(this);
		RomateOverCallback.getInstance().addIRomateOverListener(this);
	}

	private void initViewModel() {
		BaseChat baseChat = (BaseChat) getIntent().getSerializableExtra(BASECHAT_TAG);
		SingleChat singleChat = (SingleChat) getIntent().getSerializableExtra(SINGLEPICCHAT_TAG);
		// Both extras go to the model, which decides the page list and the starting page.
		mChatImgModel = new ChatGalleryImageModel(this, baseChat, singleChat);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Passes the orientation to the gallery view; onDestroy resets it to portrait.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			imageGallery.setIsLandscape(true);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			imageGallery.setIsLandscape(false);
		}
		super.onConfigurationChanged(newConfig);
	}

	private void initView() {
		mainView = findViewById(R.id.galleryImageMainView);
		imageGallery = (ImageGalleryView) findViewById(R.id.gallery_image);
		pageTv = (TextView) findViewById(R.id.pageTv);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initListener() {
		// The handler is bound to the main looper so the timer thread and the download callbacks
		// can safely touch views through it.
		handler = new RefreshHandler(getMainLooper());
	}

	/**
	 * 设置分页的文字描述
	 */
	private void setPointView() {
		pageTv.setVisibility(View.VISIBLE);
		// The label is 1-based: with currentPage 2 and pageCount 5, the cur_page format receives 3
		// and 5.
		String text = String.format(getResources().getString(R.string.cur_page),
				mChatImgModel.getCurrentPage() + 1, mChatImgModel.getPageCount());
		pageTv.setText(text);
		timeToPage();
	}

	private void initContent() {
		imageGallery.setVerticalFadingEdgeEnabled(false);
		imageGallery.setHorizontalFadingEdgeEnabled(false);
		adapter = new ChatImageGalleryPageAdapter(this, mChatImgModel);
		imageGallery.setAdapter(adapter);

		// The gallery opens on the model's current page, not the first one.
		imageGallery.setSelection(mChatImgModel.getCurrentPage());
		imageGallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup opens only when a current file exists and its isSourceFile value is
				// not null. Returning false leaves the long press unconsumed.
				FileTranslation currentFt = mChatImgModel.getCurrentFt();
				if (currentFt != null && currentFt.isSourceFile() != null) {
					showPopwin(currentFt);
				}
				return false;
			}
		});

		imageGallery.setOnItemSelectedListener(new GalleryChangeListener());
		imageGallery.setSingleTapListener(this);
		setPointView();
	}

	/**
	 * 画面滑动时设置点的改变
	 *
	 * @param index
	 *            当前页面下标
	 */
	private void setcurrentPoint(int index) {
		// Out-of-range positions and a reselection of the same page are ignored, so the model, the
		// label and the hide timer change only on a real page switch.
		if (index < 0 || index > mChatImgModel.getPageCount() - 1) {
			return;
		}
		if (mChatImgModel.getCurrentPage() != index) {
			mChatImgModel.setCurrentPage(index);
			String text = String.format(getResources().getString(R.string.cur_page),
					mChatImgModel.getCurrentPage() + 1, mChatImgModel.getPageCount());
			pageTv.setText(text);
			pageTv.setVisibility(View.VISIBLE);
			timer = new Timer();
			timeToPage();
		}
	}

	/**
	 * Any pending hide is cancelled before a new one is scheduled 1000 ms later. The TimerTask
	 * runs on the timer's own thread, so it only posts PAGE_VIEW_HIDDEN; the null check skips this
	 * after onDestroy.
	 */
	private void timeToPage() {
		timerRelease();
		if (timer == null) {
			timer = new Timer();
		}
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (handler != null) {
					handler.sendEmptyMessage(PAGE_VIEW_HIDDEN);
				}
			}
		}, 1000L);
	}

	/**
	 * A cancelled Timer cannot schedule again, so the field is cleared and the next timeToPage
	 * creates a fresh one.
	 */
	private void timerRelease() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	private void showPopwin(final FileTranslation ft) {
		if (popwin == null) {
			popwin = new ChatImageGalleryPopwin(this);
		}
		// The same popup is reused, pointed at the file that was long-pressed this time.
		popwin.setAttach(ft);
		popwin.showAtLocation(mainView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private class GalleryChangeListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			setcurrentPoint(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * 双指缩放当前图片
	 */
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// 多点触摸
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			// Pinch mode starts only when the second finger lands more than 5 px from the first.
			case MotionEvent.ACTION_POINTER_DOWN:
				beforeLenght = spacing(ev);// 获取两点间距离
				// 如果两点距离大于5，则判定为多点模式
				if (beforeLenght > 5f) {
					isScale = true;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				isScale = false;
				break;
			// Each applied step changes the scale by gap/854. Spreading the fingers from 200 to
			// 300 px gives a gap of 100, so currentScale goes from 1 to about 1.117 and the
			// selected view is resized to about 536 by 954. beforeLenght moves only when a step is
			// applied, so moves of 5 px or less add up until they pass the threshold.
			case MotionEvent.ACTION_MOVE:
				pageTv.setVisibility(View.VISIBLE);
				if (isScale) {
					afterLenght = spacing(ev);// 获取两点间距离
					if (afterLenght < 5f) {
						break;
					}
					float gapLenght = afterLenght - beforeLenght;// 变化的长度
					if (gapLenght == 0) {
						break;
					} else if (Math.abs(gapLenght) > 5f) {
						float scaleRate = gapLenght / 854;

						Animation fromImage = new ScaleAnimation(currentScale, currentScale + scaleRate, currentScale, currentScale
								+ scaleRate, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						fromImage.setDuration(100L);
						fromImage.setFillAfter(true);
						fromImage.setFillEnabled(true);

						currentScale += scaleRate;
						View view = imageGallery.getSelectedView();
						view.setLayoutParams(new Gallery.LayoutParams((int) (480 * currentScale), (int) (854 * currentScale)));
						beforeLenght = afterLenght;
					}
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * 计算两点间的距离
	 */
	private float spacing(MotionEvent event) {
		// Uses pointer indices 0 and 1, so it needs two pointers down, and returns their
		// straight-line distance.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 更新图片旋转角度
	 */
	private void refreshPicRotation(long id, int rotation) {
		// The angle is first saved in the database for the file id, then the adapter is told to
		// redraw that picture with it.
		FileTranslationDB fDB = new FileTranslationDB();
		fDB.changeRotationById(id, rotation);
		adapter.changePicRotation(id, rotation);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops download and rotation callbacks. Removing queued messages and
		// nulling the handler keeps later timer or callback code away from the released views.
		AttachRecvManage.getAttachInstance().removeINotice(this);
		RomateOverCallback.getInstance().removeIRomateOverListener(this);
		timerRelease();
		handler.removeCallbacksAndMessages(null);
		handler = null;
		// Global gallery state is reset so the next gallery instance starts clean.
		GlobalData.isHandlerGallery = false;
		imageGallery.setIsLandscape(false);
		adapter = null;
		mainView = null;
	}

	private class RefreshHandler extends Handler {

		public RefreshHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Progress messages only trigger a redraw; arg1 is filled in but not read here.
				case IMAGE_PRE_UPDATE_PROGRESS:
					adapter.refreshView();
					break;
				case IMAGE_PRE_UPDATE_IMAGE:
					FileTranslation doneFt = (FileTranslation) msg.obj;
					// Stores the downloaded path on the current file so the redraw shows the real
					// image, if that file is still the one shown.
					if (mChatImgModel.isCurrentFile(doneFt.id)) {
						mChatImgModel.getCurrentFt().filePath = doneFt.filePath;
					}
					adapter.refreshView();
					break;
				case PAGE_VIEW_HIDDEN:
					// Also releases the timer that fired, so the next page change starts a fresh
					// one.
					timerRelease();
					pageTv.setVisibility(View.GONE);
					break;
			}
		}
	}

	@Override
	public void updateProgress(long id, int progress, int type, boolean b) {
		// Progress is forwarded only for type 1, only while GlobalData.isHandlerGallery is false,
		// and only for the file currently shown.
		if (type == 1 && !GlobalData.isHandlerGallery && mChatImgModel.isCurrentFile(id)) {
			Message msg = handler.obtainMessage();
			msg.what = IMAGE_PRE_UPDATE_PROGRESS;
			msg.arg1 = progress;
			msg.sendToTarget();
		}
	}

	@Override
	public void updateFileView(FileTranslation ft) {
		// 类型1为图片
		if (Integer.parseInt(ft.type) == 1 && mChatImgModel.isCurrentFile(ft.id)) {
			Message msg = handler.obtainMessage();
			msg.what = IMAGE_PRE_UPDATE_IMAGE;
			msg.obj = ft;
			msg.sendToTarget();
		}
	}

	@Override
	public void notifyRomateOver(int type, long id, int angle) {
		// Only rotations reported with type 0 are applied to this gallery.
		if (type == 0) {
			refreshPicRotation(id, angle);
		}
	}

    @Override
    public void doSngleTap() {
        // The tap may be reported outside the UI thread, so finish is posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChatGalleryImageActivity.this.finish();
            }
        });
    }
}
