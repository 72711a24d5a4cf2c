/*
 * Shows the shared gallery list one page at a time. The check marks, the send-original flag and
 * the sending itself all live in PhotoActivity.instance, so this screen keeps no selection of its
 * own. doOnCreate reads the start page and the original flag from the intent, then initView wires
 * the buttons and initContent binds the adapter. Each page change and each photo check goes
 * through refreshView, which redraws the title and the bottom bar. Sending runs on a worker thread
 * and reports back through SendHandler on the main looper, and onDestroy asks PhotoActivity to
 * redraw its grid.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.chat.photogallery.ChatPhotoGalleryAdapter;
import com.ixvitro.bossmailQNew.activity.galleryView.ImageGalleryView;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.FeedAttach;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.DataUtil;

import java.util.List;

/**
 * Full-screen preview of the photos in GlobalData.galleryImageData while choosing chat photos in
 * PhotoActivity. A photo can be checked or unchecked here, "send original" chosen, and the checked
 * photos sent; after sending the screen closes with RESULT_OK and PhotoActivity closes too.
 */
public class ChatPhotoGalleryActivity extends CoreActivity {

	/**
	 * Extra keys written by startChatPhotoGalleryActivity and read back in doOnCreate.
	 */
	private static final String INTENT_CURRENT_PAGE = "intent_current_page";
	private static final String INTENT_IS_SEND_SOURCE_PIC = "intent_is_send_source_pic";

	/**
	 * Message what that the send thread posts to SendHandler once compressing and sending have
	 * both returned.
	 */
	private static final int SEND_PHOTOS_OVER = 10;

	private RelativeLayout titleLayout;
	private RelativeLayout bottomLayout;
	private TextView titleTv;
	private Button backBtn;
	private CheckBox checkBox;
	private ImageGalleryView imageGallery;
	private CheckBox sourceCheckBox;
	private TextView sourceSizeTv;
	private Button sendBtn;
	/**
	 * Wait dialog, made on the first showDialog and reused after that.
	 */
	private Dialog pd;

	private ChatPhotoGalleryAdapter adapter;
	/**
	 * The same list object as GlobalData.galleryImageData, assigned by reference; currentPage
	 * indexes into it.
	 */
	private List<FeedAttach> list;
	/**
	 * Zero-based index of the shown photo; the title shows it plus one.
	 */
	private int currentPage;
	private boolean isSendSourcePic;
	private Handler handler;

