/*
 * ListView that measures its height under an AT_MOST limit as large as a measure spec can hold, so
 * it sizes itself to fit all of its rows.
 */
package com.ixvitro.bossmailQNew.custom.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 
 * 动态改变自身高度的ListView
 *
 */
public class MeasureListView extends ListView{

	public MeasureListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MeasureListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MeasureListView(Context context) {
		super(context);
	}
	
    @Override 
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {   
    //高度不受限，使ListView嵌套在ScrollView中时显示全部内容
    	heightMeasureSpec= MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2,MeasureSpec.AT_MOST);   
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);   
    }
}
