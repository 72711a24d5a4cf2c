/*
 * Shows a two-button confirmation dialog whose title text depends on the chosen type constant, and
 * forwards the choice to an IDialog callback. The title is applied both by setType and at the end
 * of onCreate, so a type set before the dialog is first shown takes effect once its views exist.
 * Either button runs the matching callback, if one is set, and then dismisses the dialog.
 */
package com.ixvitro.bossmailQNew.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.callback.IDialog;

public class MyDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private IDialog iDialog;
	
	private RelativeLayout pop_exitBtnSureRelative,pop_exitBtnCancelRelative;
	private TextView titleTv;
	
	/**
	 * Any other value leaves the title text from the layout, as initData has no default branch.
	 */
	public static final int UNBIND_TEL = 1, UNBIND_EMAIL = 2,CHANGE_BIND_EMAIL = 3;
	private int type = UNBIND_TEL;
	
	public void setiDialog(IDialog iDialog) {
		this.iDialog = iDialog;
	}
	
	public void setType(int type) {
		this.type = type;
		// Before onCreate titleTv is null, so this only stores the type and onCreate applies it
		// later.
		initData();
	}



	public MyDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	
	public MyDialog(Context context,int style){
		super(context,style);
		this.context = context;
	}
	
	private void initData() {
		if (titleTv != null)
			switch (type) {
			case UNBIND_TEL:
				titleTv.setText(R.string.unbind_tel_hint);
				break;
			case UNBIND_EMAIL:
				titleTv.setText(R.string.unbind_email_hint);
				break;
			case CHANGE_BIND_EMAIL:
				titleTv.setText(R.string.change_bind_hint);
				break;
			}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.my_dialog);
		titleTv = (TextView) findViewById(R.id.titleTV);
		pop_exitBtnSureRelative = (RelativeLayout) findViewById(R.id.pop_exitBtnSureRelative);
		pop_exitBtnCancelRelative = (RelativeLayout) findViewById(R.id.pop_exitBtnCancelRelative);
		
		pop_exitBtnSureRelative.setOnClickListener(this);
		pop_exitBtnCancelRelative.setOnClickListener(this);
		
		initData();
	}

	@Override
	public void onClick(View v) {
		// The callback runs before dismiss, so it sees the dialog still showing.
		switch (v.getId()) {
		case R.id.pop_exitBtnSureRelative:
			if(iDialog!=null){
				iDialog.sure();
			}
			this.dismiss();
			break;
		case R.id.pop_exitBtnCancelRelative:
			if(iDialog!=null){
				iDialog.cancel();
			}
			this.dismiss();
		}
	}

}
