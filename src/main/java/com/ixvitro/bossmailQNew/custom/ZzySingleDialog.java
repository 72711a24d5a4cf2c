/*
 * A one-button message dialog that setCancelable(false) keeps open against the back key and
 * outside touches. Callers set the text and the confirm listener.
 */
package com.ixvitro.bossmailQNew.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;

public class ZzySingleDialog extends Dialog {
	private Button confirmBtn;
	private TextView contentTv;
	
	public ZzySingleDialog(Context context) {
		super(context,R.style.custom_dialog);
		setContentView(R.layout.custom_singal_dialog);
		confirmBtn = (Button)findViewById(R.id.customDialogConfirmBtn);
		contentTv = (TextView)findViewById(R.id.customDialogContentTv);
        setCancelable(false);
	}

	/**
	 * No default listener is set, so the dialog stays open unless this listener dismisses it.
	 */
	public void setConfirmListener(View.OnClickListener listener){
		confirmBtn.setOnClickListener(listener);
	}
	
	public void setContent(String text){
		contentTv.setText(text);
	}
	
	public void setContent(int resId){
		contentTv.setText(resId);
	}
}
