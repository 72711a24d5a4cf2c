/*
 * Caches all groups in memory, filled from GroupDB and then kept current by add, update and
 * state-change calls. It serves filtered views for display, selection and name checks. Every
 * access locks groupList itself. Returned lists are new, but they hold the cached Group objects,
 * so changes made to those objects show up here. Listener notices go through snapshot copies, and
 * the no-hint updates write both the cache and the database.
 */
package com.ixvitro.bossmailQNew.data.cache;

import com.ixvitro.bossmailQNew.activity.customgroup.GroupComparator;
import com.ixvitro.bossmailQNew.activity.iupdate.IGroupForbidNotice;
import com.ixvitro.bossmailQNew.activity.iupdate.IGroupNotice;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.database.GroupDB;
import com.ixvitro.bossmailQNew.socket.attach.AttachRecvManage;
import com.ixvitro.bossmailQNew.socket.offLineFile.OffLineFileManage;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * @project BossmailQNew
 * @description 群内存对象缓存
 */
public class GroupCache {
	private List<Group> groupList = new ArrayList<Group>();

	private static GroupCache instance;
	
	public static GroupCache getInstance(){
		if(instance == null){
			instance = new GroupCache();
		}
		return instance;
	}
	
	/**
	 * The database query runs before the lock is taken, so the lock covers only the swap. No sort
	 * is applied, so the order is whatever findAllGroup returns.
	 */
	public void loadData(){
		GroupDB groupDb = new GroupDB();
		List<Group> dbGroups = groupDb.findAllGroup();
		synchronized (groupList) {
			groupList.clear();
			groupList.addAll(dbGroups);
		}
	}

	public List<Group> getGroupList() {
		List<Group> filterGroups = new ArrayList<Group>();
		
		synchronized (groupList) {
			for(Group dapartment:groupList){
				if(!dapartment.isDeleted()){
					filterGroups.add(dapartment);
				}
			}
		}
		
		return filterGroups;
	}
	
	/**
	 * Walks the list in its current order and returns the last non-deleted group before the one
	 * whose sId matches. For A, B(deleted), C with curGp C, the result is A. If curGp comes first,
	 * the result is null. If no sId matches, the result is the last non-deleted group in the list.
	 */
	public Group getLastSortedGroup(Group curGp){
		Group lastGp = null;
		synchronized (groupList) {
			for(Group gp:groupList){
				if(curGp.sId == gp.sId)
					break;
				if(!gp.isDeleted())
					lastGp = gp;
			}
		}
		return lastGp;
	}
	
	public List<Group> getForbiddenGroupList() {
		List<Group> filterGroups = new ArrayList<Group>();
		
		synchronized (groupList) {
			for(Group dapartment:groupList){
				if(!dapartment.isDeleted() && dapartment.isforbidden){
					filterGroups.add(dapartment);
				}
			}
		}
		
		return filterGroups;
	}
	
	/**
	 * Unlike getGroupList, this includes deleted groups and groups in every state.
	 */
	public long[] getGroupIdArrays() {
		long[] gids = null;
			synchronized (groupList) {
				int size = groupList.size();
				gids = new long[size];
				for (int i=0; i< size; i++) {
					Group group = groupList.get(i);
					gids[i] = group.sId;
				}
				return gids;
			}
	}

	public void clearCheckGroup() {
		synchronized (groupList) {
			for (Group group : groupList) {
				group.isCheck = false;
				group.isEnable = true;
				group.unEnableCount = 0;
			}
		}
	}

	public List<Group> getCheckGroups() {
		List<Group> groups = new ArrayList<Group>();
		synchronized (groupList) {
			for (Group group : groupList) {
				if (group.isCheck) {
					groups.add(group);
				}
			}
			return groups;
		}
	}
	
	/**
	 * True only if a different group (another sId) in STATE_NORMAL already has exactly this name.
	 * The group's own name and exited or dissolved groups do not count.
	 */
	public boolean CheckGroupNames(String newName, long curGroupId){
	    synchronized(groupList){
	    	boolean isRepeat = false;
	    	for(Group group:groupList){
		    	 if(group.name.equals(newName) && group.sId != curGroupId && group.state == Group.STATE_NORMAL){
		    		 isRepeat = true;
		    		 break;
		    	 }
	        }
	    	return isRepeat;
	    }
	}
	
