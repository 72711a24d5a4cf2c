/*
 * Wraps a Person and its ContactInfo for a profile screen and turns raw fields into display text.
 * Both public fields must be set before the getters are used. Name, account, remark, phone and
 * department come from person, while sex, post and email come from contact. getPersonInfoIntent
 * builds the intent that opens PersonInfoActivity for a given person.
 */
package com.ixvitro.bossmailQNew.activity.perInfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.ixvitro.bossmailQNew.activity.PersonInfoActivity;
import com.ixvitro.bossmailQNew.data.cache.DepartmentCache;
import com.ixvitro.bossmailQNew.data.cache.DomainGroupCache;
import com.ixvitro.bossmailQNew.data.entity.ContactInfo;
import com.ixvitro.bossmailQNew.data.entity.Department;
import com.ixvitro.bossmailQNew.data.entity.Person;

public class PersonInfo {
	public Person person;
	public ContactInfo contact;
	private Context context;
	public PersonInfo(Context context) {
		this.context = context;
	}
	
	/**
	 * 头像
	 * @return
	 */
	public Bitmap getPhoto() {
		return person.getHeadPic(context);
	}
	
	/**
	 * 姓名
	 * @return
	 */
	public String getName() {
		return person.name;
	}
	
	/**
	 * 微盟号
	 * @return
	 */
	public String getAccount() {
		return person.alias;
	}
	
	/**
	 * Returns the first non-empty value among bound email, bound mobile and alias, or an empty
	 * string when all three are null or empty.
	 */
	public String getShowAccount() {
		if(person.bindEmail != null && person.bindEmail.length() > 0) {
			return person.bindEmail;
		}
		
		if(person.bindMobile != null && person.bindMobile.length() > 0) {
			return person.bindMobile;
		}
		
		if(person.alias != null && person.alias.length() > 0) {
			return person.alias;
		}
		
		return "";
	}
	
	/**
	 * Follows the same order as getShowAccount: true when the chosen value is bound email or
	 * alias, false when it is bound mobile or nothing is set.
	 */
	public boolean getMailAccount() {
		if(person.bindEmail != null && person.bindEmail.length() > 0) {
			return true;
		}
		
		if(person.bindMobile != null && person.bindMobile.length() > 0) {
			return false;
		}
		
		if(person.alias != null && person.alias.length() > 0) {
			return true;
		}
		
		return false;
	}
	
	public String getSingleAccount() {
		return person.account;
	}
	
	/**
	 * 性别
	 * @return
	 */
	public String getSex() {
		// Code 1 maps to the Chinese label for male and 2 to the label for female; 0 and any other
		// code give an empty string.
		String sex = "";
		if(contact.sex == 0) {
			//未填写
		}else if(contact.sex == 1) {
			//男
			sex = "男";
		}else if(contact.sex == 2) {
			//女
			sex = "女";
		}
		return sex;
	}
	
	public String getDepartment() {
		// For deptId 0, the domain's show name is used only when more than one domain is cached
		// and the person has a domain name; otherwise a single space is returned. Other ids
		// resolve to the full department name, or an empty string when the department is not
		// cached.
		if(person.deptId == 0l) {
			//外部领域成员
			if(DomainGroupCache.getDomainList().size() > 1 && person.domainName.length() > 0) {
				return DomainGroupCache.getDomainByName(person.domainName).showName;
			}
			return " ";
			
		}else {
			Department dept = DepartmentCache.getDeptById(person.deptId);
			if(dept == null)
				return "";
			else
				return dept.getFullDeptName();
		}
	}
	
	/**
	 * 职位
	 * @return
	 */
	public String getPosition() {
		return contact.post;
	}
	
	/**
	 * 备注
	 * @return
	 */
	public String getRemark() {
		return person.remark;
	}
	
	/**
	 * 电话
	 * @return
	 */
	public String getMobile() {
		return person.mobile;
	}
	
	public String getTel() {
		return person.tel;
	}
	
	/**
	 * 邮箱
	 */
	public String getMail() {
		return contact.email;
	}
	
	public static Intent getPersonInfoIntent(Context context,int flag,Person person) {
    	Intent intent  = new Intent();
    	intent= new Intent(context,PersonInfoActivity.class);
    	// Extras personId and type 0 identify the person; the flag is added only when it is
    	// positive, so 0 leaves the default flags.
    	intent.putExtra("personId", person.personId);
    	intent.putExtra("type", 0);
    	if(flag > 0)
    		intent.addFlags(flag);
    	return intent;
    }
}
