/*
 * Turns display text back into stored form by inserting each mention's short "@name" at its
 * position.
 */
package com.ixvitro.bossmailQNew.activity.at;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面@展示的文本替换为文本存储发送格式的转换器
 */
public class AtTextConverter {
	private List<AtItem> atItems = new ArrayList<AtItem>();
	private String sourceString;
	
	public AtTextConverter(List<AtItem> atItems, String sourceString) {
		this.atItems = atItems;
		this.sourceString = sourceString;
	}
	
	public String convertToResultString(){		
		StringBuilder sb = new StringBuilder(sourceString);
		
		// Walking from the last item keeps earlier indexes valid, which relies on ascending
		// position order: source "ab" with items at 1 and 2 named "@x" and "@y" gives "ab@y", then
		// "a@xb@y".
		for(int i = atItems.size() - 1; i >= 0; i--){
			AtItem atItem = atItems.get(i);
			
			sb.insert(atItem.position, atItem.getSimpleName());
		}
		
		return sb.toString();
	}

}
