/*
 * Builds the long-press action popup for a chat message. It inflates an up or a down layout
 * depending on isRecv, wires all five buttons to one caller-supplied listener, and shows or hides
 * the buttons and their separators according to the message type constant. Delete is only ever
 * switched on here, when isNoDelete is false. The window is focusable, dismisses on outside touch
 * and has a fixed 45dp height.
 */
package com.ixvitro.bossmailQNew.activity.chat;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

public class TransportChatPopupWin extends PopupWindow{
	/**
	 * The buttons share one listener, so the caller has to tell them apart by view id.
	 */
	private Button copyBtn,addToFaceBtn,deleteBtn,repostBtn,scrawlBtn;
	private View popView;
	/**
	 * Type codes select the visible buttons; a value outside 0 to 4 leaves every visibility as the
	 * inflated layout defines it.
	 */
	public static final int POPWIN_TYPE_TEXT = 0;
	public static final int POPWIN_TYPE_IMAGE = 1;
	public static final int POPWIN_TYPE_AUDIO = 2;
	public static final int POPWIN_TYPE_FILE = 3;
	public static final int POPWIN_TYPE_LOCATION = 4;
	private View line_one,line_two,line_three,line_four;
	public TransportChatPopupWin(Context context, boolean isRecv,View.OnClickListener listener,int type,boolean isNoDelete){
		super(context);
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        // Received messages use the up layout and sent ones the down layout.
        if (isRecv) {
			popView =  layoutInflater.inflate(R.layout.transport_chat_popwin_up_layout,null);
		}else {
			popView =  layoutInflater.inflate(R.layout.transport_chat_popwin_down_layout,null);	
		}
        copyBtn = (Button) popView.findViewById(R.id.chat_item_dialog_copy);
        line_one = popView.findViewById(R.id.line_one);
        repostBtn = (Button) popView.findViewById(R.id.chat_item_dialog_repost);
        line_two = popView.findViewById(R.id.line_two);
        addToFaceBtn = (Button) popView.findViewById(R.id.chat_item_dialog_addToCustomFace);
        line_three = popView.findViewById(R.id.line_three);
        scrawlBtn = (Button) popView.findViewById(R.id.chat_item_dialog_scrawl);
        line_four = popView.findViewById(R.id.line_four);
        deleteBtn = (Button) popView.findViewById(R.id.chat_item_dialog_delete);
        copyBtn.setOnClickListener(listener);
        repostBtn.setOnClickListener(listener);
        addToFaceBtn.setOnClickListener(listener);
        scrawlBtn.setOnClickListener(listener);
        deleteBtn.setOnClickListener(listener);
        // Text offers copy and repost, separated by line_one.
        if(type == POPWIN_TYPE_TEXT){
        	copyBtn.setVisibility(View.VISIBLE);
        	line_one.setVisibility(View.VISIBLE);
        	repostBtn.setVisibility(View.VISIBLE);
        	line_two.setVisibility(View.GONE);
        	addToFaceBtn.setVisibility(View.GONE);
        	line_three.setVisibility(View.GONE);
        	scrawlBtn.setVisibility(View.GONE);
        }else if(type == POPWIN_TYPE_IMAGE){
        	copyBtn.setVisibility(View.GONE);
        	line_one.setVisibility(View.GONE);
        	repostBtn.setVisibility(View.VISIBLE);
        	line_two.setVisibility(View.VISIBLE);
        	addToFaceBtn.setVisibility(View.VISIBLE);
        	line_three.setVisibility(View.VISIBLE);
        	scrawlBtn.setVisibility(View.VISIBLE);
        }else if(type == POPWIN_TYPE_AUDIO){
        	copyBtn.setVisibility(View.GONE);
        	line_one.setVisibility(View.GONE);
        	repostBtn.setVisibility(View.VISIBLE);
        	line_two.setVisibility(View.GONE);
        	addToFaceBtn.setVisibility(View.GONE);
        	line_three.setVisibility(View.GONE);
        	scrawlBtn.setVisibility(View.GONE);
        }else if(type == POPWIN_TYPE_FILE){
        	copyBtn.setVisibility(View.GONE);
        	line_one.setVisibility(View.GONE);
        	repostBtn.setVisibility(View.VISIBLE);
        	line_two.setVisibility(View.GONE);
        	addToFaceBtn.setVisibility(View.GONE);
        	line_three.setVisibility(View.GONE);
        	scrawlBtn.setVisibility(View.GONE);
        }else if(type == POPWIN_TYPE_LOCATION){
        	copyBtn.setVisibility(View.GONE);
        	line_one.setVisibility(View.GONE);
        	repostBtn.setVisibility(View.VISIBLE);
        	line_two.setVisibility(View.GONE);
        	addToFaceBtn.setVisibility(View.GONE);
        	line_three.setVisibility(View.GONE);
        	scrawlBtn.setVisibility(View.GONE);
        }
        // When isNoDelete is true, delete and line_four keep their layout visibility.
        if(!isNoDelete){
        	line_four.setVisibility(View.VISIBLE);
            deleteBtn.setVisibility(View.VISIBLE);
        }
        setContentView(popView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Height is 45dp converted to pixels for this context's density; width wraps the visible
        // buttons.
        setHeight(AndroidUtil.dip2px(context, 45));
        setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		setFocusable(true);  
		// A non-null background lets outside touches and back dismiss the popup on older platform
		// versions.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
	}
}
