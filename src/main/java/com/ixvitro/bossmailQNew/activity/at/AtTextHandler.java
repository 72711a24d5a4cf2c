/*
 * Tracks the @-mentions shown in an EditText, each covering getLength() characters from its
 * position, and keeps their positions in step with edits. setAtItemByIdString inserts mention
 * names at the cursor. beforeTextChanged and onTextChanged take TextWatcher-style arguments and
 * shift, drop or wholly delete mentions as the text changes; two flags keep them from reacting to
 * the handler's own edits. getChangeEtStr gives the text with each mention collapsed to one space,
 * and getResultAtItems gives the matching positions and clears the list.
 */
package com.ixvitro.bossmailQNew.activity.at;

import android.text.Editable;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 处理@的处理器，负责@的删除，添加等。
 */
public class AtTextHandler {
    private EditText et;
    private boolean isChanged = false;// 用于标识是否删除@上的 关键字
    private AtItem delAtItem = null;//待删除的@对象
    
    /**
     * Set just before the handler inserts a mention name; the next beforeTextChanged clears it and
     * skips, because sortAtIds has already shifted the items.
     */
    private boolean isChooseReturn;

    /**
     * 所有的@对象的列表，每次选择或删除都对这个列表检索
     */
    private List<AtItem> atItems = new ArrayList<AtItem>();

    public AtTextHandler(EditText et) {
        this.et = et;
    }

    /**
     * 返回去掉@显示文本后的@对象列表，并重置
     */
    public List<AtItem> getResultAtItems() {
        List<AtItem> resultAtIds = new ArrayList<AtItem>();
        for (int i = 0; i < atItems.size(); i++) {
            // 减去之前所有@显示文本多出的长度
            AtItem atItem = new AtItem(atItems.get(i).position - getChangeAtPos(i - 1), atItems.get(i).personId);
            resultAtIds.add(atItem);
        }

        reset();
        return resultAtIds;
    }

    /**
     * 获取返回结果@处增加字符 位置 (所有的小于源@ position 的)
     * 
     * @return
     */
    private int getChangeAtPos(int keyPosition) {
        int addLen = 0;
        // Sums length minus one over items 0..keyPosition, and -1 gives 0. This relies on the
        // sorted list, so these items are exactly the earlier mentions.
        for (int i = keyPosition; i >= 0; i--) {
            // 新插入关键字就是用于显示年用户姓名，不是真正的key
            addLen += atItems.get(i).getLength() - 1;
        }

        return addLen;
    }

    /**
     * 为切换聊天情况重置
     */
    public void reset() {
        // 重置
        atItems = new ArrayList<AtItem>();
    }

    /**
     * 根据编辑框字符串，变成@原始字符，返回真正返回的字符串
     * 
     * @return
     */
    public String getChangeEtStr() {
        String etstr = et.getText().toString();
        StringBuilder changeEtStrBuilder = new StringBuilder(etstr);
        // Replacing from the last mention backwards keeps earlier positions valid while each span
        // shrinks to one space; the list itself is not changed.
        for (int i = atItems.size() - 1; i >= 0; i--) {
            int pos = atItems.get(i).getPosition();
            int len = atItems.get(i).getLength();
            changeEtStrBuilder.replace(pos, pos + len, " ");
        }
        return changeEtStrBuilder.toString();
    }

    /**
     * 
     * 方法: setAtItemByIdString 描述: 外部设定“@”(某个人或全体人员)
     * 
     * @param idsString
     *            要设定的@对象的ID串，如：1234567,7654321 或 0
     * @param isAtPre
     *            是否@人已经做好了前缀，也就是@符号是否已输入，如果为true，则不用再自动添加@符号
     */
    public void setAtItemByIdString(String idsString, boolean isAtPre) {
    	// A negative position, or one not before the end of the text, falls through to the append
    	// branch below.
    	int position = et.getSelectionEnd();
    	
    	if(isAtPre){
    		position --;
    	}
    	
    	// An empty or non-numeric id, or one beyond int range, makes parseInt throw.
    	String[] personIds = idsString.split(",");
    	int count = 0;
    	for(String personId : personIds){
    		// Every id shares this start position: sortAtIds pushes the items added earlier back
    		// by this name's length, so with ids "1,2" the name for 2 ends up in front of the name
    		// for 1.
    		AtItem atItem = new AtItem(position, Integer.parseInt(personId));
            String atName = atItem.getName();
            // 更新位置
            sortAtIds(position, atItem.getLength());

            synchronized (atItems) {
                atItems.add(atItem);
                Collections.sort(atItems);
            }
            // 增加@字符串
            Editable edit = et.getEditableText();
            // 此时下面的删除任务不能被执行
            isChooseReturn = true; // 需要自己处理"@"字符串
            
            // 第一个人且@已输入时，直接跟在@后面，不用再加@
            if (count == 0 && isAtPre) {
            	// The typed "@" already sits at position, so only the rest of the name goes after
            	// it, and the span still starts at position.
            	edit.insert(position + 1, atName.substring(1));
            } else if (position >= 0 && position < edit.length()) {
            	edit.insert(position, atName);
            } else {
            	edit.append(atName);
            }

            count++;
    	}        
    }

    /**
     * 是否需要重置@位置，或者删除操作，当是@的字符串进行处理
     * 
     * @param s
     * @param start
     *            从编辑框的哪个位置开始修改的
     * @param count
     *            修改的长度
     * @param after
     *            修改后的长度,>count为添加操作，<count为删除操作
     */
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // 防止死循环
        if (isChanged) {
            return;
        }
        // 是否正常 删除时要删除@ ,CHOOSE后不需要修改
        if (isChooseReturn) {
            isChooseReturn = false;
            return;
        }

