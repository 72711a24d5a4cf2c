/*
 * Runs a full-screen drawing editor. A ScrawlModel draws onto a ScrawlView that sits above a
 * background ImageView inside one FrameLayout. Toolbar clicks either post messages to a
 * main-thread Handler (clear, undo, brush, eraser, background change) or open one of four reusable
 * popups for colour, brush size, eraser size and background. Strokes and the background path are
 * kept in GlobalData across onStop/onResume so an unsent drawing survives leaving the screen.
 * Sending takes a snapshot of the FrameLayout, writes it as a PNG file and returns that file's
 * path to the caller in the result intent.
 */
package com.ixvitro.bossmailQNew.activity.scrawl;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.CoreActivity;
import com.ixvitro.bossmailQNew.activity.scrawl.inf.IPopupDismiss;
import com.ixvitro.bossmailQNew.activity.scrawl.inf.IScrawlBrush;
import com.ixvitro.bossmailQNew.activity.scrawl.inf.IScrawlContent;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.skin.SkinManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.BitmapUtil;
import com.ixvitro.bossmailQNew.util.DataUtil;
import com.ixvitro.bossmailQNew.util.FileTypeUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * The model reports back through the three implemented interfaces: brushColorPickerPopDismiss
 * closes the colour popup, scrawlPath refreshes the send and undo state, and curScrawBrush swaps
 * the tool icons.
 */
