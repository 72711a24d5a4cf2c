/*
 * Builds a full-width popup that offers a clear-all action and a cancel button. The caller's
 * listener handles clear-all, while cancel and the dark backdrop area only dismiss. Because it is
 * focusable and outside-touchable, it also closes on the back key or an outside tap.
 */
package com.ixvitro.bossmailQNew.activity.clean;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.ixvitro.bossmailQNew.R;

public class CleanPopwin extends PopupWindow {

	private Button cleanTraceBtn,cancelBtn;
	private View popView,cleanTracePopBlackArea;

	public CleanPopwin(Context context,OnClickListener popWinButtonOnclick) {
		super(context);
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popView = mInflater.inflate(R.layout.clean_trace_popwin, null);
		cleanTracePopBlackArea  = popView.findViewById(R.id.clean_trace_PopBlackArea);//黑色区域
		cleanTraceBtn=(Button) popView.findViewById(R.id.clean_trace_popwinCleanAllBtn);
		cancelBtn = (Button) popView.findViewById(R.id.clean_trace_popwinCleanCancelBtn);
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		cleanTracePopBlackArea.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// The popup stays open after clear-all unless the caller's listener dismisses it.
		cleanTraceBtn.setOnClickListener(popWinButtonOnclick);
		
		this.setContentView(popView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// Without a background drawable, an outside touch would not close the popup.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setOutsideTouchable(true);
	}
	
}
