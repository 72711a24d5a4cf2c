/*
 * Keeps the forbidden group list. At construction it loads the forbidden groups from GroupCache
 * and sorts them. Group notices are turned into handler messages rather than edits to the list, so
 * changes happen wherever the handler handles them. delItem only sends an unforbid request to the
 * server and leaves the list alone. registerINotice and removeINotice register and remove this
 * model as both a group notice and a forbid notice.
 */
package com.ixvitro.bossmailQNew.activity.forbidden;

import android.os.Handler;
import android.os.Message;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ForbiddenListActivity;
import com.ixvitro.bossmailQNew.activity.iupdate.IGroupForbidNotice;
import com.ixvitro.bossmailQNew.activity.iupdate.IGroupNotice;
import com.ixvitro.bossmailQNew.activity.perInfo.NoHintMessageCallback;
import com.ixvitro.bossmailQNew.data.CommandConstant;
import com.ixvitro.bossmailQNew.data.SendNoHintMessage;
import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.manage.GetNoHintItemsManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupForbiddenModel extends ForbiddenModel implements
		IGroupNotice, IGroupForbidNotice {

	public GroupForbiddenModel(ForbiddenListActivity activity, Handler handler) {
		super(activity, handler);
		// initData appends without clearing, so it runs once here during construction.
		initData();
	}

	@Override
	public String getTitleName() {
		return activity.getResources().getString(R.string.group_forbidden_list);
	}

	@Override
	public void initData() {
		List<Group> groupList = GroupCache.getInstance().getForbiddenGroupList();
		Iterator<Group> it = groupList.iterator();
		while (it.hasNext()) {
			Group group = it.next();
			ForbiddenGroupItem item = new ForbiddenGroupItem(group);
			itemList.add(item);
		}

		// 最后排序
		sortAll();
	}

	@Override
	public void addItem(ForbidenItem item) {
		// Skips an item whose id is already present. The list is not re-sorted after the add.
		if (getItemById(item.getId()) == null) {
			itemList.add(item);
		}
	}

	@Override
	public void delItem(long id) {
		// 向服务器发出请求取消屏蔽群组
		List<Long> delList = new ArrayList<Long>();
		delList.add(id);
		// The request carries a single id. The callback gets the same id list and the handler, so
		// the reply can reach the screen through the handler.
		SendNoHintMessage sendMessage = new SendNoHintMessage(delList,
				3L,
				CommandConstant.CMDG_NO_HINT);
		GetNoHintItemsManager messageManager = new GetNoHintItemsManager();
		NoHintMessageCallback messageCallback = new NoHintMessageCallback(
				3, delList, handler);
		try {
			messageManager.sendRequest(sendMessage, messageCallback);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void addGroup(Group group) {
		// Only groups that are forbidden and not deleted lead to message 204 with the group's sId.
		if (group.isforbidden && !group.isDeleted()) {
			// 屏蔽群组添加
			Message message = handler.obtainMessage();
			message.what = 204;
			message.obj = group.sId;
			message.sendToTarget();
		}
	}

	@Override
	public void deleteGroup(long id) {
		// Always posts 205 with the given id, without checking whether that id is in the list.
		Message message = handler.obtainMessage();
		message.what = 205;
		message.obj = id;
		message.sendToTarget();
	}

	@Override
	public void updateGroup(Group group, boolean isFull) {
		// Example: a deleted group posts 205, a live forbidden group posts 204, and a live group
		// that is not forbidden posts 205, each carrying sId.
		if (!group.isDeleted()) {
			if (group.isforbidden) {
				Message message = handler.obtainMessage();
				message.what = 204;
				message.obj = group.sId;
				message.sendToTarget();
			} else {
				Message message = handler.obtainMessage();
				message.what = 205;
				message.obj = group.sId;
				message.sendToTarget();
			}
		} else {
			// 群组已删除
			Message message = handler.obtainMessage();
			message.what = 205;
			message.obj = group.sId;
			message.sendToTarget();
		}
	}

	@Override
	public void addForbidden(List<Group> forbiddenGroup) {
		List<ForbidenItem> addList = new ArrayList<ForbidenItem>();
		// A null or empty list posts nothing. Otherwise every group is wrapped and sent in one 364
		// message.
		if (forbiddenGroup != null && forbiddenGroup.size() > 0) {
			for (Group group : forbiddenGroup) {
				ForbiddenGroupItem groupItem = new ForbiddenGroupItem(group);
				addList.add(groupItem);
			}
			Message message = handler.obtainMessage();
			message.what = 364;
			message.obj = addList;
			message.sendToTarget();
		}
	}

	@Override
	public void delForbidden(List<Group> deleteGroup) {
		List<ForbidenItem> delList = new ArrayList<ForbidenItem>();
		// The wrappers carry group ids, which is what id-based removal matches on. A null or empty
		// list posts nothing.
		if (deleteGroup != null && deleteGroup.size() > 0) {
			for (Group group : deleteGroup) {
				ForbiddenGroupItem groupItem = new ForbiddenGroupItem(group);
				delList.add(groupItem);
			}
			Message message = handler.obtainMessage();
			message.what = 365;
			message.obj = delList;
			message.sendToTarget();
		}
	}

	@Override
	public void registerINotice() {
		// Registers for both forbid-list changes and general group changes, so removeINotice must
		// undo both.
		GroupCache.getInstance().registerForbidINotice(this);
		GroupCache.getInstance().registerINotice(this);
	}

	@Override
	public void removeINotice() {
		GroupCache.getInstance().removeForbidINotice(this);
		GroupCache.getInstance().removeINotice(this);
	}
}
