/*
 * Keeps a list of @-mention items, each a position and length in the EditText, in step with its
 * edits. setAtItemByIdString inserts chosen names at the caret; beforeTextChanged and
 * onTextChanged take TextWatcher callbacks for the same EditText, the first shifting or dropping
 * items, the second deleting the rest of a broken mention or passing new text through
 * FacesConverter. isChanged makes the callbacks of the handler's own replace calls be skipped, and
 * isChooseReturn marks an insertion already shifted by sortAtIds.
 */
package com.ixvitro.bossmailQNew.activity.chooseat;

import android.text.Editable;
import android.text.SpannableString;
import android.widget.EditText;

import com.ixvitro.bossmailQNew.activity.at.AtItem;
import com.ixvitro.bossmailQNew.activity.chat.FacesConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AtTextHandler {
	
	private EditText et;
	private boolean isChanged = false;
	private boolean isChooseReturn;
	private AtItem delAtItem = null;
	private List<AtItem> atItems = new ArrayList<AtItem>();
	
	public AtTextHandler(EditText et){
		this.et = et;
	}

	public List<AtItem> getAtItems() {
		return atItems;
	}

	public void setAtItemByIdString(String idString) {
		// All ids go in at this one caret position, so each later name lands before the earlier
		// ones, whose items sortAtIds shifts right. An id that is not an int makes
		// Integer.parseInt throw.
		int pos = et.getSelectionEnd();
		String[] ids = idString.split(",");
		int count = 0;
		for (String id : ids) {
			long personId = Integer.parseInt(id);
			AtItem atItem = new AtItem(pos , personId);
			String atString = atItem.getName();
			sortAtIds(pos,atItem.getLength());
			synchronized (atItems) {// 同步锁
				atItems.add(atItem);
				Collections.sort(atItems);
			}
			Editable editable = et.getEditableText();
			isChooseReturn = true;// 标识本次修改为选择返回的插入
			// 第一项去掉首字符
			if(count == 0){
				atString = atString.substring(1);
			}
			if (pos >= 0 && pos < editable.length()) {
					editable.insert(pos, atString);
			} else {
					editable.append(atString);
			}
			count++;
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		if (isChanged) {
			return;
		}
		
		if (!isChooseReturn) {// 非选择返回的修改
			if (count == 1 && after == 0) {// 判断是否是删除操作
				delAtItem = delOneAt(start, count, after);// 判断删除的是否为触发@的字符，获得对象，并对atlist修改
			} else {
				changeAtIdsBytext(start, count, after);
			}
		}
		isChooseReturn = false;
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (isChanged) {//修改内容中不触发
			isChanged = false;
			return;
		}
		
		// 判断是否有标识需要删除
		if (delAtItem != null) {
			// With a mention at 3 of length 5 whose character at 5 was deleted, its other four
			// characters now fill 3 to 6 and replace(3, 7) removes them; delOneAt already shifted
			// later items by the full length.
			isChanged = true;
			int start1 = delAtItem.getPosition();// 删除@
			int end1 = delAtItem.getPosition() + delAtItem.getLength() - 1;
			delAtItem = null;
			et.getText().replace(start1, end1, "");
			return;
		}
		
		// Set first so the callbacks fired by this replace are ignored, the second of them
		// clearing the flag.
		isChanged = true;
		FacesConverter fc = FacesConverter.getInstance();
		SpannableString ss = fc.getFacesSpannableString(s.subSequence(start,
				start + count).toString(),et.getContext(),et.getLineHeight());
		et.getText().replace(start, start + count, ss);

	}
	
	// 修改AtId的位置索引（涉及到插入或者删除0个或多个字符）
	private void changeAtIdsBytext(int start, int count, int after) {
		// Overlapping mentions are dropped and later ones move by after - count, which both shift
		// branches compute; replacing 3 characters at 2 with 1 moves a mention at 10 to 8.
		List<AtItem> delList = new ArrayList<AtItem>();
		synchronized (atItems) {
			for (AtItem atItem : atItems) {
				if (count > 1) {// 可能是删除多字符(A),可能替换操作,start~start+count
					if (atItem.position < start + count && atItem.position + atItem.getLength() > start) {
						delList.add(atItem);
					} else if (atItem.position >= start
							+ count) {// 删除（替换）部分在AtItem之前，只需要修改index
						int i = count - after;
						if (i >= 0) {
							atItem.position -= i;// 删除
						} else {
							atItem.position += after - count;
						}
					}

				} else if (count == 1) {// B删除动作或者C替换动作
										// 判断这个AtItem是否被删除，如果被删除，放到删除列表，未被删除则判断在删除范围内，如果在，修改position，如果不在，不修改
					if (atItem.position <= start
							&& atItem.position + atItem.getLength() - 1 > start) {
						delList.add(atItem);
					} else if (atItem.position >= start + count) {
						int i = count - after;
						if (i >= 0) {
							atItem.position -= i;// 删除
						} else {
							atItem.position += after - count;
						}
					}
				} else {// 插入操作
					if (atItem.position < start
							&& atItem.position + atItem.getLength() > start) {
						delList.add(atItem);
					} else if (atItem.position >= start) {
						atItem.position += after;
					}
				}
			}
			atItems.removeAll(delList);
			Collections.sort(atItems);
		}
	}
	
	/**
	 * @return 被删除的AtItem
	 */
	private AtItem delOneAt(int start, int count, int after) {
		// The last mention covering start wins; later mentions move back by 1, or by that
		// mention's whole length when one is found, since onTextChanged then deletes its other
		// characters.
		AtItem delAtItem = null;
		synchronized (atItems) {
			for (AtItem atItem : atItems) {
				if (atItem.position <= start
						&& atItem.position + atItem.getLength() - 1 >= start) {
					delAtItem = atItem;
				}
			}
			for (AtItem atItem : atItems) {
				if (atItem.position >= start + count) {
					if (delAtItem == null) {
						atItem.position--;
					} else {
						atItem.position -= delAtItem.getLength();
					}
				}
			}
			atItems.remove(delAtItem);
			Collections.sort(atItems);
		}
		return delAtItem;
	}
	
	//整理@记录和postion分布
	private void sortAtIds(int position, int add) {
		// A mention straddling the insertion point is dropped; mentions at or after it move right
		// by add.
		synchronized (atItems) {
			List<AtItem> delItems = new ArrayList<AtItem>();
			for (AtItem item : atItems) {
				if (item.getPosition() < position
						&& item.getPosition() + item.getLength() > position) {// 插入位置再@某范围
					delItems.add(item);
				} else if (item.getPosition() >= position) { 
					item.position += add;
				}
			}
			atItems.removeAll(delItems);
			Collections.sort(atItems);
		}
	}

}
