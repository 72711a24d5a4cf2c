/*
 * Records a gesture password in two passes. The first drawing is kept and marked on a 3x3 hint
 * grid, and the second must match it. On a match, the password and an enabled flag are saved
 * through SystemSetting; after one second the screen acts on the from value it was launched with.
 * It registers with ExitScreenLock for its lifetime.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.screenlock.ExitScreenLock;
import com.ixvitro.bossmailQNew.activity.screenlock.ScreenLockView;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

import org.apache.log4j.Logger;

/**
 * 手势密码绘制界面
 */
public class GestureCodeDrawActivity extends CoreActivity {

	private Logger logger = Logger.getLogger("");

	private RelativeLayout titleLayout;

	private Button leftBtn;

	private TextView titleName;

	private Button rightBtn;

	private ScreenLockView lockView;

	private LinearLayout subLockView01;

	private LinearLayout subLockView02;

	private LinearLayout subLockView03;

	private ImageView[] pointImgs;

	private TextView tipTv;

	/**
	 * This is true until the first drawing is accepted, and it decides whether onComplete stores
	 * or compares.
	 */
	private boolean first = true;

	/**
	 * This holds the first drawing; each later attempt is compared against it.
	 */
	private String mpassword;

	private Handler handler = new Handler();

	/** 进入来源，2表示从GestureCodeActivity进行设置 **/ 
	private int from = 0;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		logger.info("onCreate...");
		setContentView(R.layout.gesture_code_draw);
		ExitScreenLock.getInstance().addActivity(this);
		Bundle extra = getIntent().getExtras();
		if(null != extra){
			// getInt returns 0 when intent_from is missing, which is the same as launching with no
			// extras.
			from = extra.getInt("intent_from");
		}
		initComponent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing pending callbacks stops the delayed handlerIntent from running after the screen
		// is destroyed.
		handler.removeCallbacksAndMessages(null);
		ExitScreenLock.getInstance().removeActivity(this);
	}

	private void initComponent() {
		leftBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		titleLayout.setBackgroundResource(this.skinManager.getiSkin().getTitleBarBg());
		titleName = (TextView) findViewById(R.id.common_titlebar_titleName);
		rightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
		rightBtn.setVisibility(View.INVISIBLE);
		leftBtn.setText(R.string.goback);
		titleName.setText(R.string.gesture_code);

		lockView = (ScreenLockView) findViewById(R.id.gestureCodeDrawLockView);
		lockView.setDrawingCacheEnabled(true);
		lockView.buildDrawingCache();
		subLockView01 = (LinearLayout) findViewById(R.id.gestureCodeDrawLockSubView01);
		subLockView02 = (LinearLayout) findViewById(R.id.gestureCodeDrawLockSubView02);
		subLockView03 = (LinearLayout) findViewById(R.id.gestureCodeDrawLockSubView03);
		tipTv = (TextView) findViewById(R.id.gestureCodeDrawTipTv);

		tipTv.setText(R.string.please_draw_lock_view);
		// The lock view is put into new-lock mode; completed and too-short drawings arrive through
		// the two listeners set next.
		lockView.setNewScreenLock(true);
		lockView.setOnCompleteListener(completeListener);
		lockView.setOnErrorListener(errorListener);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initPoint();
	}

	/**
	 * The three rows of three children are mapped to indexes 0 to 8, row by row; for example, row
	 * 1 column 2 becomes index 5. Each sub layout must have at least three ImageView children.
	 */
	private void initPoint() {
		pointImgs = new ImageView[9];
		int k = 0;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				if (i == 0) {
					pointImgs[k] = (ImageView) subLockView01.getChildAt(j);
				} else if (i == 1) {
					pointImgs[k] = (ImageView) subLockView02.getChildAt(j);
				} else if (i == 2) {
					pointImgs[k] = (ImageView) subLockView03.getChildAt(j);
				}

				pointImgs[k].setEnabled(true);
				pointImgs[k].setTag(k);

				k++;
			}
		}
	}

	private ScreenLockView.OnCompleteListener completeListener = new ScreenLockView.OnCompleteListener() {
		@Override
		public void onComplete(String password, int[] pointIndexes) {
			// On the first pass the drawing is kept, its points are marked on the hint grid and
			// the lock view is cleared for the confirming draw.
			if (first) {
				first = false;
				tipTv.setText(R.string.please_draw_lock_view_again);
				mpassword = password;
				setPointImageState(pointIndexes);
				lockView.clearPassword();
				return;
			}

			// A mismatch keeps the first drawing, so only the second pass has to be redrawn.
			if (mpassword.equals(password)) {
					// 绘制成功
					AndroidUtil.showShortToast(GestureCodeDrawActivity.this, R.string.gesture_code_draw_success);
					tipTv.setText(R.string.gesture_code_draw_success);
					SystemSetting.getInstance().saveGestureCodetoSP(getApplicationContext(), password);
					SystemSetting.getInstance().saveGestureCodeStatetoSp(getApplicationContext(), true);
					// The one-second delay leaves the success message visible before handlerIntent
					// acts.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							handlerIntent();
						}
					}, 1000);
			}else{
				tipTv.setText(R.string.gesture_code_redraw);
				lockView.clearPassword();
			}
		}

	};

	private ScreenLockView.OnErrorListener errorListener = new ScreenLockView.OnErrorListener() {
		@Override
		public void onError() {
			tipTv.setText(R.string.gesture_code_too_short);
		}
	};

	/**
	 * 设置已选中的点
	 * @param indexes 点的序号，9表示跳过
	 */
	private void setPointImageState(int[] indexes) {
		for (int i = 0; i < indexes.length; i++) {
			// Index 9 is not a grid point, so it is skipped; every other index must be between 0
			// and 8.
			if (9 == indexes[i]) {
				continue;
			}
			pointImgs[indexes[i]].setImageResource(R.drawable.gesture_code_draw_sub_hint_selected);
		}
	}
	
	private void handlerIntent(){
		// With from 0 the screen stays open, with 1 it closes, and with 2 it closes
		// GestureCodeActivity, opens GestureCodeSetActivity and closes itself.
		switch (from) {
		case 0://什么都不做
			
			break;
		case 2://从GestureCodeActivity重新设置
			ExitScreenLock.getInstance().finishGestureCodeAct();
			Intent intent = new Intent(GestureCodeDrawActivity.this, GestureCodeSetActivity.class);
			startActivity(intent);
			finish();
			break;
		case 1:
			finish();
			break;
		}
	}
}
