/*
 * A two-button dialog built from one layout. It reveals or hides its optional views (title,
 * divider line, second content line, edit field, custom content area and a reject section) through
 * the setters that fill them. All views are looked up once in the constructor, so callers can run
 * the setters before or after show(). The cancel button dismisses the dialog unless
 * setCancelBtnListener replaces that. Once setContentEt has been called, edits in the field enable
 * the confirm button only while the trimmed text is non-empty.
 */
package com.ixvitro.bossmailQNew.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;

public class ZzyDialog extends Dialog implements TextWatcher {
	private TextView titleTv,contentTv,contentTwoTv;
	private Button confirmBtn,cancelBtn;
	private LinearLayout contentLayout;
	private View lineView;
	private EditText contentEt;
	private RelativeLayout rejectlayout;
	
	public ZzyDialog(Context context) {
		// setContentView must run before the findViewById calls below, or each lookup returns null
		// and every setter would then throw.
		super(context,R.style.custom_dialog);
		setContentView(R.layout.custom_dialog);
		titleTv = (TextView)findViewById(R.id.customDialogTitleTv);
		lineView = findViewById(R.id.titleline);
		contentTv = (TextView)findViewById(R.id.customDialogContentTv);
		contentTwoTv = (TextView)findViewById(R.id.customDialogContentTwoTv);
		contentEt = (EditText)findViewById(R.id.customDialogEt);
		cancelBtn = (Button)findViewById(R.id.customDialogCancelBtn);
		confirmBtn = (Button)findViewById(R.id.customDialogConfirmBtn);
		contentLayout = (LinearLayout)findViewById(R.id.customDialogContentView);
		rejectlayout = (RelativeLayout)findViewById(R.id.add_friend_reject);
		// The default cancel action is a plain dismiss; a View keeps a single click listener, so
		// setCancelBtnListener replaces this one rather than adding to it.
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZzyDialog.this.dismiss();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void setContentText(CharSequence cs){
		contentTv.setText(cs);
	}
	
	public void setContentTwoText(CharSequence cs){
		contentTwoTv.setVisibility(View.VISIBLE);
		contentTwoTv.setText(cs);
	}
	
	//添加好友验证信息，关闭按钮只有一个按钮
    public void setAddFriendRejectDialog() {
		// Leaves one confirm button labelled with the close string and swaps the main text for the
		// reject section; what confirm does still comes only from setConfirmBtnListener.
		cancelBtn.setVisibility(View.GONE);
		confirmBtn.setText(R.string.close);
		rejectlayout.setVisibility(View.VISIBLE);
		contentTv.setVisibility(View.GONE);
	}
    
	public void setContentMaxLines(int maxLines) {
		// A value of 1 goes through setSingleLine instead of setMaxLines(1); both branches end
		// overflowing text with an ellipsis.
		if (maxLines == 1) {
			contentTv.setSingleLine();
			contentTv.setEllipsize(TextUtils.TruncateAt.END);
		} else {
			contentTv.setMaxLines(maxLines);
			contentTv.setEllipsize(TextUtils.TruncateAt.END);
		}
	}
	
	public void setContentText(int id){
		contentTv.setText(id);
	}
	
	public void hideContentText(){
		contentTv.setVisibility(View.GONE);
	}
	
	public void setContentTwoText(int id){
		contentTwoTv.setVisibility(View.VISIBLE);
		contentTwoTv.setText(id);
	}
	
	public void setConfirmBtnListener(View.OnClickListener listener){
		confirmBtn.setOnClickListener(listener);
	}
	
	public void setContentColor(int c){
		// One colour is applied to both content lines together.
		contentTv.setTextColor(c);
		contentTwoTv.setTextColor(c);
	}
	
	public void setCancelBtnListener(View.OnClickListener listener){
		cancelBtn.setOnClickListener(listener);
	}
	
	public void setTitleLine() {
		lineView.setVisibility(View.VISIBLE);
	}

	public void setConfirmText(String text) {
		confirmBtn.setText(text);
	}
	
	public void setCancelText(String text) {
		cancelBtn.setText(text);
	}
	
	public void setTitleText(String text) {
		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText(text);
	}
	
	public void setConfirmText(int resId) {
		confirmBtn.setText(resId);
	}
	
	public void setCancelText(int resId) {
		cancelBtn.setText(resId);
	}

	public void hideCancelBtn() {
		cancelBtn.setVisibility(View.GONE);
	}
	
	public void setTitleText(int resId) {
		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText(resId);
	}

	public void setContentLayout(View layout) {
		contentLayout.setVisibility(View.VISIBLE);
		// Clearing first makes repeated calls replace the custom view instead of stacking views in
		// the container.
		contentLayout.removeAllViews();
		contentLayout.addView(layout);
	}

	public void setConfirmBtnText(int resId) {
		confirmBtn.setText(resId);
	}

	public void setContentEt(String content) {
		contentEt.setVisibility(View.VISIBLE);
		contentEt.setText(content);
		// setText above runs before the dialog registers as watcher, so the preset text does not
		// change the confirm button's enabled state; only later edits reach onTextChanged.
		contentEt.addTextChangedListener(this);
		// Puts the cursor after the preset text; content must not be null, since length() is
		// called on it.
		contentEt.setSelection(content.length());
	}

	public String getContentEtText() {
		// Returns the trimmed text, so a field holding only spaces gives an empty string.
		return contentEt.getText().toString().trim();
	}

	@Override
	public void afterTextChanged(Editable s) {}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// For example, "  " trims to length 0 and disables confirm, while " a " trims to "a" and
		// enables it.
		if (s.toString().trim().length()>0) {
			confirmBtn.setEnabled(true);
		} else {
			confirmBtn.setEnabled(false);
		}
	}
	
}