	/**
	 * context must be an Activity; the result comes back under requestCode.
	 */
	public static void startChatPhotoGalleryActivity(Context context, int currentPage, boolean isSendSourcePic,
			int requestCode) {
		Intent intent = new Intent(context, ChatPhotoGalleryActivity.class);
		intent.putExtra(INTENT_CURRENT_PAGE, currentPage);
		intent.putExtra(INTENT_IS_SEND_SOURCE_PIC, isSendSourcePic);
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.chat_photo_gallery_image_layout);
		list = GlobalData.galleryImageData;
		currentPage = getIntent().getIntExtra(INTENT_CURRENT_PAGE, 0);
		isSendSourcePic = getIntent().getBooleanExtra(INTENT_IS_SEND_SOURCE_PIC, false);
		// Bound to the main looper, so the send thread's message runs setResult and finish on the
		// UI thread.
		handler = new SendHandler(getMainLooper());
		initView();
		// Runs after initView because refreshView, called from here, writes into the views that
		// initView finds.
		initContent();
	}

	private void initView() {
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		titleTv = (TextView) findViewById(R.id.common_titlebar_titleName);
		backBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
		checkBox = (CheckBox) findViewById(R.id.photo_choose_check_iv);
		imageGallery = (ImageGalleryView) findViewById(R.id.gallery_image);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
		sourceCheckBox = (CheckBox) findViewById(R.id.photo_choose_source_check_iv);
		sourceSizeTv = (TextView) findViewById(R.id.choose_photo_source_size_tv);
		sendBtn = (Button) findViewById(R.id.choose_photo_send_btn);

		backBtn.setText(R.string.goback);
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
		// Starts from the flag the caller passed, not from PhotoActivity's state.
		sourceCheckBox.setChecked(isSendSourcePic);

		// One listener serves all five views and dispatches on the view id.
		BtnOnClickListener listener = new BtnOnClickListener();
		backBtn.setOnClickListener(listener);
		checkBox.setOnClickListener(listener);
		sourceCheckBox.setOnClickListener(listener);
		sourceSizeTv.setOnClickListener(listener);
		sendBtn.setOnClickListener(listener);
	}

	private void initContent() {
		imageGallery.setVerticalFadingEdgeEnabled(false);
		imageGallery.setHorizontalFadingEdgeEnabled(false);
		adapter = new ChatPhotoGalleryAdapter(this, list);
		imageGallery.setAdapter(adapter);
		// Opens on the page the caller gave.
		imageGallery.setSelection(currentPage);
		imageGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// currentPage follows the gallery, so the check box and bottom bar describe the
				// page now shown.
				currentPage = position;
				refreshView();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Draws the starting page directly.
		refreshView();
	}

	/**
	 * Page label, check state and size of the current photo, and the send button with the number of
	 * checked photos (disabled when none is checked).
	 */
	private void refreshView() {
		// With no photos there is no page to index, so the views keep what the layout gives them.
		if (list.size() == 0) {
			return;
		}
		FeedAttach attach = list.get(currentPage);
		// Gets currentPage + 1 and the size, so index 2 in a list of 5 passes 3 and 5.
		titleTv.setText(String.format(getResources().getString(R.string.cur_page), currentPage + 1, list.size()));
		// The check state comes from PhotoActivity's selection by photo id, not from the attach's
		// own select flag.
		checkBox.setChecked(PhotoActivity.instance.isCheckByPhotoId(attach.getPhotoId()));
		sourceSizeTv.setText(getString(R.string.source_image_str) + " ("
				+ DataUtil.getShowFileSizeString(attach.picSize) + ")");
		// The count covers every checked photo; for example, 3 checked gives the send label
		// followed by "(3)".
		int count = PhotoActivity.instance.getCheckCount();
		if (count > 0) {
			sendBtn.setEnabled(true);
			sendBtn.setText(getString(R.string.send) + "(" + count + ")");
		} else {
			sendBtn.setEnabled(false);
			sendBtn.setText(R.string.send);
		}
	}

	private void changeSendSourcePic(boolean isChecked) {
		// An original of 5 MB or more cannot be sent as it is.
		if (isChecked && PhotoActivity.instance.checkIsPicsSizeMax()) {
			// Only turning the option on can be refused; turning it off always goes through.
			isChecked = false;
			AndroidUtil.showShortToast(this, R.string.image_size_is_too_big_to_send);
		}
		isSendSourcePic = isChecked;
		// The click has already toggled the box, so it is set again from the result to undo a
		// refused check on screen.
		sourceCheckBox.setChecked(isSendSourcePic);
		PhotoActivity.instance.setSendSourcePic(isSendSourcePic);
	}

	private class BtnOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.common_titlebar_leftBtn:
					finish();
					break;
				case R.id.photo_choose_check_iv: {
					FeedAttach attach = list.get(currentPage);
					// A CheckBox toggles before onClick runs, so isChecked is the newly wanted
					// state.
					boolean isChecked = ((CheckBox) v).isChecked();
					if (isChecked) {
						// When the limit is reached, nothing is added; the toggled box is reset by
						// refreshView below, which reads the state back from PhotoActivity.
						if (PhotoActivity.instance.isNotOutOfLimitCount()) {
							attach.setSelect(true);
							PhotoActivity.instance.addCheckItem(attach);
						} else {
							AndroidUtil.showShortToast_All(ChatPhotoGalleryActivity.this, R.string.chat_pic_full);
						}
					} else {
						// Unchecking is never refused; setSelect(false) keeps the attach's flag in
						// step with the selection.
						attach.setSelect(false);
						PhotoActivity.instance.delCheckItem(attach);
					}
					// Re-reads the check from PhotoActivity, which undoes a refused toggle and
					// updates the send count.
					refreshView();
					break;
				}
				case R.id.photo_choose_source_check_iv:
					changeSendSourcePic(((CheckBox) v).isChecked());
					break;
				case R.id.choose_photo_source_size_tv:
					// Tapping the size label toggles from the stored flag rather than from the
					// box.
					changeSendSourcePic(!isSendSourcePic);
					break;
				case R.id.choose_photo_send_btn:
					// The dialog is shown before the worker starts, and SendHandler hides it.
					showDialog();
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Compressing comes before sending, and both run off the main thread
							// in this order.
							PhotoActivity.instance.compressPhotos();
							PhotoActivity.instance.sendPhotos();
							// Posted only after both calls return.
							handler.sendEmptyMessage(SEND_PHOTOS_OVER);
						}
					}).start();
					break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The chooser grid shows the check changes made here.
		if (PhotoActivity.instance != null) {
			PhotoActivity.instance.refreshAll();
		}
		super.onDestroy();
	}

	private void showDialog() {
		// Made lazily on first use.
		if (pd == null) {
			pd = AndroidUtil.createCustomeDialogDisCancle(this, R.string.please_wait);
		}
		pd.show();
	}

	private void hideDialog() {
		// Does nothing when showDialog never ran.
		if (pd != null) {
			pd.dismiss();
		}
	}

	private class SendHandler extends Handler {
		public SendHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only the send-finished message is acted on.
			if (msg.what == SEND_PHOTOS_OVER) {
				hideDialog();
				// The empty intent carries no data; the result code is the whole answer.
				setResult(RESULT_OK, new Intent());
				finish();
			}
		}
	}
}
