/*
 * GridView that measures itself to the height of all its rows, so it shows every item instead of
 * scrolling on its own; setImageNumColumns only forwards to setNumColumns.
 */
package com.ixvitro.bossmailQNew.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MeasureGridView extends GridView{
	public MeasureGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MeasureGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MeasureGridView(Context context) {
		super(context);
	}

	public void setImageNumColumns(int num){
		this.setNumColumns(num);
	}
	 @Override  
     protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){  
         
         // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, since its top two
         // bits store the mode.
         int expandSpec = MeasureSpec.makeMeasureSpec(  
                 Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);  
         super.onMeasure(widthMeasureSpec, expandSpec);  
	 }
}