	/**
	 * Stricter than CheckGroupNames: any cached group with this name counts, whatever its id or
	 * state.
	 */
	public boolean CheckCreatGroupNames(String newName){
	    synchronized(groupList){
	    	boolean isRepeat = false;
	    	
	    	for(Group group:groupList){
		    	 if(group.name.equals(newName)){
		    		 isRepeat = true;
		    		 break;
		    	 }
	        }
	    	return isRepeat;
	    }
	}

	public void addGroup(Group group) {
		synchronized (groupList) {
			groupList.add(group);
			// The whole list is re-sorted with GroupComparator, and getLastSortedGroup walks it in
			// that order.
			Collections.sort(groupList, new GroupComparator());
		}
	}

	public void addGroups(List<Group> groups) {
		// Contact info and allCount are filled in before the lock is taken, so this work does not
		// block other readers.
		for (Group group : groups) {
			group.getAllMemberContactInfo();
			group.allCount = group.getSize();
		}
		synchronized (groupList) {
			groupList.addAll(groups);
			Collections.sort(groupList, new GroupComparator());
		}
	}

	public void exitGroupById(long groupId) {
		synchronized (groupList) {
			for (Group group : groupList) {
				if (group.sId == groupId) {
					group.state = Group.STATE_EXIT;
					break;
				}
			}
		}
	}
	
	public void dissolveGroupById(long groupId) {
		synchronized (groupList) {
			for (Group group : groupList) {
				if (group.sId == groupId) {
					group.state = Group.STATE_DISSOLVE;
					break;
				}
			}
		}
	}

	public void exitGroupByIds(List<Long> groupIds) {
		synchronized (groupList) {
			// exitGroupById locks the same list again, which is allowed because Java monitors are
			// reentrant.
			for (long groupId : groupIds) {
				exitGroupById(groupId);
			}			
		}
	}

	public void updateGroup(Group group) {
		synchronized (groupList) {
			// The cached instance is updated in place rather than replaced, so references held
			// elsewhere see the change. An id that is not cached is ignored.
			Group g = findGroupById(group.sId);
			if (g != null) {
				g.updateSelf(group);
				g.getAllMemberContactInfo();
			}
		}
	}

	public void updateGroups(List<Group> groups) {
		for (Group group : groups) {
			updateGroup(group);
		}
	}
	
	/**群组状态更新*/
	public void updateGroupState(List<Group> groups){
		// Copies only the state field onto matching cached groups.
		synchronized (groupList) {
			for (Group group : groups) {
				 Group g = findGroupById(group.sId);
				 if (g != null) {
					 g.state = group.state;
				 }
			}
		}
	}

	public Group findGroupById(long groupId) {
		Group group = null;
		synchronized (groupList) {
			for (Group g : groupList) {
				if (g.sId == groupId) {
					group = g;
					break;
				}
			}
		}
		return group;
	}

	public void addGroupEnableCountByPersonId(long personId, boolean hasChecked) {
		synchronized (groupList) {
			for (Group group : groupList) {
				if (group.containsMember(personId)) {
					// hasChecked true subtracts one here, the opposite sign to
					// addGroupCountByPersonId.
					group.addEnableCount(hasChecked?-1:1);
				}
			}
		}
	}
	
	public void addGroupCountByPersonId(long personId, boolean hasChecked) {
		synchronized (groupList) {
			for (Group group : groupList) {
				if (group.containsMember(personId)) {
					group.addCheckCount(hasChecked?1:-1);
				}
			}
		}
	}
	
	public void addGroupCountByPersonIdExceptCgId(long personId, boolean hasChecked, long removeGroupId) {
		synchronized (groupList) {
			for (Group group : groupList) {
				// The group named by removeGroupId stays unchanged, even when the person is a
				// member.
				if(group.sId == removeGroupId)
					continue;
				
				if (group.containsMember(personId)) {
					group.addCheckCount(hasChecked?1:-1);
				}
			}
		}
	}
	
	/*设置群组状态*/
    public Group setGroupNoHint(long groupId, long loginId, boolean noHint){
    	// Sets the flag in memory only and returns the matching group, or null if the id is not
    	// cached. The database write happens in the two callers below.
    	synchronized (groupList) {
			for (Group group : groupList) {
				if (group.sId == groupId) {
					group.isforbidden = noHint;
					return group;
				}
			}
		}
    	return null;
    }
	
