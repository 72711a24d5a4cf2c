/*
 * Wraps a CustomGroup as an organization tree item and answers the OrganParent/IOrganItem queries
 * for counts, check state, name, sort order and icons from the wrapped group's fields. When the
 * item is expanded, it gets member Persons from CustomGroupCache and builds person children one
 * level deeper. To start a chat, it gets the group's partners from PersonCache. It reuses the
 * cached multi-person BaseChat when that chat's partners still match; otherwise it initializes a
 * new BaseChat, writes its chatId back onto the group and sends that id through
 * CustomGroupManager.
 */
package com.ixvitro.bossmailQNew.activity.customgroup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.feed.FeedSetVisibleAdapter;
import com.ixvitro.bossmailQNew.activity.feed.FeedVisibleAdapterModel;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.OrganParent;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.CustomGroupCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Department;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.CustomGroup;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.manage.CustomGroupManager;
import com.ixvitro.bossmailQNew.skin.SkinManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

public class OrganCustomGroup extends OrganParent{
	
    private static final long serialVersionUID = 6769930100563753092L;
    /**
     * The wrapped entity, shared with other holders: enable flag and check state are written
     * straight onto it, so changes made here are seen by everyone holding the same CustomGroup.
     */
    private CustomGroup customGroup;
	
	public OrganCustomGroup(CustomGroup customGroup){
		this.customGroup = customGroup;
		// lever is the tree depth used by expand (children get lever + 1); this constructor makes
		// a top-level item and leaves isEnable as it is.
		lever = 0;
	}
	public OrganCustomGroup(CustomGroup customGroup,int lever){
		this.customGroup = customGroup;
		// Enablement is recomputed on each construction with a level: allCount 0 disables the
		// group, 1 or more enables it, and the result is stored on the shared CustomGroup.
		if(customGroup.allCount < 1){
		    this.customGroup.isEnable =false;
		}else{
		    this.customGroup.isEnable =true;
		}
		this.lever = lever;
	}
	
	public CustomGroup getCustomGroup() {
        return customGroup;
    }
	
	public String getMember(){
	    return customGroup.member;
	}
	
	@Override
	public List<IOrganItem> expand() {
		// Members are looked up by passing the whole CustomGroup, whereas getAllSubPersons looks
		// them up by sId.
		List<Person> persons = CustomGroupCache.getInstance().findPersonsByGid(customGroup);
		// A custom group has no departments, so an empty department list is passed and only person
		// children are built.
		return addDeptAndPersonItems(new ArrayList<Department>(0), persons, lever + 1);
	}
	
	@Override
	public List<IOrganItem> expandOnlyDept() {
	    return new ArrayList<IOrganItem>();
	}

	@Override
	public int getOnlineCount() {
		return customGroup.onlineCount;
	}

	@Override
	public int getAllCount() {
		return customGroup.allCount;
	}
	
	@Override
	public int getUnableCount() {
		if(customGroup == null){
			return 0;
		}
		return customGroup.unEnableCount;
	}
	
	@Override
	public long getId() {
		return customGroup.sId;
	}

	@Override
	public String getName() {
		return customGroup.name;
	}

	@Override
	public long getSortLever() {
		// Every custom group returns tier 1 and OrganGroup returns 2, so the two kinds of item get
		// different tiers.
		return 1L;
	}

	public long getOrderId() {
		return customGroup.orderId;
	}

	@Override
	public int compareTo(IOrganItem another) {//排序
		// The parent comparison decides first; only on a tie is the other item cast to
		// OrganCustomGroup.
		int tempVluse =  super.compareTo(another);
		if(tempVluse != 0){
			return tempVluse;
		}
		OrganCustomGroup tempOrganCustomGroup = (OrganCustomGroup)another;
		// Ties are ordered by orderId ascending, then by sId: orderId 3 against 5 gives -2, so
		// this item sorts first; equal orderIds fall back to the sId difference.
		long compare = customGroup.orderId - tempOrganCustomGroup.getCustomGroup().orderId;
		if(compare != 0){
			compare = customGroup.orderId - tempOrganCustomGroup.getCustomGroup().orderId;
		}else{
			compare = customGroup.sId - tempOrganCustomGroup.getCustomGroup().sId;
		}
		return (int)compare;
	}
	@Override
	public String toString() {
		return "OrganCustomGroup [customGroup=" + customGroup + ", lever="
				+ lever + ", isExtended=" + isExtended + "]";
	}
	@Override
	public void setCheck(boolean value) {
		customGroup.setCheck(value);
	}
	
	@Override
	public boolean isCheck() {
		return customGroup.isCheck;
	}

	@Override
	public void setDeptChecked(boolean value) {
	    
	}
	
