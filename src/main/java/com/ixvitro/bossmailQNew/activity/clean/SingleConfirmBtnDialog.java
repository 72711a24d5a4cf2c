/*
 * Dialog with one line of tip text and one confirm button, which only dismisses it. Callers set
 * the tip text after construction, either as a string or as a resource id.
 */
package com.ixvitro.bossmailQNew.activity.clean;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;

public class SingleConfirmBtnDialog extends Dialog{

	private TextView tipTv;
	private Button confirmBtn;
	private Context context;
	
	public SingleConfirmBtnDialog(Context context) {
		super(context, R.style.myDialogTheme);
		// The content view must be set first, or the findViewById calls below would not find the
		// tip and button views.
		setContentView(R.layout.single_btn_dialog);
		this.context=context;
		tipTv=(TextView) findViewById(R.id.single_btn_dialogTipTv);
		confirmBtn=(Button) findViewById(R.id.single_btn_dialogConfirmBtn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	public void setTipContent(String text){
		tipTv.setText(text);
	}
	
	/**
	 * Resolves the text through the stored context, so ID must name a string resource.
	 */
	public void setTipContent(int ID){
		tipTv.setText(context.getResources().getString(ID));
	}

}
