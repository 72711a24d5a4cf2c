/*
 * Wraps a Group as a forbidden-list entry. The id and name come from the group, and the sort key
 * and header letter come from the pinyin of its name. Every entry shows the group chat image of
 * the current skin. Groups sort before persons, then by pinyin, then by id.
 */
package com.ixvitro.bossmailQNew.activity.forbidden;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.skin.SkinManager;
import com.ixvitro.bossmailQNew.util.ChangeToPinYin;

public class ForbiddenGroupItem extends ForbidenItem {
	protected Group group;
	
	public ForbiddenGroupItem(Group group){
		this.group = group;
	}
	
	@Override
	public long getId() {
		return group.sId;
	}

	@Override
	public String getName() {
		return group.name;
	}

	@Override
	public String getVarchat() {
		return ChangeToPinYin.getPinYin(group.name);
	}

	@Override
	public String getStartChar() {
		// Takes the first pinyin character in upper case, so the group name must yield non-empty
		// pinyin.
		return ChangeToPinYin.getPinYin(group.name).substring(0, 1)
				.toUpperCase();
	}
	
	@Override
	public Bitmap getHeadPic(Context context) {
		// Decodes a new bitmap from the skin resource on every call.
		return BitmapFactory.decodeResource(context.getResources(),
				SkinManager.getInstance().getiSkin()
						.getGroupChatBg());
	}
	
	@Override
	public int getType() {
		return GROUP_TYPE;
	}

	@Override
	public int compareTo(ForbidenItem forbiddenItem) {
		// 群组排在人脉之前
		if (forbiddenItem.getType() == ForbidenItem.PERSON_TYPE) {
			return -1;
		}
		// 群组之间的排序
		String targetVarchat = getVarchat();
		// Any item that is not a person is assumed here to be a group. Example: pinyin "abc"
		// against "abd" gives -1. Equal pinyin puts the larger id later.
		String comVarchat = ((ForbiddenGroupItem) forbiddenItem).getVarchat();
		int com = targetVarchat.compareTo(comVarchat);
		if (com > 0) {
			return 1;
		} else if (com < 0) {
			return -1;
		}
		// 拼音相同
		if (getId() > forbiddenItem.getId()) {
			return 1;
		} else {
			return -1;
		}

	}

	@Override
	public boolean search(String key) {
		// A case-sensitive substring match on the raw group name.
		return group.name.contains(key);
	}

	@Override
	public String getSortString() {
		return getName();
	}

	@Override
	public String getMark() {
		return "";
	}

	@Override
	public long getSortLever() {
		return 2;
	}
}
