/*
 * One swatch of the brush colour palette. It holds its palette index, colour value and selected
 * state, and keeps the bound ImageView's background in step with that state. A click on the view
 * reports the index to the picker, which is then responsible for calling setSelect.
 */
package com.ixvitro.bossmailQNew.activity.scrawl;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.scrawl.inf.IBrushColorPicker;

public class BrushColor {
	private int index;
	private int color;
	private boolean isSelect;
	private ImageView brushColorIv;
	private IBrushColorPicker iBrushColorPicker;
	public BrushColor(int index, int color, boolean isSelect) {				
		this.index = index;
		this.color = color;
		this.isSelect = isSelect;
	}
	
	public void setiBrushColorPicker(IBrushColorPicker iBrushColorPicker) {
		this.iBrushColorPicker = iBrushColorPicker;
	}
	
	public int getColor() {
		return color;
	}
	
	public void setColor(int color) {
		this.color = color;
	}	
	
	public boolean isSelect() {
		return isSelect;
	}
	
	/**
	 * Binding applies the current selected state at once and installs the click listener. Calls to
	 * setSelect made before a view is bound only change the flag.
	 */
	public void setBrushColorIv(ImageView brushColorIv) {
		this.brushColorIv = brushColorIv;
		
		if (isSelect())
			brushColorIv.setBackgroundResource(R.drawable.scrawl_brush_color_checked);
		else
			brushColorIv.setBackgroundDrawable(new BitmapDrawable());
		
		
		brushColorIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The null check lets the owner detach the picker on teardown, after which clicks
				// do nothing.
				if (iBrushColorPicker != null)
					iBrushColorPicker.setColorIndex(index);
			}
		});
	}
	
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
		// With no view bound yet, only the flag changes; the background is applied later, when
		// setBrushColorIv runs.
		if (brushColorIv != null) {
			if (isSelect())
				brushColorIv.setBackgroundResource(R.drawable.scrawl_brush_color_checked);
			else
				brushColorIv.setBackgroundDrawable(new BitmapDrawable());
		}
	}
}
