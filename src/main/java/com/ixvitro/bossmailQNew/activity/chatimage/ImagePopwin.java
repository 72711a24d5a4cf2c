/*
 * Builds a full-width popup menu for a chat image with a forward or send button, a save button and
 * a cancel button. The caller supplies the forward and save click handlers, and mode picks the
 * forward button's label. Cancel and a tap on the dark backdrop area only dismiss the popup.
 * Because it is focusable and outside-touchable, it also closes on the back key or an outside tap.
 */
package com.ixvitro.bossmailQNew.activity.chatimage;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.ixvitro.bossmailQNew.R;

public class ImagePopwin extends PopupWindow {
	private View popView;
	private Button transpondBtn, saveImgBtn, cancelBtn;
	private View imagePopBlackArea;

	public ImagePopwin(Context context, OnClickListener transpondBtnOnclick, OnClickListener saveImgBtnOnclick,
			int mode) {
		super(context);
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popView = mInflater.inflate(R.layout.image_save_menu_popwin, null);
		transpondBtn = (Button) popView.findViewById(R.id.transpond_btn);// 转发
		saveImgBtn = (Button) popView.findViewById(R.id.img_save_btn);// 保存图片
		cancelBtn = (Button) popView.findViewById(R.id.img_save_cancel_btn);// 取消
		imagePopBlackArea = popView.findViewById(R.id.image_preview_PopBlackArea);// popwindow黑色区
		/**
		 * 0转发，显示发送功能，1收藏，显示转发
		 */
		if (mode == 0) {
			// Mode 0 shows the send label. Any mode other than 0 or 1 keeps the label from the
			// layout.
			transpondBtn.setText(R.string.chat_source_img_send);
		} else if (mode == 1) {
			transpondBtn.setText(R.string.chat_item_repost);
		}
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		imagePopBlackArea.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// The caller's handlers are attached as given, so the popup stays open after forward or
		// save unless the handler dismisses it.
		transpondBtn.setOnClickListener(transpondBtnOnclick);
		saveImgBtn.setOnClickListener(saveImgBtnOnclick);
		setContentView(popView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// An outside tap only closes a PopupWindow when it has a background drawable.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
	}

}
