/*
 * Presents a chat Group as an organization tree item, with its GroupMembers as children. Total
 * count, name, id and check flag come from the Group, while checked and disabled counts are
 * recomputed by walking group.members on every call. GlobalData.IS_NEED_GROUP_CHECK governs
 * checking: when it is set, setCheck goes through Group.setCheck and isEnable reports the group's
 * own flag. When it is not set, only the isCheck field is toggled and the group always counts as
 * enabled.
 */
package com.ixvitro.bossmailQNew.activity.customgroup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.feed.FeedSetVisibleAdapter;
import com.ixvitro.bossmailQNew.activity.feed.FeedVisibleAdapterModel;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.OrganFactory;
import com.ixvitro.bossmailQNew.activity.organization.OrganParent;
import com.ixvitro.bossmailQNew.activity.organization.OrganizationAdapterModel;
import com.ixvitro.bossmailQNew.activity.organization.adapter.AbsOrganizationAdapter;
import com.ixvitro.bossmailQNew.activity.parperson.GroupMemberComparator;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.data.entity.GroupMember;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.skin.SkinManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrganGroup extends OrganParent {

	private static final long serialVersionUID = 5544145810617030178L;
	private Group group;

	public OrganGroup(Group group) {
		this.group = group;
		// Top-level item at level 0.
		lever = 0;
	}
	
	
	public OrganGroup(Group group, int lever) {
		this.group = group;
		this.lever = lever;
	}

	public Group getGroup() {
		return group;
	}
	
	@Override
	public void setCheckBox(CheckBox mCbCheck) {
	    // The checkbox is enabled only when allCount is at least 2; with allCount 1, allCount - 1
	    // is 0 and the box is disabled.
	    if(getAllCount() - 1 < 1){
	        mCbCheck.setEnabled(false);
        }else{
            mCbCheck.setEnabled(true);
        }
	}

	@Override
    public List<Person> getAllSubPersons() {
        // Includes every member, also those whose Person type flag is true, unlike expand and
        // getCheckCount, which skip them.
        List<Person> persons = new ArrayList<Person>(group.members.size());
        
        for(GroupMember gm : group.members){
            persons.add(gm.getPerson());
        }
        return persons;
    }
	
	@Override
	public Intent getStartChatIntent(Context context) {
	    Intent intent = new Intent(context,ChatActivity.class);
	    // Prefers the cached group chat and builds a fresh one only on a cache miss; getChatIntent
	    // instead always builds a new BaseChat.
	    BaseChat basechat = BaseChatCache.getGroupBaseChat(group.sId);
	    if(basechat == null){
    	    basechat = new BaseChat();
    	    basechat.initGroupBasechat(group.sId);
	    }
        intent.putExtra("basechat", basechat);
        return intent;
	}
	

	@Override
	public List<IOrganItem> expand() {
	    List<IOrganItem> persons = new ArrayList<IOrganItem>(group.members.size());
	    
	    for(GroupMember gm : group.members){
	        // Members whose Person type flag is true get no child item.
	        if(gm.getPerson().type){
	            continue;
	        }
	        // Each child is created one level deeper through OrganFactory, and the finished list
	        // is ordered by GroupMemberComparator.
	        IOrganItem organPerson = OrganFactory.getInstance().createOrganGroupMember(gm,lever+1);
	        persons.add(organPerson);
	    }
	    Collections.sort(persons, new GroupMemberComparator());
	    return persons;
	}

	@Override
	public List<IOrganItem> expandOnlyDept() {
	    return new ArrayList<IOrganItem>();
	}
	
	@Override
	public int getOnlineCount() {
		// Online presence is not tracked for groups, so this is always 0.
		return 0;
	}

	@Override
	public int getAllCount() {
		return group.allCount;
	}

	@Override
	public int getCheckCount() {
		// Counts checked members and skips those with the type flag set; getUnableCount counts
		// disabled members over all members without that skip.
		int checkCount = 0;
		for(GroupMember gm : group.members){
			Person p = gm.getPerson();
			if(p.type){
				continue;
			}
			if(p.isCheck){
				checkCount ++;
			}
		}
		return checkCount;
	}
	
	@Override
	public int getUnableCount(){
		int unableCount = 0;
		for (GroupMember m : group.members) {
			if (!(m.getPerson().isEnable)) {
				unableCount ++;
			}
		}
		return unableCount;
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
	public long getSortLever() {
		// Tier 2, against tier 1 for custom groups.
		return 2L;
	}

	@Override
	public boolean isCheck() {
		return group.isCheck;
	}

	@Override
	public void setCheck(boolean value) {
	    // With group checking on, Group.setCheck handles the change; otherwise only the flag is
	    // set.
	    if(GlobalData.IS_NEED_GROUP_CHECK){
	        group.setCheck(value);
	    }else{
	        group.isCheck = value;
	    }
		
	}

	@Override
	public void setDeptChecked(boolean value) {
	    
	}

	@Override
	public void setCountView(TextView tvNum, TextView totalTV,
			TextView unableTV) {
		// Only tvNum is hidden; the other two views keep their state.
		tvNum.setVisibility(View.GONE);
		
	}
	
	@Override
	public void clickDeptItem(FeedSetVisibleAdapter adapter,
			FeedVisibleAdapterModel model, int position, Context context) {
		
	}
	
	@Override
	public void checkClickItem(AbsOrganizationAdapter adapter,
			OrganizationAdapterModel model, int position, Context context) {
		// A group with fewer than two members ignores the click. Otherwise the check state is
		// flipped through setCheck and the whole adapter is redrawn.
		if(group.getSize() < 2){
			return ;
		}else{
			setCheck(!isCheck());
			adapter.notifyDataSetChanged();
		}
		
	}
	
	@Override
	public boolean isEnable() {
		if(GlobalData.IS_NEED_GROUP_CHECK){
			return group.isEnable;
		}else{
			return true;
		}
	}
	
	@Override
	public Bitmap getHeadPic(Context context) {
		return BitmapFactory.decodeResource(context.getResources()
				,SkinManager.getInstance().getiSkin().getGroupChatBg());
	}
	
	@Override
	public String getTypeName(Context context) {
		return context.getResources().getString(R.string.group);
	}
	
	@Override
	public boolean search(String text) {
		return group.name.contains(text);
	}
	
	
	@Override
	public Intent getChatIntent(Context context) {
		Intent intent = new Intent(context,ChatActivity.class);
		BaseChat basechat = new BaseChat();
		basechat.initGroupBasechat(group.sId);
		intent.putExtra("basechat", basechat);
		return intent;
	}


	@Override
	public List<Long> getAllUnCheckedIds() {
		List<Long> ids = new ArrayList<Long>();
		// Members come from getMemberPersonList rather than group.members, with the same enabled,
		// unchecked, non-type filter as the custom group version.
		List<Person> persons = group.getMemberPersonList();
		for(Person p:persons){
			if(!p.isCheck && p.isEnable){
				if(!p.type){//未删除  未全选
					ids.add(p.personId);
				}
			}
		}
		return ids;
	}
	
	@Override
	public List<Long> getAllCheckedIds() {
		List<Long> ids = new ArrayList<Long>();
		List<Person> persons = group.getMemberPersonList();
		for(Person p:persons){
			if(p.isCheck && p.isEnable){
				if(!p.type){
					ids.add(p.personId);
				}
			}
		}
		return ids;
	}
	
	@Override
	public boolean isShowToChatIcon(RelativeLayout getIconLayot, ImageView enableChatIcon,ImageView icon) {
		icon.setImageResource(R.drawable.ic_organ_group);
		enableChatIcon.setVisibility(View.VISIBLE);
		// Unlike custom groups, the chat icon and its layout are always enabled here.
		enableChatIcon.setEnabled(true);
        getIconLayot.setEnabled(true);
		enableChatIcon.setImageResource(SkinManager.getInstance().getiSkin().getFeedCommentTextIconBg());
		return true;
	}
	
	@Override
	public void isShowDivider(int i,int inItemCount,View view) {
	    view.setVisibility(View.GONE);
	}
	
	@Override
	public int compareTo(IOrganItem otherItem) {
	    int value = super.compareTo(otherItem);
	    if(value != 0){
	        return value;
	    }
	    OrganGroup o = (OrganGroup)otherItem;
	    // On a tie, items are ordered by sId ascending using comparisons instead of subtraction: 5
	    // against 9 gives -1 and equal ids give 0.
	    return group.sId < o.getGroup().sId ? -1 : (group.sId == o.getGroup().sId ? 0 : 1);
    }
}
