/*
 * Shows how many cached files and bytes the app holds in three categories (pictures, audio, other
 * attachments) and lets the user delete one category at a time. Counts and sizes come from
 * DataUtil for each subdirectory name and are summed per category in initView. A clean button
 * opens a confirmation dialog. On confirm, a progress dialog is shown and a new thread deletes
 * that category's directories, then posts a result code to a Handler bound to the main looper. The
 * Handler refreshes the counts, hides the progress dialog and shows a toast. The *_FAILED
 * constants serve both as the category selector passed along this path and as the failure message
 * codes.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.custom.ZzyDialog;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.DataUtil;

import org.apache.log4j.Logger;

public class CleanPerFileActivity extends CoreActivity {
	
	private Logger logger = Logger.getLogger("");
	
	private Button leftBtn;
	private TextView titleName;
	private Button rightBtn;
	private RelativeLayout titleLayout;
	
	//文件清理视图
	private TextView cleanPicTv;
	private TextView cleanAudioTv;
	private TextView cleanOthersTv;
	/**
	 * Confirmation dialog, created on first use and reused for every category.
	 */
	private ZzyDialog dialog;
	
	private Button cleanPicBtn;
	private Button cleanAudioBtn;
	private Button cleanOthersBtn;
	
	//自定义Handler
	private Handler handler;
	
	//dialog
	private Dialog pd;
	
	//删除成功
	public static final int CLEAN_SUCCESS = 0x01;
	
	//删除图片附件失败
	public static final int CLEAN_PIC_FAILED = 0x02;
	
	//删除语音附件失败
	public static final int CLEAN_AUDIO_FAILED = 0x03;
	
	//删除其余附件失败
	public static final int CLEAN_FILE_FAILED = 0x04;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		logger.info("onCreate...");
		setContentView(R.layout.clean_personal_file);
		initComponent();
		initView();
	}

	private void initComponent() {
		leftBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);		
		titleName = (TextView) findViewById(R.id.common_titlebar_titleName);
		rightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
		
		leftBtn.setText(R.string.goback);
		titleName.setText(R.string.clean_personal_file);
		rightBtn.setVisibility(View.INVISIBLE);
		
		//文件清理视图
		cleanPicTv = (TextView) findViewById(R.id.clean_per_cleanPicTv);
		cleanAudioTv = (TextView) findViewById(R.id.clean_per_cleanAudioTv);
		cleanOthersTv = (TextView) findViewById(R.id.clean_per_cleanOthersTv);
		
		cleanPicBtn = (Button) findViewById(R.id.clean_per_cleanPicBtn);
		cleanAudioBtn = (Button) findViewById(R.id.clean_per_cleanAudioBtn);
		cleanOthersBtn = (Button) findViewById(R.id.clean_per_cleanOthersBtn);
		
		leftBtn.setOnClickListener(clickListener);
		cleanPicBtn.setOnClickListener(clickListener);
		cleanAudioBtn.setOnClickListener(clickListener);
		cleanOthersBtn.setOnClickListener(clickListener);
		
		// Bound to the main looper so that result messages posted from the deletion thread are
		// handled on the UI thread, where the views may be touched.
		handler = new CleanPerFileHandler(getMainLooper());
	}
	
	private void initView() {
		// The picture category sums four subdirectories. For example, 3 files in image and 2 in
		// feedbig give a count of 5, and their byte sizes are added before being formatted once.
		cleanPicTv.setText(getString(R.string.cur_has) + 
				(DataUtil.getFileNum("image") + DataUtil.getFileNum("feedsmall") + 
						DataUtil.getFileNum("feedbig") + DataUtil.getFileNum("feedbg")) + 
						getString(R.string.cur_file_size) + 
						DataUtil.formatFileSize((DataUtil.getFileSize("image") + DataUtil.getFileSize("feedsmall") + 
						DataUtil.getFileSize("feedbig") + DataUtil.getFileSize("feedbg"))));
		
		cleanAudioTv.setText(getString(R.string.cur_has) + DataUtil.getFileNum("audio") + getString(R.string.cur_file_size) + 
				DataUtil.formatFileSize(DataUtil.getFileSize("audio")));
		
		cleanOthersTv.setText(getString(R.string.cur_has) + 
				(DataUtil.getFileNum("other/doc") + DataUtil.getFileNum("other/image") + 
						DataUtil.getFileNum("other/music") + DataUtil.getFileNum("other/video") + 
						DataUtil.getFileNum("other/other")) + 
						getString(R.string.cur_file_size) + 
						DataUtil.formatFileSize(DataUtil.getFileSize("other/doc") + DataUtil.getFileSize("other/image") + 
						DataUtil.getFileSize("other/music") + DataUtil.getFileSize("other/video") + 
						DataUtil.getFileSize("other/other")));
		
		// A clean button is disabled when its category's summed count is zero; the counts are
		// queried again here rather than reusing the sums built above.
		if(DataUtil.getFileNum("image") + DataUtil.getFileNum("feedsmall") + 
				DataUtil.getFileNum("feedbig") + DataUtil.getFileNum("feedbg") == 0)
			cleanPicBtn.setEnabled(false);
		if(DataUtil.getFileNum("audio") == 0)
			cleanAudioBtn.setEnabled(false);
		if(DataUtil.getFileNum("other/doc") + DataUtil.getFileNum("other/image") + 
				DataUtil.getFileNum("other/music") + DataUtil.getFileNum("other/video") + 
				DataUtil.getFileNum("other/other") == 0)
			cleanOthersBtn.setEnabled(false);
	}

	//通用调用
	private void deleteDialog(final int choice) {
		if (dialog == null)
			dialog = new ZzyDialog(this);
		// An unmatched choice leaves the previous content text in place, because the dialog is
		// reused.
		switch (choice) {
		case CLEAN_PIC_FAILED:
			dialog.setContentText(R.string.clean_per_pic_confirm);
			break;
		case CLEAN_AUDIO_FAILED:
			dialog.setContentText(R.string.clean_per_audio_confirm);
			break;
		case CLEAN_FILE_FAILED:
			dialog.setContentText(R.string.clean_per_other_confirm);
			break;
		}
		
		// The listener is replaced on every call, so the confirm button acts on the category
		// chosen most recently.
		dialog.setConfirmBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				deleteFile(choice);
			}
		});
		dialog.show();
	}
	
	private void deleteFile(final int choice) {
		// The progress dialog is shown on the UI thread before the thread starts, so it stays
		// visible while files are deleted off the main thread.
		showDialog();
		//启动线程删除所选类别的文件
		new Thread(new Runnable() {
			@Override
			public void run() {
				doCleaningPerFile(choice);
			}
		}).start();
	}
	
	private void doCleaningPerFile(int choice) {
		// The first exception stops the remaining deletions in that category, and the category's
		// own code is sent as the failure message. CLEAN_SUCCESS is sent only after every
		// directory in the category has been processed.
		try {
			switch (choice) {
			case CLEAN_PIC_FAILED:
				DataUtil.deleteFile("image", false);
				DataUtil.deleteFile("feedsmall", false);
				DataUtil.deleteFile("feedbig", false);
				DataUtil.deleteFile("feedbg", false);
				break;
			case CLEAN_AUDIO_FAILED:
				DataUtil.deleteFile("audio", false);
				break;
			case CLEAN_FILE_FAILED:
				DataUtil.deleteFile("other/doc", false);
				DataUtil.deleteFile("other/image", false);
				DataUtil.deleteFile("other/music", false);
				DataUtil.deleteFile("other/video", false);
				DataUtil.deleteFile("other/other", false);
				break;
			}
			handler.sendEmptyMessage(CLEAN_SUCCESS);
		} catch (Exception e) {
			e.printStackTrace();
			switch (choice) {
			case CLEAN_PIC_FAILED:
				handler.sendEmptyMessage(CLEAN_PIC_FAILED);
				break;
			case CLEAN_AUDIO_FAILED:
				handler.sendEmptyMessage(CLEAN_AUDIO_FAILED);
				break;
			case CLEAN_FILE_FAILED:
				handler.sendEmptyMessage(CLEAN_FILE_FAILED);
				break;
			}
		}
	}
	
	private void showDialog() {
		if(pd == null){
			pd = new Dialog(this, R.style.myDialogTheme);			
			View view = getLayoutInflater().inflate(R.layout.menu_refresh_popwin, null);	
			TextView propText = (TextView)view.findViewById(R.id.menuRefreshMesTv);
			propText.setText(getResources().getString(R.string.isCleaning));	
			
			pd.setContentView(view);
			// Not cancelable, so the user cannot dismiss it with Back; only hideDialog or
			// onDestroy closes it.
			pd.setCancelable(false);
		}
		pd.show();
	}
	
	public void hideDialog() {
		if(pd != null && pd.isShowing()){
			pd.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog window from outliving the activity if it is destroyed
		// during a clean.
		if(pd != null && pd.isShowing()){
			pd.dismiss();
		}
		super.onDestroy();
	}
	
	private class CleanPerFileHandler extends Handler {
		public CleanPerFileHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Each case refreshes the counts, so the labels show what remains after the deletion,
			// including after a partial deletion that failed.
			case CLEAN_SUCCESS:
				initView();
				hideDialog();
				AndroidUtil.showShortToast(CleanPerFileActivity.this, R.string.clean_success);
				initView();
				break;
			case CLEAN_FILE_FAILED:
				initView();
				hideDialog();
				AndroidUtil.showShortToast(CleanPerFileActivity.this, R.string.clean_others_failure);
				break;
			case CLEAN_PIC_FAILED:
				initView();
				hideDialog();
				AndroidUtil.showShortToast(CleanPerFileActivity.this, R.string.clean_pic_failure);
				break;
			case CLEAN_AUDIO_FAILED:
				initView();
				hideDialog();
				AndroidUtil.showShortToast(CleanPerFileActivity.this, R.string.clean_audio_failure);
				break;
			}
		}

	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The three clean buttons pass their category code on to the confirmation dialog; the
			// back button closes the screen without cleaning.
			switch(v.getId()){
			case R.id.common_titlebar_leftBtn:
				finish();
				break;
			case R.id.clean_per_cleanPicBtn:
				deleteDialog(CLEAN_PIC_FAILED);
				break;
			case R.id.clean_per_cleanAudioBtn:
				deleteDialog(CLEAN_AUDIO_FAILED);
				break;
			case R.id.clean_per_cleanOthersBtn:
				deleteDialog(CLEAN_FILE_FAILED);
				break;
			}
		}
	};
}
