/*
 * A full-screen popup menu, built once from a layout when the object is constructed, so show can
 * be called again on the same instance. Tapping either of two entries starts another activity and
 * then dismisses the popup. Tapping anywhere else on the layout just dismisses it.
 */
package com.ixvitro.bossmailQNew.activity.organization;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.FindFriendActivity;
import com.ixvitro.bossmailQNew.activity.GroupManagerActivity;
import com.ixvitro.bossmailQNew.activity.OrganizationStructureActivity;

/**
 * 标题菜单弹窗
 * 
 */
public class OrganTitleMenuPopupWindow {
	
	private OrganizationStructureActivity activity;
	
	private View popWinLayout;
	
	private View perInfoView;
	
	private View groupManagerLayout;
	
	private PopupWindow window;
	
	public OrganTitleMenuPopupWindow(OrganizationStructureActivity activity){
		this.activity = activity;
		init();
	}
	
	/**
	 * One listener serves both entries and picks the target by view id.
	 */
	private View.OnClickListener itemClickListener =new View.OnClickListener() {
		
		@Override
			public void onClick(View v) {
				Intent i;
				switch (v.getId()) {
				case R.id.chat_perInfo_Relative:
					i = new Intent(activity, GroupManagerActivity.class);
					// The "type" extra of 2 is how the started activity learns which mode was
					// requested from this menu.
					i.putExtra("type", 2);
					activity.startActivity(i);
					break;
					
				case R.id.chat_new_chat:
					i = new Intent(activity, FindFriendActivity.class);
					activity.startActivity(i);
					break;
					
				}
				
				// Dismissal runs after the switch, so any view using this listener closes the
				// menu, even one with no matching case.
				window.dismiss();				
			}
	};
	
	private void init(){
		popWinLayout = LayoutInflater.from(activity).inflate(R.layout.organ_titlemenu_popwin, null);
	    // Because the popup fills the screen, the root layout covers everything behind the
	    // entries, and its own click listener below makes a tap on empty space close the menu.
	    window = new PopupWindow(popWinLayout, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		popWinLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		perInfoView = popWinLayout.findViewById(R.id.chat_perInfo_Relative);
		groupManagerLayout= popWinLayout.findViewById(R.id.chat_new_chat);
		window.setOutsideTouchable(true);
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setFocusable(true);
		perInfoView.setOnClickListener(itemClickListener);
		groupManagerLayout.setOnClickListener(itemClickListener);
	}
	
	/**
	 * 显示pop菜单
	 * 
	 * @param view
	 */
	public void show(View view){
		// The anchor view only supplies the window to attach to; the popup is placed
		// bottom-centred with zero offsets.
		window.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
}