        // 要删除的命令行为,执行全部检测
        if (count == 1 && after == 0) {
            // A single backspace may land inside a mention, which onTextChanged then removes as a
            // whole.
            delAtItem = delOneAt(start, count, after);
        } else {
            changeAtIdsBytext(start, count, after);
        }

    }

    /**
     * 当编辑框字符,长度， 改变时
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 防止死循环
        if (isChanged) {
            isChanged = false;
            return;
        }
        if (delAtItem != null) {
            // 防止死循环
            isChanged = true;
            int delStart = delAtItem.getPosition();
            // 不计算"@"，因为肯定要删除@
            int delEndt = delAtItem.getPosition() + delAtItem.getLength() - 1;

            delAtItem = null;
            // Example: a mention at 4 of length 6 loses its char at 9. The 5 chars left at 4..8
            // are removed by replace(4, 9).
            et.getText().replace(delStart, delEndt, "");
        }
    }

    /**
     * 删除一个字符时，若落在某个@的文字内，返回该@对象，并更新其后@的位置
     */
    private AtItem delOneAt(int start, int count, int after) {
        // 不用判断好多了，因为@只能选择

        AtItem delAt = null;

        synchronized (atItems) {
            for (AtItem atItem : atItems) {

                if (atItem.getPosition() <= start &&
                		(atItem.getPosition() + atItem.getLength() - 1) >= start) {

                    delAt = atItem;
                }

            }

            // Later items move back by 1, or by the whole mention length when one was hit: the
            // char just removed plus the rest that onTextChanged removes.
            for (AtItem atItem : atItems) {
                // 避免全部删除的情况
                if (atItem.getPosition() >= start + count) {
                	if (delAt == null) {
                        atItem.position -= 1;
                        continue;
                    }
                    atItem.position -= delAt.getLength();
                }
            }

            atItems.remove(delAt);
            Collections.sort(atItems);
        }

        return delAt;
    }

    /**
     * 对别的@位置进行调整
     * 
     * @param beginPos
     * @param len
     */
    private void sortAtIds(int beginPos, int len) {
        synchronized (atItems) {
            List<AtItem> delAtItems = new ArrayList<AtItem>();

            for (AtItem atItem : atItems) {
                // Example: a mention at 2 of length 5 covers 2..6. Inserting at 4 drops it, while
                // any mention at 4 or later moves forward by len.
                if (atItem.getPosition() < beginPos && atItem.getPosition() + atItem.getLength() > beginPos) {
                    delAtItems.add(atItem);
                } else {
                    // 小于添加文字位置,不调整，插入位置在其@之前不用调整
                    // 大于添加文字位置,所有位置+len
                    if (atItem.getPosition() >= beginPos) {
                        atItem.position += len;
                    }
                }
            }
            atItems.removeAll(delAtItems);

            // 升序，方便查找
            Collections.sort(atItems);
        }
    }

    /**
     * 添加、更新、删除后，更新@位置
     */
    private void changeAtIdsBytext(int start, int count, int after) {

        // 判断在textChange时@是否需要改变

        List<AtItem> delAtItems = new ArrayList<AtItem>();
        // 检测一下
        // 是否，删除了@
        synchronized (atItems) {
            for (AtItem atItem : atItems) {
                // 当删除文字 至少大于一个@的范围时，
                if (count > 1) {
                    // @的文字与修改范围有交叉
                    if (atItem.getPosition() < start + count
                            && atItem.getPosition() + atItem.getLength() > start) {

                        // A mention is dropped when any of its chars falls inside the replaced
                        // range.
                        delAtItems.add(atItem);
                    } else {
                        // 小于结束范围,不调整，当然大于范围也不用调整
                        // 大于结束范围,所有位置-len
                        if (atItem.getPosition() >= start + count) {
                            // Both branches add after - count; for example, replacing 3 chars with
                            // 1 moves later mentions back by 2.
                            int subLen = count - after;
                            if (subLen >= 0) {
                                atItem.position -= subLen;
                            } else {
                                atItem.position += (after - count);
                            }
                        }
                    }
                } else if (count == 1) {// 仅删除一个时

                    // The mention is kept unless the replaced char is any of its chars.
                    if (atItem.getPosition() > start || atItem.getPosition() + atItem.getLength() - 1 < start) {

                        if (atItem.getPosition() >= start + count) {
                            int subLen = count - after;
                            if (subLen >= 0) {
                                atItem.position -= subLen;
                            } else {
                                atItem.position += (after - count);
                            }
                        }
                    } else {
                        // 删除位置与@的文字有交叉，要删除其@对象
                        delAtItems.add(atItem);
                    }

                } else {
                    // 插入位置在@文字内部时删除该@
                    if (atItem.getPosition() < start && atItem.getPosition() + atItem.getLength() > start) {

                        delAtItems.add(atItem);
                    } else {
                        // 大于添加文字位置,所有位置+after
                        if (atItem.getPosition() >= start) {
                            // With count 0 the edit is a pure insert, so a mention starting
                            // exactly at the insert point moves forward.
                            atItem.position += after;
                        }
                    }
                }
            }

            atItems.removeAll(delAtItems);
            // 升序，方便查找
            Collections.sort(atItems);
        }
    }
    
	/**
	 * Lets the owner mark an edit of its own: the next beforeTextChanged returns at once, and the
	 * next onTextChanged only clears the flag.
	 */
	public void setChanged(boolean isChanged) {
		this.isChanged = isChanged;
	}
	
}
