/*
 * Base class for expandable nodes such as departments and domains in the organization list.
 * Subclasses supply children through expand and expandOnlyDept, which build items via
 * addDeptAndPersonItems and the two convert hooks and then sort them with compareTo so departments
 * come before persons. The click handlers toggle a node between extended and collapsed through the
 * adapter model and then refresh the adapter. getStartChatIntent turns the node's persons into a
 * single chat, a multi-person chat intent or a toast.
 */
package com.ixvitro.bossmailQNew.activity.organization;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.addmember.ChooseGroupAdapter;
import com.ixvitro.bossmailQNew.activity.feed.FeedSetVisibleAdapter;
import com.ixvitro.bossmailQNew.activity.feed.FeedVisibleAdapterModel;
import com.ixvitro.bossmailQNew.activity.organization.adapter.AbsOrganizationAdapter;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.Department;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class OrganParent extends IOrganItem implements Serializable{

	private static final long serialVersionUID = 5753762917286025072L;

	protected OrganParent(){
	}

	/**
	 * Type 1 marks a parent and persons use 0; compareTo in both classes keys on this value.
	 */
	public int getType() {
		return 1;
	}

	public long getSortLever() {
		return 0;
	}

	/**
	 * Parents go before persons; between two parents it returns 0, leaving their order to the
	 * stable sort.
	 */
	@Override
	public int compareTo(IOrganItem o) {
		if(o.getType() == 0){
			return -1;
		}else{
			return 0;
		}
	}

	/**
	 * Disables the box when the node has no members or is not enabled; a positive count enables
	 * it, and only a negative count hides it.
	 */
	public void setCheckBox(CheckBox checkBox){
		int allCount = getAllCount();
		if(allCount == 0 || !isEnable()){
			checkBox.setEnabled(false);
		}else{
			if(allCount > 0){
				checkBox.setEnabled(true);
			}else{
				checkBox.setVisibility(View.GONE);
			}
		}
	}

	public abstract List<IOrganItem> expand();

	public abstract List<IOrganItem> expandOnlyDept();

	public abstract int getOnlineCount();

	public abstract int getAllCount();

	public abstract int getUnableCount();

	/**
	 * Defaults to 0; OrganDept and OrganDomain return their entity's count instead.
	 */
	public int getCheckCount(){
		return 0;
	}
	public abstract List<Person> getAllSubPersons();

	public abstract List<Long> getAllUnCheckedIds();

	public abstract List<Long> getAllCheckedIds();

	public String getTypeName(Context context) {
		return "";
	}

	public boolean search(String searchName) {
		return false;
	}

	public String getSortString(){
		return this.getName();
	}

	@Override
	public String toString() {
		return "OrganParent [lever=" + lever
				+ ", isExtended=" + isExtended + "]";
	}

	/**
	 * Departments are added before persons, and then the whole list is sorted; a null list is
	 * skipped, which is how expandOnlyDept leaves persons out.
	 */
	protected List<IOrganItem> addDeptAndPersonItems(List<Department> deptList,
			List<Person> personList, int currentLever) {
		List<IOrganItem> itemList = new ArrayList<IOrganItem>();
		if(deptList != null){
			List<IOrganItem> deptItemList = convertDeptToIOrganItem(deptList, currentLever);
			itemList.addAll(deptItemList);
		}
		if(personList != null){
			List<IOrganItem> personItemList = convertPersonToIOrganItem(personList, currentLever);
			itemList.addAll(personItemList);
		}
		Collections.sort(itemList);
		return itemList;
	}

	public boolean isShowToChatIcon(RelativeLayout rLayout,
			ImageView toChatIv, ImageView headPicImageView) {
		toChatIv.setVisibility(View.GONE);
		return false;
	}

	/**
	 * Shows the divider on every row except the first; the lever argument is not used.
	 */
	public void isShowDivider(int position, int lever, View divider){
		if(position != 0){
			divider.setVisibility(View.VISIBLE);
		}else{
			divider.setVisibility(View.GONE);
		}

	}

	/**
	 * Branches on how many persons the subtree holds. Two persons including the current user: the
	 * user is removed, a single chat opens with the other person, and null is returned. More than
	 * 200, or exactly 200 without the user (201 once the user is added): toast and null. Otherwise
	 * the user is added if absent, and a ChatActivity intent carrying a multi-person BaseChat is
	 * returned. A single person other than the user opens a single chat; a null or empty list, or
	 * one holding only the user, shows the no-participant toast.
	 */
	public Intent getStartChatIntent(Context context) {
		List<Person> persons = getAllSubPersons();
		if(persons != null && persons.size() > 1){
			if(persons.size() == 2 && persons.contains(GlobalData.currentAccount.person)){
				persons.remove(GlobalData.currentAccount.person);
				startSingleChat(persons.get(0).personId, context);
				return null;
			}
			if(persons.size() > 200 || (persons.size() == 200 && !persons.contains(GlobalData.currentAccount.person))){
				AndroidUtil.showShortToast(context, R.string.select_person_over_count);
				return null;
			}else{
				if(!persons.contains(GlobalData.currentAccount.person)){
					persons.add(GlobalData.currentAccount.person);
				}
				Intent intent = new Intent();
				intent.setClass(context, com.ixvitro.bossmailQNew.activity.ChatActivity.class);
				BaseChat basechat = new BaseChat();
				basechat.initMultiBasechat(persons);
				intent.putExtra("basechat", basechat);
				return intent;
			}
		}else{
			if(persons != null && !persons.contains(GlobalData.currentAccount.person) && persons.size() >= 1){
				startSingleChat(persons.get(0).personId, context);
				return null;
			}else{
				AndroidUtil.showShortToast(context, R.string.no_any_participater);
				return null;
			}
		}
	}

	/**
	 * Reuses a cached type-1 chat whose createId is this person; otherwise builds a new one only
	 * if PersonCache knows the person, and if not it toasts and returns without starting anything.
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing ChatActivity in the task to the front instead of
	 * stacking another.
	 */
	private void startSingleChat(long currPersonId, Context context) {
		BaseChat bchat = BaseChatCache.getBaseChatByCreateId(currPersonId, (short) 1);
		if(bchat == null){
			Person person = PersonCache.getPersonById(currPersonId);
			if(person == null){
				AndroidUtil.showShortToast(context, R.string.chat_person_is_not_exist);
				return;
			}
			bchat = new BaseChat();
			bchat.createId = currPersonId;
			bchat.type = 1;
		}
		Intent intent = new Intent(context, com.ixvitro.bossmailQNew.activity.ChatActivity.class);
		intent.putExtra("basechat", bchat);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * Default hooks: departments become OrganDept and persons become plain OrganPerson through the
	 * shared factory; OrganDept and OrganDomain override the person hook.
	 */
	protected List<IOrganItem> convertDeptToIOrganItem(List<Department> deptList,
			int currentLever) {
		List<IOrganItem> itemList = new ArrayList<IOrganItem>();
		for(Department dept : deptList){
			itemList.add(new OrganDept(dept, currentLever));
		}
		return itemList;
	}
	protected List<IOrganItem> convertPersonToIOrganItem(List<Person> personList, int currentLever){
		List<IOrganItem> itemList = new ArrayList<IOrganItem>();
		for(Person p : personList){
			itemList.add(OrganFactory.getInstance().createOrganPerson(p, currentLever));
		}
		return itemList;
	}
	/**
	 * When collapsed, it extends the model at this position, redraws and scrolls to that row; when
	 * extended, it collapses and redraws. The model changes before notifyDataSetChanged so that
	 * the redraw shows the new rows.
	 */
	public void clickItem(CustomGroupListAdapter adapter,
			OrganizationAdapterModel organAdapterModel, int itemPosition,
			Context context) {
		if(!isExtended){
			organAdapterModel.extend(itemPosition);
			adapter.notifyDataSetChanged();
			adapter.srollerToPosition(itemPosition);
		}else{
			organAdapterModel.collapse(itemPosition);
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Same toggle for the group chooser adapter.
	 */
	@Override
	public void clickItem(ChooseGroupAdapter adapter,
			OrganizationAdapterModel organAdapterModel, int itemPosition,
			Context context) {
		if(!isExtended){
			organAdapterModel.extend(itemPosition);
			adapter.notifyDataSetChanged();
			adapter.srollerToPosition(itemPosition);
		}else{
			organAdapterModel.collapse(itemPosition);
			adapter.notifyDataSetChanged();
		}
	}

	public void clickItem(AbsOrganizationAdapter adapter,
			OrganizationAdapterModel organAdapterModel, int itemPosition,
			Context context) {
		if(!isExtended){
			organAdapterModel.extend(itemPosition);
			adapter.notifyDataSetChanged();
			adapter.scrollerToPosition(itemPosition);
		}else{
			organAdapterModel.collapse(itemPosition);
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * The feed visibility list opens the node through extendDept instead of extend.
	 */
	@Override
	public void clickDeptItem(FeedSetVisibleAdapter adapter,
			FeedVisibleAdapterModel model, int currentPosition, Context context) {
		if(!isExtended){
			model.extendDept(currentPosition);
			adapter.notifyDataSetChanged();
			adapter.srollerToPosition(currentPosition);
		}else{
			model.collapse(currentPosition);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Clicking the check area of a parent behaves like clicking the row.
	 */
	public void checkClickItem(AbsOrganizationAdapter adapter,
			OrganizationAdapterModel model, int itemPosition, Context context) {
		clickItem(adapter, model, itemPosition, context);
	}

	/**
	 * The arrow icon reflects isExtended.
	 */
	public void setHeadPic(ImageView imageView){
		imageView.setVisibility(View.VISIBLE);
		if(isExtended){
			imageView.setImageResource(R.drawable.organ_item_expand);
		}else{
			imageView.setImageResource(R.drawable.organ_item_nomal);
		}
	}

	/**
	 * Only tvNum is used, showing getAllCount; the two small views are left untouched.
	 */
	public void setCountView(TextView tvNum, TextView allCountTvSmall,
			TextView unableTvSmall){
		tvNum.setVisibility(View.VISIBLE);
		tvNum.setText(""+getAllCount());
	}

	public Bitmap getHeadPic(Context context) {
		return null;
	}
}
