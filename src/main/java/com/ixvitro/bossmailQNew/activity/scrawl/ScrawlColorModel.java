/*
 * Owns the nine-colour scrawl palette and acts as the picker its swatches call back. The
 * constructor resolves each colour resource into a BrushColor with index i, selects index 0 and
 * caches its colour in curColor. initColorView binds the swatches to their ImageViews in order a
 * to i. A click reaches setColorIndex, which moves the selection and asks the popup to dismiss.
 * ondestroy detaches this picker from every swatch.
 */
package com.ixvitro.bossmailQNew.activity.scrawl;

import android.view.View;
import android.widget.ImageView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.scrawl.inf.IBrushColorPicker;
import com.ixvitro.bossmailQNew.activity.scrawl.inf.IPopupDismiss;
import com.ixvitro.bossmailQNew.data.GlobalData;

import java.util.ArrayList;
import java.util.List;

public class ScrawlColorModel implements IBrushColorPicker {
	private int curColorIndex = 0;
	// a 到 i 的颜色值id
	private int colors[] = {R.color.brush_a, R.color.brush_b, R.color.brush_c, R.color.brush_d,
			 				R.color.brush_e, R.color.brush_f, R.color.brush_g, R.color.brush_h, 
			 				R.color.brush_i};
	private List<BrushColor> brushColors;
	private IPopupDismiss iPopupDismiss;
	/**
	 * Mirrors the colour at curColorIndex; setCurColor updates the two together.
	 */
	public int curColor;
	
	public ScrawlColorModel() {		
		brushColors = new ArrayList<BrushColor>();		
		
		for (int i = 0; i < colors.length; i++) {
			// GlobalData.globalContext must be set before this model is constructed.
			int color = GlobalData.globalContext.getResources().getColor(colors[i]);
			boolean isSelect = false;
			BrushColor brushColor = new BrushColor(i, color, isSelect);
			brushColor.setiBrushColorPicker(this);
			brushColors.add(brushColor);
		}
		
		curColorIndex = 0;
		brushColors.get(curColorIndex).setSelect(true);
		curColor = brushColors.get(curColorIndex).getColor();
	}
	
	public void setiPopupDismiss(IPopupDismiss iPopupDismiss) {
		this.iPopupDismiss = iPopupDismiss;
	}
	
	public void initColorView(View colorRootView) {
		// List positions 0 to 8 must match the view ids in order a to i, because each swatch
		// reports its list index when clicked.
		brushColors.get(0).setBrushColorIv((ImageView)colorRootView.findViewById(R.id.brushColorAIv));
		brushColors.get(1).setBrushColorIv((ImageView)colorRootView.findViewById(R.id.brushColorBIv));
		brushColors.get(2).setBrushColorIv((ImageView)colorRootView.findViewById(R.id.brushColorCIv));
		brushColors.get(3).setBrushColorIv((ImageView)colorRootView.findViewById(R.id.brushColorDIv));
		brushColors.get(4).setBrushColorIv((ImageView)colorRootView.findViewById(R.id.brushColorEIv));
		brushColors.get(5).setBrushColorIv((ImageView)colorRootView.findViewById(R.id.brushColorFIv));
		brushColors.get(6).setBrushColorIv((ImageView)colorRootView.findViewById(R.id.brushColorGIv));
		brushColors.get(7).setBrushColorIv((ImageView)colorRootView.findViewById(R.id.brushColorHIv));
		brushColors.get(8).setBrushColorIv((ImageView)colorRootView.findViewById(R.id.brushColorIIv));
	}
		
	
	/**
	 * Valid indices are 0 to 8. The old swatch is deselected before the new one is selected, so
	 * picking the current index leaves it selected. For example, a move from 2 to 5 clears swatch
	 * 2, marks swatch 5 and copies its colour.
	 */
	public void setCurColor(int index) {
		brushColors.get(curColorIndex).setSelect(false);
		
		curColorIndex = index;
		
		brushColors.get(curColorIndex).setSelect(true);
        curColor = brushColors.get(curColorIndex).getColor();
	}
	
	public int getBrushColorCount() {		
		return brushColors.size();
	}
	
	public BrushColor getBrushColorItem(int index) {
		return brushColors.get(index);
	}

	@Override
	public void setColorIndex(int colorIndex) {
		setCurColor(colorIndex);
		// The dismiss callback receives true after a colour has been chosen by a click.
		if (iPopupDismiss != null)
			iPopupDismiss.brushColorPickerPopDismiss(true);
	}
	
	public void ondestroy() {
		// Clearing each swatch's picker reference turns later clicks into no-ops.
		for(int i=0;i<brushColors.size();i++){
        	brushColors.get(i).setiBrushColorPicker(null);
        }
	}
}