	public List<Group> updateGroupNoHint(List<Long> groupIds, long loginId){
		List<Group> allGroups = new ArrayList<Group>();
		String gids = "";
		for (long groupId : groupIds) {
			Group group = setGroupNoHint(groupId, loginId,true);
			if(group!=null)
				allGroups.add(group);
			// Every id goes into the string, whether or not it is cached. For ids 5 and 7 this
			// builds "5,7,", and the trailing comma is cut before the database call. An empty list
			// skips that call.
			gids +=groupId+",";
		}
		
		ZzyUtil.printMessage(" person nohint ids ..."+gids);
		if(gids.length() >0 )
			new GroupDB().updateGroupToNoHint(gids.substring(0, gids.length()-1),loginId);
		return allGroups;
	}
	
	public List<Group> updateGroupHint(List<Long> groupIds, long loginId){
		List<Group> allGroups = new ArrayList<Group>();
		String gids = "";
		for (long groupId : groupIds) {
			Group group = setGroupNoHint(groupId, loginId,false);
			if(group!=null)
				allGroups.add(group);
			gids +=groupId+",";
		}
		
		ZzyUtil.printMessage(" person hint ids ..."+gids);
		if(gids.length() >0 )
			new GroupDB().updateGroupToHint(gids.substring(0, gids.length()-1),loginId);
		return allGroups;
	}
	

	public List<Group> searchGroup(String searchStr) {
		List<Group> result = new ArrayList<Group>();
		synchronized (groupList) {
			for (Group group : groupList) {
				// Only STATE_NORMAL groups are returned. The deleted flag is not checked here.
				if (ZzyUtil.ignoreIndexOf(group.name, searchStr, 0) >= 0 && group.state == Group.STATE_NORMAL) {
					result.add(group);
				}
			}
		}
		return result;
	}
	
	
	private List<IGroupNotice> iNoticeList = new ArrayList<IGroupNotice>();
	
	/** A copy of the list taken under its lock, for the caches' notices to iterate. */
	static <T> List<T> copyOf(List<T> list){
		// Copying under the lock lets notices iterate without holding it. A listener can then
		// register or remove itself during a callback without a ConcurrentModificationException.
		synchronized (list) {
			return new ArrayList<T>(list);
		}
	}
	
	public void noticeAddGroup(Group group){
		for(IGroupNotice iNotice : copyOf(iNoticeList)){
			iNotice.addGroup(group);
		}
	}
	
	public void noticeDeleteGroup(long groupId){
		for(IGroupNotice iNotice : copyOf(iNoticeList)){
			iNotice.deleteGroup(groupId);
		}
	}
	
	public void noticeUpdateGroup(Group group,boolean isTurnTop){
		for(IGroupNotice iNotice : copyOf(iNoticeList)){
			iNotice.updateGroup(group,isTurnTop);
		}
	}
	
	public void removeINotice(IGroupNotice iNotice){
		synchronized (iNoticeList) {
			iNoticeList.remove(iNotice);
		}
	}
	
	public void registerINotice(IGroupNotice iNotice){
		synchronized (iNoticeList) {
			iNoticeList.add(iNotice);
		}
	}
	
	private List<IGroupForbidNotice> iForbidNoticeList = new ArrayList<IGroupForbidNotice>();
	

	public void noticeAddForbidGroup(List<Group> groups){
		for(IGroupForbidNotice iNotice : copyOf(iForbidNoticeList)){
			iNotice.addForbidden(groups);
		}
	}
	
	public void noticeDelForbidGroup(List<Group> groups){
		for(IGroupForbidNotice iNotice : copyOf(iForbidNoticeList)){
			iNotice.delForbidden(groups);
		}
	}

	public void removeForbidINotice(IGroupForbidNotice iNotice){
		synchronized (iForbidNoticeList) {
			iForbidNoticeList.remove(iNotice);
		}
	}
	
	public void registerForbidINotice(IGroupForbidNotice iNotice){
		synchronized (iForbidNoticeList) {
			iForbidNoticeList.add(iNotice);
		}
	}
	
	public void removeGroupChatTask(long groupId){
		// Cancels the offline-file and attachment tasks keyed by the group's chat id. If no chat
		// is cached, nothing is cancelled.
		BaseChat baseChat = BaseChatCache.getGroupBaseChat(groupId);
		if(null != baseChat){
			OffLineFileManage.getOffLineFileManageInstance().removeBasechatTask(baseChat.id);
			AttachRecvManage.getAttachInstance().removeBasechatTask(baseChat.id);
		}
	}
}
