/*
 * Holds one image file path and a changeable checked flag, and sorts by the path string.
 */
package com.ixvitro.bossmailQNew.activity.customface;

public class CustomFaceData implements Comparable<CustomFaceData> {
	
	private String facePath ;
	
	private boolean isChecked = false ; 
	
	public CustomFaceData(String pathStr) {
		this.facePath = pathStr ;
	}
	
	public String getPathStr() {
		return facePath ;
	}
	
	public boolean isChecked() {
		return isChecked ;
	}
	
	public void setCheck(boolean check) {
		this.isChecked = check ;
	}

	@Override
	public int compareTo(CustomFaceData another) {
		// Reduces String.compareTo's difference to -1, 0 or 1; for example "a" against "c" gives
		// -2, which returns -1.
		int compareResult = this.getPathStr().compareTo(another.getPathStr()) ;
		if(compareResult > 0) {
			return 1 ;
		} else if(compareResult < 0) {
			return -1 ;
		} else {
			return 0 ;
		}
	}
	
}
