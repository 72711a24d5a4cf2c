/*
 * A full-width popup window with three buttons, shown with an animation style. The cancel button
 * closes the popup itself. The other two buttons pass their clicks to a listener the caller
 * supplies, so the caller tells them apart by view id.
 */
package com.ixvitro.bossmailQNew.activity.organization;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.ixvitro.bossmailQNew.R;

public class BroadcastPopwin extends PopupWindow{
	
	private View popView;
	
	private Button sendBroadcastMessageBtn;
	
	private Button cancelBtn;
	
	private Button multiChatBtn;
	
	public BroadcastPopwin(Context context,final View.OnClickListener popWinButtonOnclick){
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popView = inflater.inflate(R.layout.broadcast_popwin, null);
		sendBroadcastMessageBtn = (Button) popView.findViewById(R.id.broadcast_popWinSendMessage);
		cancelBtn = (Button) popView.findViewById(R.id.broadcast_popWinCancel);
		multiChatBtn = (Button) popView.findViewById(R.id.broadcast_popWinPersonsChat);
		// Cancel is handled inside the popup, so the caller's listener never receives clicks for
		// it.
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		multiChatBtn.setOnClickListener(popWinButtonOnclick);
		sendBroadcastMessageBtn.setOnClickListener(popWinButtonOnclick);
		setContentView(popView);
		setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take key events such as back while it is open.
        setFocusable(true);
        setAnimationStyle(R.style.PopupAnimation);
        // A non-null background is set along with outside-touchable so that touches outside the
        // window dismiss it; without a background, some platform versions ignore outside touches.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
	}
}
