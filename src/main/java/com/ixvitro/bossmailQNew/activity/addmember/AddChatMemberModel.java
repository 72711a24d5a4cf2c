/*
 * Picks the data source for one page of the add-member screen by index and exposes that source's
 * item list. The index constants map to whole-organization, own-department, custom-group and
 * friendly-enterprise data. The source is built once, in the constructor.
 */
package com.ixvitro.bossmailQNew.activity.addmember;

import android.os.Handler;

import com.ixvitro.bossmailQNew.activity.AddMemberActivity;
import com.ixvitro.bossmailQNew.activity.customgroup.CustomData;
import com.ixvitro.bossmailQNew.activity.mydept.MyDeptData;
import com.ixvitro.bossmailQNew.activity.organization.FriendlyData;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.OrganData;
import com.ixvitro.bossmailQNew.activity.organization.StructData;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.DepartmentCache;
import com.ixvitro.bossmailQNew.data.entity.Department;

import java.util.List;

public class AddChatMemberModel{
	
	public static final int ORGAN_PAGE = 0;
	public static final int MYDEPT_PAGE = 1;
	public static final int GROUP_PAGE = 2;
	public static final int ENTERPRISE_PAGE = 3;	
	
	private StructData data;
	private int index;
	/**
	 * Any index outside 0–3 leaves data null, so getDataList() would then throw
	 * NullPointerException.
	 */
	public AddChatMemberModel(AddMemberActivity activity,int index, Handler handler){
		this.index = index;
		init();
	}
	
	private void init(){
		switch(index){
		case ORGAN_PAGE:
			this.data = new OrganData(true);
			break;
		case MYDEPT_PAGE:
			// Requires GlobalData.currentAccount and its person to be set before this page is
			// built.
			Department myDept = DepartmentCache.getDeptById(GlobalData.currentAccount.person.deptId);
			data = new MyDeptData(myDept);
			break;
		case GROUP_PAGE:
			data  = new CustomData();
			break;
		case ENTERPRISE_PAGE:
			data = new FriendlyData();
			break;
		}
	}
	
	public List<IOrganItem> getDataList(){		
		return data.getStructList();
	}
	
	/**
	 * Changes only the stored index; data keeps the source chosen at construction.
	 */
	public void setIndex(int index){
		this.index = index;
	}
	
	public int getIndex(){
		return index;
	}
}