	@Override
	public List<Person> getAllSubPersons() {
		return CustomGroupCache.getInstance().findPersonsByGid(customGroup.sId);
	}
	
	@Override
	public int getCheckCount() {
		return customGroup.checkCount;
	}
	
	@Override
	public boolean isEnable() {
        return customGroup.isEnable;
    }
	
	@Override
	public void clickDeptItem(FeedSetVisibleAdapter adapter,
			FeedVisibleAdapterModel model, int position, Context context) {
		
	}
	
	@Override
	public Intent getChatIntent(Context context) {
	    Intent intent = new Intent(context,ChatActivity.class);
		BaseChat basechat = new BaseChat();
		
		// PersonCache derives the partner string from member. An empty result shows a toast and
		// returns null instead of an Intent, so callers must handle null.
		final String unDeletedPartener = PersonCache.getUnDeletedPartener(customGroup.member);
		
		if(unDeletedPartener.length() < 1){
		    AndroidUtil.showShortToast(context, R.string.no_any_participater);
            return null;
		}
		// A positive chatId means the group already has a chat. The cached chat for the current
		// account is reused only when its currentPartner matches the group's members. On a cache
		// miss the chat is rebuilt with the stored id, and on a member mismatch with 0.
		if(customGroup.chatId > 0){
			BaseChat cache = BaseChatCache.getMultiBaseChat(GlobalData.currentAccount.person.personId, customGroup.chatId);
			if(cache == null){
				initCustomBaseChat(customGroup.chatId, basechat,unDeletedPartener);
			}else{
				if(!customGroup.isSameMember(cache.currentPartner)){
					initCustomBaseChat(0, basechat,unDeletedPartener);
				}else{
					basechat = cache;
				}
			}
		}else{
			// The group has no stored chat yet, so a new BaseChat is built from the partners and
			// its id is recorded on the group.
			initCustomBaseChat(basechat.chatId, basechat,unDeletedPartener);
		}
		

		// The chat reaches ChatActivity under the "basechat" key, so BaseChat must be storable as
		// an Intent extra.
		intent.putExtra("basechat", basechat);
		return intent;
	}
	
	/**
	 * Prepends the current account's personId so the caller is part of the chat: personId 7 and
	 * partner "8" give "7,8". It then stores the resulting chatId on the group and sends it
	 * through CustomGroupManager, so a later getChatIntent can find the chat in BaseChatCache.
	 */
	private BaseChat initCustomBaseChat(long chatId,BaseChat basechat,String partener){
		basechat.initMultiBasechat(GlobalData.currentAccount.person.personId + ","
				+ partener);
		customGroup.chatId  = basechat.chatId;
		new CustomGroupManager().sendUpdateChatIdRequest(customGroup,basechat.chatId);
		return basechat;
	}
	
	@Override
	public Bitmap getHeadPic(Context context) {
		return BitmapFactory.decodeResource(context.getResources()
				,SkinManager.getInstance().getiSkin().getMuliChatBg());
	}
	
	@Override
	public String getTypeName(Context context) {
	    return context.getResources().getString(R.string.custom);
	}
	
	@Override
	public boolean search(String text) {
		// Case-sensitive substring match on the name; text must not be null.
		return customGroup.name.contains(text);
	}
	
	@Override
	public void isShowDivider(int i,int itemCount,View view) {
	    // Dividers are hidden for custom group rows at every position.
	    view.setVisibility(View.GONE);
	}
	@Override
	public List<Long> getAllUnCheckedIds() {
		List<Long> ids = new ArrayList<Long>();
		List<Person> persons = new ArrayList<Person>();
		persons = customGroup.getMembers();
		// Collects only members that are enabled, unchecked and have a false type flag;
		// getAllCheckedIds applies the same filter with isCheck true.
		for(Person p:persons){
			if(!p.isCheck && p.isEnable){
				if(!p.type){
					ids.add(p.personId);
				}
			}
		}
		return ids;
	}
	@Override
	public List<Long> getAllCheckedIds() {
		List<Long> ids = new ArrayList<Long>();
		List<Person> persons = new ArrayList<Person>();
		persons = customGroup.getMembers();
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
		icon.setImageResource(R.drawable.ic_organ_custom);
		enableChatIcon.setVisibility(View.VISIBLE);
		// The chat icon and its layout are disabled when no partners remain, matching the null
		// return of getChatIntent. The icon is shown in both cases and true is always returned.
		if(PersonCache.getUnDeletedPartener(customGroup.member).length() < 1){
		    enableChatIcon.setEnabled(false);
		    getIconLayot.setEnabled(false);
		}else{
		    enableChatIcon.setEnabled(true);
	        getIconLayot.setEnabled(true);
		}
		enableChatIcon.setImageResource(SkinManager.getInstance().getiSkin().getFeedCommentTextIconBg());
		return true;
	}
}
