/*
 * Plain holder for the widgets of one organization list row; CheckOrganizationAdapter writes its
 * check box and content layout to show selection state.
 */
package com.ixvitro.bossmailQNew.activity.organization.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holder of contact activity.
 * 
 */
public class OrganizationHolder {

	public TextView showNameTv;
	public RelativeLayout contentLayout;
	public TextView remarkTv;
	public TextView allCountTv;
	public CheckBox selectChb;
	
	public ImageView groupLeverIv;// 组成员等级标识
	public ImageView headPicIv;
	public ImageView organItemToChartIv;
}
