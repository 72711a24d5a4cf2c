/*
 * Models a deleted group member in the organization list. The row shows the member's deleted-style
 * head picture. A tap looks up a cached chat by the member's personId, with the fixed second
 * argument 1. If one is found, it opens ChatRecordListActivity for that chat's id and createId;
 * otherwise it shows a short toast.
 */
package com.ixvitro.bossmailQNew.unused;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ChatRecordListActivity;
import com.ixvitro.bossmailQNew.activity.organization.OrganizationAdapter;
import com.ixvitro.bossmailQNew.activity.organization.OrganizationAdapterModel;
import com.ixvitro.bossmailQNew.activity.parperson.OrganGroupMember;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.GroupMember;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

public class OrganGroupDeleteMember extends OrganGroupMember {

	public OrganGroupDeleteMember(GroupMember gm, int lever) {
		super(gm, lever);
	}

	@Override
	public Bitmap getHeadPic(Context context) {
		return person.getDeleteHeadPic(context);
	}

	/**
	 * Adapter, model and position are unused, so a row tap behaves exactly like handleClick.
	 */
	public void clickItem(OrganizationAdapter adapter, OrganizationAdapterModel model, int position, Context context) {
		handleClick(context);
	}

	@Override
	public void handleClick(Context context) {
		BaseChat basechat = BaseChatCache.getBaseChatByCreateId(person.personId, (short) 1);
		if (basechat != null) {// 此处查看是否存在已被删除人员的聊天
			Intent intent = new Intent(context, ChatRecordListActivity.class);
			intent.putExtra("basechatId", basechat.id);
			intent.putExtra("createId", basechat.createId);
			context.startActivity(intent);
		} else {
			AndroidUtil.showShortToast(context, R.string.chat_person_is_not_exist);
		}
	}

	@Override
	public Intent getChatIntent(Context context) {
		// Null means no chat intent for a deleted member; the chat record opens only via
		// handleClick.
		return null;
	}
}