public class ScrawlActivity extends CoreActivity implements OnClickListener,
		IPopupDismiss, IScrawlContent, IScrawlBrush {

	private ScrawlModel mScrawlModel;
	private Handler handler;
	private LayoutInflater mLayoutInflater;
	/**
	 * Each popup and its content view is created on first show and then reused, so listeners on
	 * its children are attached only once.
	 */
	private PopupWindow mBrushColorPicker;
	private PopupWindow mBrushSizePicker;
	private PopupWindow mScrawlBgPicker;
	private PopupWindow mEraserSizePicker;
	private View mBrushColorPickerView;
	private View mBrushSizePickerView;
	private View mScrawlBgPickerView;
	private View mEraserSizePickerView;
	private SeekBar mBrushSizeBar;
	private SeekBar mEraserSizeBar;
	private BrushSizeView mBrushSizeView;
	private BrushSizeView mEraserSizeView;

	/**
	 * Vertical offsets for showAsDropDown; because they are negative, the popups open upward over
	 * their toolbar buttons instead of below them.
	 */
	private static final int POPWIN_BOTTOM_HUABI_COLOR = -500;
	private static final int PIPWIN_BOTTOM_SELECT = -350;
	private static final int PIPWIN_BOTTOM_PEN_SELECT = -230;
	private static final int POPWIN_BOTTOM_HEIGHT = 20;

	/**
	 * Message codes handled by the Handler built in initData.
	 */
	private static final int UNDO_PATH = 100;
	private static final int USE_ERASER = 101;
	private static final int USE_CLEAR = 102;
	private static final int USE_BRUSH = 103;
	private static final int CHANGE_SCRAWL_BG = 104;

	/**
	 * Request codes for startActivityForResult, also used by changeScrawlBg(int) to choose between
	 * the gallery and the camera.
	 */
	private static final int SELECT_PHOTO_REQUESTCODE = 10;
	private static final int SELECT_TAKEPHOTO_REQUESTCODE = 11;
	 
	/**
	 * Path of the background that is shown or about to be loaded; CHANGE_SCRAWL_BG reads it, and
	 * it becomes "" when the background is cleared.
	 */
	private String sourceImgPath;
	/**
	 * Read from the launching intent; when true, the saved snapshot file gets a ".png" suffix.
	 */
	private boolean isBQDataLink;
 
	private int screenWidth;
	private int screenHeight;

	public static final String SCRAWL_BG_INTENT = "scrawl_bg_intent";
	private final int defaultColor = Color.parseColor("#FFFFFF");
	/**
	 * Set only after a successful send; onStop uses it to choose between keeping the drawing in
	 * GlobalData and wiping it.
	 */
	private boolean isSend = false;
	/**
	 * True when the caller passed a background in the intent; onResume then skips restoring saved
	 * strokes and the saved background.
	 */
	private boolean isScrawlBgFromChat = false;

	// titlebar
	private RelativeLayout titleLayout;
	private Button leftBtn;
	private TextView titleName;
	private Button rightBtn;

	// Scrawl Layout
	private ImageView mScrawlBgIv;
	private ScrawlView mScrawlView;
	private ImageView mScrawlClearBtn;
	private ImageView mScrawlUndoBtn;
	private ImageView mScrawlPalletBtn;
	private ImageView mScrawlPhotoBtn;
	private ImageView mScrawlBrushBtn;
	private ImageView mScrawlEraserBtn;
	private FrameLayout mScrawlFrameLayout = null;

	private Logger logger = Logger.getLogger("");
	protected SkinManager skinManager;
	
	private View scrawlBgWhiteV;
	private View scrawlBgAV;
	private View scrawlBgBV;
	private View scrawlBgCV;
 	private View scrawlPhotoV;
 	private View scrawlBgTakephotoV;

	/**
	 * Heights in dp of the title bar and the toolbar; initData subtracts them from the screen
	 * height to size the canvas.
	 */
	private static final int TITLE_HEIGHT = 50;
	private static final int BOTTOM_HEIGHT = 40;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		dismissPop();
		return super.onTouchEvent(event);
	}

	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scrawl);
		screenWidth = GlobalData.getScreenWidth(false);
		screenHeight = GlobalData.getScreenHeight(false);

		skinManager = SkinManager.getInstance();
		isBQDataLink = getIntent().getBooleanExtra("isBQDataLink", false);

		findView();
		initListener();
		initData();
	}

	/**
	 * Decodes the file with 960 by 960 passed as bounds and shows it as image content over white.
	 * A missing file does nothing, with no message. A failed decode shows a toast and leaves the
	 * current background in place.
	 */
	protected void changeScrawlBg() throws Exception {
		File f = new File(sourceImgPath);
		if (f.exists()) {
			Bitmap bt = BitmapUtil.converBitmap(f, 960, 960);
			if (bt == null) {
				AndroidUtil.showShortToast(this, R.string.chat_image_load_failed);
				return;
			}
			setBackgroud(bt, sourceImgPath, false);
		}
	}

	/**
	 * Resets to plain white. The path is cleared both locally and in GlobalData so that onResume
	 * will not bring the old background back. It does not invalidate the model; callers do that.
	 */
	private void setBackgroudNull() {
		mScrawlBgIv.setImageBitmap(null);
		mScrawlBgIv.setBackgroundColor(defaultColor);
		mScrawlModel.setSetBackgroud(false);
		sourceImgPath = "";
		GlobalData.mScrawlBgPath = null;
	}

	/**
	 * With isDrawable true the bitmap is stretched as the view's background drawable; with false
	 * it is shown as image content over white. The GlobalData path is always overwritten, even
	 * with null. The model's background flag is only ever set to true here, and only for a
	 * non-blank path.
	 */
	private void setBackgroud(Bitmap bitmap, String path, boolean isDrawable) {
		if (isDrawable) {
			mScrawlBgIv.setBackgroundDrawable(new BitmapDrawable(bitmap));
			mScrawlBgIv.setImageBitmap(null);
		} else {
			mScrawlBgIv.setBackgroundColor(defaultColor);
			mScrawlBgIv.setImageBitmap(bitmap);
		}
		GlobalData.mScrawlBgPath = path;
		if (path != null && !path.trim().equals("")) {
			mScrawlModel.setSetBackgroud(true);
		}
		mScrawlModel.invalidate();
	}

	/**
	 * initSkin runs here before initData has created mScrawlModel, which is why initSkin checks
	 * the model for null.
	 */
	private void findView() {
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		leftBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
		titleName = (TextView) findViewById(R.id.common_titlebar_titleName);
		rightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);

		mScrawlFrameLayout = (FrameLayout) findViewById(R.id.scrawlFrLayout);
		mScrawlBgIv = (ImageView) findViewById(R.id.scrawlBgIv);
		mScrawlView = (ScrawlView) findViewById(R.id.scrawlView);
		mScrawlClearBtn = (ImageView) findViewById(R.id.scrawlClearBtn);
		mScrawlUndoBtn = (ImageView) findViewById(R.id.scrawlUndoBtn);
		mScrawlPalletBtn = (ImageView) findViewById(R.id.scrawlPalletBtn);
		mScrawlPhotoBtn = (ImageView) findViewById(R.id.scrawlPhotoBtn);
		mScrawlBrushBtn = (ImageView) findViewById(R.id.scrawlBrushBtn);
		mScrawlEraserBtn = (ImageView) findViewById(R.id.scrawlEraserBtn);

		mLayoutInflater = LayoutInflater.from(this);
		leftBtn.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.VISIBLE);
		titleName.setVisibility(View.VISIBLE);
		initSkin();
	}

	/**
	 * The skin is re-applied on every resume so a skin change is picked up. Saved strokes are
	 * handed back to the model and redrawn. The background reload is posted as a message, so it
	 * runs after this callback returns.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initSkin();
		if (isScrawlBgFromChat) {
			return;
		}
		if (GlobalData.mDrawPaths != null && GlobalData.mDrawPaths.size() > 0) {
			mScrawlModel.setSavePath(GlobalData.mDrawPaths);
			mScrawlModel.drawRestore();
			mScrawlModel.invalidate();
		}
		if (GlobalData.mScrawlBgPath != null
				&& !GlobalData.mScrawlBgPath.trim().equals("")) {
			sourceImgPath = GlobalData.mScrawlBgPath;
			handler.sendEmptyMessage(CHANGE_SCRAWL_BG);
		}
	}

	/**
	 * The handler is created before anything posts to it; both the intent branch below and
	 * onResume send it messages.
	 */
	private void initData() {
		titleName.setText(R.string.scrawl_title);
		leftBtn.setText(R.string.goback);
		rightBtn.setText(R.string.send);
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case UNDO_PATH:
					mScrawlModel.undo();
					mScrawlModel.invalidate();
					break;
				// The handler cases show the paint codes: 2 selects the eraser and 1 selects the
				// brush.
				case USE_ERASER:
					mScrawlModel.setmCurPaint(2);
					break;
				// Clear removes both the background and every stroke.
				case USE_CLEAR:
					setBackgroudNull();
					mScrawlModel.clear();
					mScrawlModel.invalidate();
					break;
				case USE_BRUSH:
					mScrawlModel.setmCurPaint(1);
					break;
				// If the model returns a ready bitmap for the path (as for the bundled
				// backgrounds), it is stretched as a drawable; otherwise the file is decoded from
				// disk. Any exception is printed and swallowed, which leaves the old background.
				case CHANGE_SCRAWL_BG:
					try {
						if (sourceImgPath != null) {
							Bitmap bitmap = mScrawlModel
									.getScrawlBgByPath(sourceImgPath);
							if (bitmap != null) {
								setBackgroud(bitmap, sourceImgPath, true);
							} else {
								changeScrawlBg();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		};

		mScrawlModel = new ScrawlModel();
		// Example: if dip2px turns 50 + 40 = 90 dp into 135 px on a 1280 px screen, the canvas
		// gets 1145 px of height and the full screen width.
		int infoHeight = AndroidUtil.dip2px(this, TITLE_HEIGHT + BOTTOM_HEIGHT);
		int freeHeight = screenHeight - infoHeight;
		Log.e("initData:", infoHeight + "==" + screenHeight + "<>" + screenWidth);
		mScrawlModel.init(this, mScrawlView, screenWidth, freeHeight);
		mScrawlView.setmScrawlModel(mScrawlModel);
		mScrawlModel.setiPopupDismiss(this);
		mScrawlModel.setiScrawlContent(this);
		mScrawlModel.setiScrawlBrush(this);
		mScrawlModel.invalidate();

		// The background is loaded later by the handler. The flag set here is already true when
		// onResume runs after onCreate, so a stale saved background cannot replace the one the
		// caller passed.
		String temp = getIntent().getStringExtra(SCRAWL_BG_INTENT);
		if (temp != null) {
			sourceImgPath = temp;
			handler.sendEmptyMessage(CHANGE_SCRAWL_BG);
			isScrawlBgFromChat = true;
		}
	}

	/**
	 * Detaches the popup and content callbacks before the model's own teardown.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mScrawlModel.setiPopupDismiss(null);
		mScrawlModel.setiScrawlContent(null);
		mScrawlModel.OnDestroy();
	}

	/**
	 * Whichever tool is active (brush or eraser) gets the skin's icon, and the other gets a fixed
	 * drawable.
	 */
	private void initSkin() {
		int paddingBottom = rightBtn.getPaddingBottom();
		int paddingTop = rightBtn.getPaddingTop();
		int paddingRight = rightBtn.getPaddingRight();
		int paddingLeft = rightBtn.getPaddingLeft();
		rightBtn.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

		titleLayout.setBackgroundResource(skinManager.getiSkin()
				.getTitleBarBg());
		mScrawlClearBtn.setImageResource(skinManager.getiSkin()
				.getScrawlClearIconBg());
		mScrawlUndoBtn.setImageResource(skinManager.getiSkin()
				.getScrawlUndoIconBg());
		mScrawlPalletBtn.setImageResource(skinManager.getiSkin()
				.getScrawlPalletIconBg());
		mScrawlPhotoBtn.setImageResource(skinManager.getiSkin()
				.getScrawlPhotoIconBg());
		// On the first call from findView the model is still null, so the brush is shown as
		// active.
		if (mScrawlModel != null && mScrawlModel.isEraserPaint()) {
			mScrawlBrushBtn.setImageResource(R.drawable.scrawl_brush);
			mScrawlEraserBtn.setImageResource(skinManager.getiSkin()
					.getScrawlEraserIconBg());
		} else {
			mScrawlBrushBtn.setImageResource(skinManager.getiSkin()
					.getScrawlBrushIconBg());
			mScrawlEraserBtn.setImageResource(R.drawable.scrawl_eraser);
		}
	}

	/**
	 * Opening the colour picker also switches to the brush. The colour model binds its controls to
	 * the view only once, at inflation.
	 */
	private void brushColorPickerPopShow() {
		mScrawlModel.setmCurPaint(1);
		if (mBrushColorPickerView == null) {
			mBrushColorPickerView = mLayoutInflater.inflate(
					R.layout.scrawl_brush_color_picker, null);
			mScrawlModel.mScrawlColorModel.initColorView(mBrushColorPickerView);
		}
		if (mBrushColorPicker == null) {
			mBrushColorPicker = new PopupWindow(mBrushColorPickerView,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// A transparent PaintDrawable is used as the popup's window background.
			mBrushColorPicker.setBackgroundDrawable(new PaintDrawable(0));
		}
		// The popup is measured with UNSPECIFIED because it has not been laid out yet. Its x
		// offset centres it on the button: a 80 px button and a 300 px popup give 40 - 150 = -110.
		Rect frame = new Rect();
		mScrawlPalletBtn.getGlobalVisibleRect(frame);
		mBrushColorPicker.getContentView().measure(MeasureSpec.UNSPECIFIED,
				MeasureSpec.UNSPECIFIED);
		int popupWidth = mBrushColorPicker.getContentView().getMeasuredWidth();
		mBrushColorPicker.showAsDropDown(mScrawlPalletBtn, frame.width() / 2
				- popupWidth / 2, POPWIN_BOTTOM_HUABI_COLOR);
	}

	/**
	 * Offers six choices. Gallery and camera start other activities; white clears the background;
	 * A, B and C use bitmaps from the model. The path strings recorded for A, B and C end up in
	 * GlobalData and are passed to getScrawlBgByPath when the background is restored.
	 */
	private void scrawlBgPickerPopShow() {

		if (mScrawlBgPickerView == null) {
			mScrawlBgPickerView = mLayoutInflater.inflate(
					R.layout.scrawl_brush_bg_picker, null);
			scrawlPhotoV = mScrawlBgPickerView.findViewById(R.id.scrawlPhotoV);
			scrawlBgTakephotoV = mScrawlBgPickerView.findViewById(R.id.scrawlBgTakephotoV);
			scrawlBgWhiteV = mScrawlBgPickerView.findViewById(R.id.scrawlBgWhiteV);
			scrawlBgAV = mScrawlBgPickerView.findViewById(R.id.scrawlBgAV);
			scrawlBgBV = mScrawlBgPickerView.findViewById(R.id.scrawlBgBV);
			scrawlBgCV = mScrawlBgPickerView.findViewById(R.id.scrawlBgCV);
			scrawlPhotoV.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The popup itself is dismissed inside changeScrawlBg.
					changeScrawlBg(SELECT_PHOTO_REQUESTCODE); 
				}
			});
			scrawlBgTakephotoV.setOnClickListener(new OnClickListener() {
 				@Override
				public void onClick(View v) {
					changeScrawlBg(SELECT_TAKEPHOTO_REQUESTCODE); 
				}
			});
			scrawlBgWhiteV.setOnClickListener(new OnClickListener() {
				
 				@Override
				public void onClick(View v) {
					dismissPop();
					setBackgroudNull(); 
					// This invalidate is needed because setBackgroudNull does not redraw the
					// model.
					mScrawlModel.invalidate();

				}
			});
			
			scrawlBgAV.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) { 
					dismissPop();
					 
					
					setBackgroud(mScrawlModel.getScrawlBgA(), "scrawlbg/scrawl_bg_a_big.png", true);
				}
			});
			scrawlBgBV.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissPop();
					setBackgroud(mScrawlModel.getScrawlBgB(), "scrawlbg/scrawl_bg_b_big.png", true);

				}
			});
			scrawlBgCV.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissPop();
					setBackgroud(mScrawlModel.getScrawlBgC(), "scrawlbg/scrawl_bg_c_big.png", true);

				}
			});  
		}
		if (mScrawlBgPicker == null) {
			mScrawlBgPicker = new PopupWindow(mScrawlBgPickerView,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mScrawlBgPicker.setBackgroundDrawable(new PaintDrawable(0));
		}
		Rect frame = new Rect();
		mScrawlPhotoBtn.getGlobalVisibleRect(frame);
		mScrawlBgPicker.getContentView().measure(MeasureSpec.UNSPECIFIED,
				MeasureSpec.UNSPECIFIED);
		int popupWidth = mScrawlBgPicker.getContentView().getMeasuredWidth();
		mScrawlBgPicker.showAsDropDown(mScrawlPhotoBtn, frame.width() / 2
				- popupWidth / 2, PIPWIN_BOTTOM_SELECT);

 
	}

	/**
	 * The seek bar range 0 to 30 maps directly onto srokeWidth, so 0 is a reachable width.
	 */
	private void brushSizePickerPopShow() {
		mScrawlModel.setmCurPaint(1);
		if (mBrushSizePickerView == null) {
			mBrushSizePickerView = mLayoutInflater.inflate(
					R.layout.scrawl_brush_size_picker, null);
			mBrushSizeView = (BrushSizeView) mBrushSizePickerView
					.findViewById(R.id.brushSizeV);
			mBrushSizeView.init(mScrawlModel);
			mBrushSizeBar = (SeekBar) mBrushSizePickerView
					.findViewById(R.id.brushSkb);
			mBrushSizeView.update(mScrawlModel);
			// setMax runs before setProgress so the bar uses the 0 to 30 range. The listener is
			// attached afterwards, so this initial setProgress does not write back; a width above
			// 30 shows as 30 but stays unchanged in the model.
			mBrushSizeBar.setMax(30);
			mBrushSizeBar.setProgress(mScrawlModel.srokeWidth);
			mBrushSizeBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
								 
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}
						
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}
						
						@Override
						public void onProgressChanged(SeekBar seekBar, int progress,
								boolean fromUser) {
							// Each change, including ones made while dragging, updates the model
							// at once and redraws the size preview.
							mScrawlModel.srokeWidth = progress;
							if (mBrushSizeView != null) {
								mBrushSizeView.update(mScrawlModel);

							}
						}
					});
		}
		if (mBrushSizePicker == null) {
			mBrushSizePicker = new PopupWindow(mBrushSizePickerView,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mBrushSizePicker.setBackgroundDrawable(new PaintDrawable(0));
		}
		Rect frame = new Rect();
		mScrawlBrushBtn.getGlobalVisibleRect(frame);
		mBrushSizePicker.getContentView().measure(MeasureSpec.UNSPECIFIED,
				MeasureSpec.UNSPECIFIED);
		int popupWidth = mBrushSizePicker.getContentView().getMeasuredWidth();
		mBrushSizePicker.showAsDropDown(mScrawlBrushBtn, frame.width() / 2
				- popupWidth / 2, PIPWIN_BOTTOM_PEN_SELECT);
	}

	/**
	 * Works like the brush size picker, but switches to the eraser and edits eraserSrokeWidth.
	 */
	private void eraserSizePickerPopShow() {
		mScrawlModel.setmCurPaint(2);
		if (mEraserSizePickerView == null) {
			mEraserSizePickerView = mLayoutInflater.inflate(
					R.layout.scrawl_eraser_size_picker, null);
			mEraserSizeView = (BrushSizeView) mEraserSizePickerView
					.findViewById(R.id.eraserSizeV);
			mEraserSizeView.init(mScrawlModel);
			mEraserSizeBar = (SeekBar) mEraserSizePickerView
					.findViewById(R.id.eraserSkb);
			mEraserSizeView.update(mScrawlModel);
			mEraserSizeBar.setMax(30);
			mEraserSizeBar.setProgress(mScrawlModel.eraserSrokeWidth);
			mEraserSizeBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
								 
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}
						
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}
						
						@Override
						public void onProgressChanged(SeekBar seekBar, int progress,
								boolean fromUser) {
							mScrawlModel.eraserSrokeWidth = progress;
							if (mEraserSizeView != null) {
								mEraserSizeView.update(mScrawlModel);

							}
						}
					});
		}
		if (mEraserSizePicker == null) {
			mEraserSizePicker = new PopupWindow(mEraserSizePickerView,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mEraserSizePicker.setBackgroundDrawable(new PaintDrawable(0));
		}
		Rect frame = new Rect();
		mScrawlEraserBtn.getGlobalVisibleRect(frame);
		mEraserSizePicker.getContentView().measure(MeasureSpec.UNSPECIFIED,
				MeasureSpec.UNSPECIFIED);
		int popupWidth = mEraserSizePicker.getContentView().getMeasuredWidth();
		mEraserSizePicker.showAsDropDown(mScrawlEraserBtn, frame.width() / 2
				- popupWidth / 2, PIPWIN_BOTTOM_PEN_SELECT);
	}

	private void initListener() {
		mScrawlClearBtn.setOnClickListener(this);
		mScrawlUndoBtn.setOnClickListener(this);
		mScrawlPalletBtn.setOnClickListener(this);
		mScrawlPhotoBtn.setOnClickListener(this);
		mScrawlBrushBtn.setOnClickListener(this);
		mScrawlEraserBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		leftBtn.setOnClickListener(this);

		// Returning false leaves the event unconsumed, so ScrawlView still receives it for
		// drawing; the listener only closes popups.
		mScrawlView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismissPop();
				return false;
			}
		});
	}

	/**
	 * External storage must be mounted. Any code other than SELECT_PHOTO_REQUESTCODE falls to the
	 * default branch, which checks free space and then opens the camera.
	 */
	private void changeScrawlBg(int requestCode) {
		if (mScrawlBgPicker != null) {
			mScrawlBgPicker.dismiss();
		}
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			switch (requestCode) {
			default:
				boolean flag = ZzyUtil.ToastForSdcardSpaceEnough(true);
				if (!flag) {
					return;
				}

				doTakePhoto();
				break;
			case SELECT_PHOTO_REQUESTCODE:
				try {
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, SELECT_PHOTO_REQUESTCODE);
				} catch (Exception e) {
					e.printStackTrace();
					AndroidUtil.showShortToast(this, R.string.chat_cannot_select_pic);
				}
				break;
			}
		} else {
			AndroidUtil.showShortToast(this, R.string.sdcard_is_unmount);
		}

	}

	/**
	 * The name is timestamped to the second, so two captures within the same second share a file.
	 * The path is kept in GlobalData.photoImgPath because with EXTRA_OUTPUT the camera result
	 * carries no file path.
	 */
	private void doTakePhoto() {
		Date date = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss"); //加SS表示为毫秒
		String filename = "";
	 	filename = "scrawl_photo_bg_" + formatter.format(date) + ".jpg";
	 	String sdcard = DataUtil.mkDirs("image");

		String filepath = sdcard + "/" + filename;
		GlobalData.photoImgPath = filepath;
  		File file = new File(filepath);
		try {
			Intent localIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE, null);
			localIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(localIntent, SELECT_TAKEPHOTO_REQUESTCODE);
		} catch (Exception e) {
			e.printStackTrace();
			AndroidUtil.showShortToast_All(this, R.string.chat_cannot_select_pic);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that are not RESULT_OK and unknown request codes are ignored, so the background
		// stays as it was.
		if (requestCode == SELECT_TAKEPHOTO_REQUESTCODE && resultCode == RESULT_OK) {
 			sourceImgPath = GlobalData.photoImgPath;
			GlobalData.mScrawlBgPath = sourceImgPath;
			handler.sendEmptyMessage(CHANGE_SCRAWL_BG);
		} else if (requestCode == SELECT_PHOTO_REQUESTCODE
				&& resultCode == RESULT_OK) {
			try {
				// The gallery returns a content Uri; the file path is read from the MediaStore
				// DATA column of its first row.
				Uri uri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
				if (actualimagecursor == null) {
					return;
				}
				int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				actualimagecursor.moveToFirst();
				String img_path = actualimagecursor.getString(actual_image_column_index);
				// managedQuery cursors are managed by the activity; this one is closed explicitly
				// only below ICE_CREAM_SANDWICH.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
					actualimagecursor.close();
				}
				// Example: "a/b.JPG" gives the suffix ".JPG", which is compared ignoring case
				// against the static-picture list. A path with no dot (-1) or with its only dot at
				// index 0 is rejected.
				int last = img_path.lastIndexOf('.');
				Boolean isChoosePicRight = false;
				if(last > 0){
					String suffix = img_path.substring(last);
					for(String staticPicSuf : FileTypeUtil.STATIC_PIC_SUFFIX){
						if(staticPicSuf.equalsIgnoreCase(suffix)){
							isChoosePicRight = true;
							break;
						}
					}
					if(!isChoosePicRight){
						AndroidUtil.showShortToast_All(this, R.string.please_choose_static_pic);
						return;
					}
				}else{
					AndroidUtil.showShortToast_All(this, R.string.please_choose_static_pic);
					return;
				}
				sourceImgPath = img_path;
				GlobalData.mScrawlBgPath = sourceImgPath;
				handler.sendEmptyMessage(CHANGE_SCRAWL_BG);
			} catch (Exception e) {
				AndroidUtil.showShortToast_All(this, R.string.image_load_failure);
				e.printStackTrace();
			} 
		}
	}

	@Override
	public void onClick(View v) {
		// The pallet and photo buttons toggle: if their own popup is showing they only close it,
		// otherwise they close all popups and open theirs. The brush and eraser buttons first
		// switch the tool, then toggle their size popup in the same way.
		switch (v.getId()) {
		case R.id.scrawlClearBtn:
			dismissPop();
			Message msg = new Message();
			msg.what = USE_CLEAR;
			handler.sendMessage(msg);
			break;
		case R.id.scrawlUndoBtn:
			dismissPop();
			Message msg1 = new Message();
			msg1.what = UNDO_PATH;
			handler.sendMessage(msg1);
			break;
		case R.id.scrawlPalletBtn:
			if (mBrushColorPicker != null && mBrushColorPicker.isShowing()) {
				dismissPop();
				break;
			}
			dismissPop();
			brushColorPickerPopShow();
			break;
		case R.id.scrawlPhotoBtn:
			if (mScrawlBgPicker != null && mScrawlBgPicker.isShowing()) {
				dismissPop();
				break;
			}
			dismissPop();
			scrawlBgPickerPopShow();
			break;
		case R.id.scrawlBrushBtn:
			Message msg2 = new Message();
			msg2.what = USE_BRUSH;
			handler.sendMessage(msg2);
			if (mBrushSizePicker != null && mBrushSizePicker.isShowing()) {
				dismissPop();
				break;
			}
			dismissPop();
			brushSizePickerPopShow();
			break;
		case R.id.scrawlEraserBtn:
			Message msg3 = new Message();
			msg3.what = USE_ERASER;
			handler.sendMessage(msg3);
			if (mEraserSizePicker != null && mEraserSizePicker.isShowing()) {
				dismissPop();
				break;
			}
			dismissPop();
			eraserSizePickerPopShow();
			break;
		case R.id.common_titlebar_leftBtn:
			dismissPop();
			finish();
			break;
		// Sending fails with a toast, and the screen stays open, when no file was written or the
		// file is empty. On success the path goes back under the extra "path".
		case R.id.common_titlebar_rightBtn:
			dismissPop();
			String path = sendScrawlBitmap();
			if (path != null) {
				if (new File(path).length() < 1) {
					AndroidUtil.showShortToast(this, R.string.send_scrawl_fail);
					return;
				}
				isSend = true;
				Intent intent = new Intent();
				intent.putExtra("path", path);
				setResult(RESULT_OK, intent);
				finish();
			} else {
 
				AndroidUtil.showShortToast(this, R.string.send_scrawl_fail);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Unsent strokes are parked in GlobalData for the next visit; after a send, both the strokes
	 * and the background path are cleared.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (!isSend) {
			GlobalData.mDrawPaths = mScrawlModel.getSavePath();
		} else {
			GlobalData.mDrawPaths = null;
			GlobalData.mScrawlBgPath = null;
		}
		dismissPop();
	}

	private void dismissPop() {
		if (mBrushColorPicker != null) {
			mBrushColorPicker.dismiss();
		}
		if (mBrushSizePicker != null) {

			mBrushSizePicker.dismiss();
		}
	 
		if (mScrawlBgPicker != null) {
			mScrawlBgPicker.dismiss();
		}
		if (mEraserSizePicker != null) {
			mEraserSizePicker.dismiss();
		}
	}

	/**
	 * Snapshots the whole FrameLayout, so the background and the strokes end up in one image. The
	 * drawing cache is enabled and built only when it was not enabled before. Returns null when
	 * there is no bitmap, too little free space or an IOException. The file name is
	 * "head_compress" plus milliseconds, and the data is always PNG, for which the quality value
	 * 100 has no effect.
	 */
	private String sendScrawlBitmap() {
		FileOutputStream bos = null;
		String path = null;
		if (!mScrawlFrameLayout.isDrawingCacheEnabled()) {
			mScrawlFrameLayout.setDrawingCacheEnabled(true);
			mScrawlFrameLayout.buildDrawingCache();
		}
		Bitmap bitmap = mScrawlFrameLayout.getDrawingCache();
		if (bitmap != null) {
			boolean isExist = ZzyUtil.ToastForSdcardSpaceEnough(true);
			if (isExist) {
				try {
					long time = System.currentTimeMillis();
					String sdcard = DataUtil.mkDirs("image");
					path = sdcard + "/head_compress" + time;
					if (isBQDataLink) {
						path = path + ".png";
					}
					File file = new File(path);

					logger.info("save scrawl result in " + file.getAbsolutePath());
					bos = new FileOutputStream(file);
					bitmap.compress(CompressFormat.PNG, 100, bos);
					bos.close();
				} catch (IOException e) {
					logger.error("save scrawl result fail....." + e.getMessage());
					e.printStackTrace();
					path = null;
				}
			}
		}
		return path;
	}

	@Override
	public void brushColorPickerPopDismiss(boolean dismiss) {
		if (mBrushColorPicker != null && mBrushColorPicker.isShowing()) {
			Message msg2 = new Message();
			msg2.what = USE_BRUSH;
			handler.sendMessage(msg2);
			mBrushColorPicker.dismiss();
			if (mBrushSizeView != null) {
				mBrushSizeView.update(mScrawlModel);
			}
		}
	}

	@Override
	public void scrawlPath() {
		if (mScrawlModel.isScrawl()) {
			rightBtn.setEnabled(true);
			if (mScrawlModel.isScrawl()) {
				mScrawlUndoBtn.setImageResource(skinManager.getiSkin()
						.getScrawlUndoIconBg());
			} else {
				mScrawlUndoBtn.setImageResource(R.drawable.scrawl_undo_gray);
			}
		} else {
			rightBtn.setEnabled(false);
			mScrawlUndoBtn.setImageResource(R.drawable.scrawl_undo_gray);
		}
	}

	@Override
	public void curScrawBrush(int paint) {
		if (paint == 1) {
			mScrawlBrushBtn.setImageResource(skinManager.getiSkin()
					.getScrawlBrushIconBg());
			mScrawlEraserBtn.setImageResource(R.drawable.scrawl_eraser);
		} else {
			mScrawlBrushBtn.setImageResource(R.drawable.scrawl_brush);
			mScrawlEraserBtn.setImageResource(skinManager.getiSkin()
					.getScrawlEraserIconBg());
		}
	}

}
