/*
 * Wraps a Person entity as a leaf item in the organization list. Check state is stored on the
 * entity, display helpers format the name, remark and department or domain label, and compareTo
 * sets the order persons take inside an expanded node. Clicks, chat intents and head pictures
 * branch on the person's type flag: a person with type set gets a toast that the chat person does
 * not exist instead of the info screen.
 */
package com.ixvitro.bossmailQNew.activity.organization;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.addmember.ChooseGroupAdapter;
import com.ixvitro.bossmailQNew.activity.feed.FeedSetVisibleAdapter;
import com.ixvitro.bossmailQNew.activity.feed.FeedVisibleAdapterModel;
import com.ixvitro.bossmailQNew.activity.organization.adapter.AbsOrganizationAdapter;
import com.ixvitro.bossmailQNew.activity.perInfo.PersonInfo;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.DepartmentCache;
import com.ixvitro.bossmailQNew.data.cache.DomainGroupCache;
import com.ixvitro.bossmailQNew.data.entity.Domain;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

public class OrganPerson extends IOrganItem{

	protected Person person;
	/**
	 * Cached label from getTypeName; empty means it has not been looked up yet.
	 */
	private String deptName = "";

	public OrganPerson(Person person, int lever){
		this.person = person;
		this.lever = lever;
	}

	@Override
	public void setCheck(boolean isCheck) {
		person.setCheck(isCheck);
	}

	/**
	 * Persons ignore department-only checking.
	 */
	@Override
	public void setDeptChecked(boolean isCheck) {

	}

	@Override
	public boolean isCheck() {
		return person.isCheck;
	}

	public int getType() {
		return 0;
	}

	public long getSortLever() {
		return 0;
	}

	/**
	 * ImageView, 若有必要，则重写
	 */
	public void setLeverIv(ImageView leverIv){
		leverIv.setVisibility(View.GONE);
	}

	public String getName() {
		return person.name;
	}

	public String getVarchat(){
		return person.pinyin;
	}

	/**
	 * Wraps a non-empty remark in parentheses, so remark "x" gives "(x)"; a null or empty remark
	 * gives an empty string.
	 */
	public String getRemark(){
		if(person.remark != null && person.remark.length() > 0){
			return "(" + person.remark + ")";
		}else{
			return "";
		}
	}

	public String getRemarkNotBracket(){
		if(person.remark != null && person.remark.length() > 0){
			return person.remark;
		}else{
			return "";
		}
	}

	/**
	 * A blank remark makes the view INVISIBLE, so it keeps its space in the layout; otherwise the
	 * view shows the text.
	 */
	public void resetSizeForRemarkName(String remarkName,
			TextView tvShowName, TextView tvRemarkName) {
		if(remarkName == null || remarkName.trim().equals("")){
			tvShowName.setVisibility(View.INVISIBLE);
		}else{
			tvShowName.setText(remarkName);
			tvShowName.setVisibility(View.VISIBLE);
		}
	}

	public int getState() {
		return person.getState();
	}
	public long getId() {
		return person.personId;
	}

	/**
	 * Ordering: any parent item comes first, then the current user, then persons with type false
	 * before persons with type true, then pinyin, then ascending id. Once parents are ruled out, t
	 * is cast to OrganPerson.
	 */
	@Override
	public int compareTo(IOrganItem t) {
		if(t.getType() == 1){
			return 1;
		}else if(this.person.personId == GlobalData.currentAccount.person.personId){
			return -1;
		}else if(((OrganPerson)t).getPerson().personId == GlobalData.currentAccount.person.personId){
			return 1;
		}else if(((OrganPerson)t).getPerson().type && !this.person.type){
			return -1;
		}else if(!((OrganPerson)t).getPerson().type && this.person.type){
			return 1;
		}else{
			// Only the sign of the pinyin comparison is kept, so this method returns -1, 0 or 1.
			int result = getVarchat().compareTo(((OrganPerson)t).getVarchat());
			if(result > 0){
				return 1;
			}else if(result < 0){
				return -1;
			}else{
				if(this.getId() < t.getId()){
					return -1;
				}else if(this.getId() > t.getId()){
					return 1;
				}else{
					return 0;
				}

			}
		}
	}

	public Person getPerson(){
		return person;
	}

	@Override
	public String toString() {
		return "OrganPerson [person=" + person + ", lever=" + lever
				+ ", isExtended=" + isExtended + "]";
	}

	@Override
	public boolean isEnable() {
		return person.isEnable;
	}

	/**
	 * Persons with type set get a toast instead of the info screen.
	 */
	public void handleClick(Context context) {
		if(!person.type){
			ZzyUtil.toPersonInfo(context, person.personId, 0);
		}else{
			AndroidUtil.showShortToast(context, R.string.chat_person_is_not_exist);
		}
	}

	/**
	 * Looks the label up once and caches it: deptId 0 takes the showName of the domain named by
	 * person.domainName, or empty if that domain is unknown; any other deptId takes the department
	 * name. An empty result is looked up again on the next call.
	 */
	public String getTypeName(Context context) {
		if(deptName.length() < 1){
			if(person.deptId == 0){
				Domain domain = DomainGroupCache.getDomainByName(person.domainName);
				this.deptName = domain==null?"":domain.showName;
			}else{
				this.deptName = DepartmentCache.getDeptById(person.deptId).name;
			}
		}
		return deptName;
	}

	/**
	 * Case-sensitive substring match on the name or the alias.
	 */
	public boolean search(String searchName) {
		if(person.name.contains(searchName) || person.alias.contains(searchName)){
			return true;
		}
		return false;
	}

	/**
	 * Returns a person-info intent rather than a chat intent.
	 */
	public Intent getChatIntent(Context context) {
		Intent intent = new Intent();
		if(!person.type){
			intent = PersonInfo.getPersonInfoIntent(context, Intent.FLAG_ACTIVITY_CLEAR_TOP, person);
			return intent;
		}else{
			AndroidUtil.showShortToast(context, R.string.chat_person_is_not_exist);
			return null;
		}
	}

	@Override
	public String getSortString() {
		return person.pinyin;
	}

	public void clickItem(CustomGroupListAdapter adapter,
			OrganizationAdapterModel organAdapterModel, int itemPosition,
			Context context) {
		handleClick(context);
	}
	@Override
	public void clickItem(AbsOrganizationAdapter adapter,
			OrganizationAdapterModel model, int itemPosition, Context context) {
		handleClick(context);
	}
	/**
	 * Clicks in the group chooser do nothing for persons.
	 */
	@Override
	public void clickItem(ChooseGroupAdapter adapter,
			OrganizationAdapterModel organAdapterModel, int itemPosition,
			Context context) {

	}

	@Override
	public void clickDeptItem(FeedSetVisibleAdapter adapter,
			FeedVisibleAdapterModel model, int currentPosition, Context context) {
	}

	/**
	 * Persons with type set get the picture from getDeleteHeadPic.
	 */
	@Override
	public Bitmap getHeadPic(Context context) {
		if(!person.type){
			return person.getHeadPic(context);
		}else{
			return person.getDeleteHeadPic(context);
		}
	}
}
