/*
 * Holds the data source for one page of the member picker and switches between its structured list
 * and a search result. The page index picks the StructData built in init. getDataList,
 * setSelection and getSelection then read either that source or the search state, depending on
 * isSearch, which search sets and cancelSearch clears. Scroll positions are kept apart, so leaving
 * a search returns to the structured list's own position.
 */
package com.ixvitro.bossmailQNew.activity.addmember;

import android.os.Handler;

import com.ixvitro.bossmailQNew.activity.AddRepostMemberActivity;
import com.ixvitro.bossmailQNew.activity.customgroup.CustomData;
import com.ixvitro.bossmailQNew.activity.customgroup.GroupData;
import com.ixvitro.bossmailQNew.activity.mydept.MyDeptData;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.OrganData;
import com.ixvitro.bossmailQNew.activity.organization.StructData;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.DepartmentCache;
import com.ixvitro.bossmailQNew.data.entity.Account;
import com.ixvitro.bossmailQNew.data.entity.Department;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊成员添加
 */
public class AddChatRepostMemberModel {

    public static final int RECENTLY_PAGE = 0;//最近页
    public static final int ORGAN_PAGE = 1;//组织页
    public static final int MYDEPT_PAGE = 2;//我的部门页
    public static final int CUSTOM_GROUP_PAGE = 3;//常用组页
    public static final int GROUP_PAGE = 4;//群组页

    private int index;//当前是第几页

    private StructData data;//单个结构数据

    private List<IOrganItem> searchList;//搜索结果数据
    private boolean isSearch = false;//是否是在根据搜索内容改变显示数据
    /**
     * Scroll position while searching; cancelSearch does not reset it.
     */
    private int searchSelection = 0;

    private AddRepostMemberActivity activity;
    private Handler handler;

    /**
     * 全局数据里的用户数据
     */
    private Account account;//用户
    public AddChatRepostMemberModel(AddRepostMemberActivity activity, int index, Handler handler){
        this.activity = activity;
        account = GlobalData.currentAccount;
        this.index = index;
        this.handler = handler;
        init();
    }

    private void init(){
        // For RECENTLY_PAGE data stays null, so the calls below that fall through to data expect
        // one of the other pages.
        switch (index){
            case RECENTLY_PAGE:
                data = null;
                break;
            case ORGAN_PAGE:
                data = new OrganData(true);
                break;
            case MYDEPT_PAGE:
                // The department is looked up in the cache by the signed-in person's deptId.
                Department myDept = DepartmentCache.getDeptById(GlobalData.currentAccount.person.deptId);
                data = new MyDeptData(myDept);
                break;
            case CUSTOM_GROUP_PAGE:
                data = new CustomData();
                break;
            case GROUP_PAGE:
                data = new GroupData();
                break;


        }
        // Search results start as an empty list, so cancelSearch can clear it even before any
        // search.
        searchList = new ArrayList<IOrganItem>();
    }


    public List<IOrganItem> getDataList(){
        if(isSearch){
            return searchList;
        }else{
            return data.getStructList();
        }
    }

    /**
     * Only stores the number; the data source built by init is not rebuilt.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * 根据收索内容查询
     */
    public void search(String content){
        isSearch = true;
        // The list returned by data.search replaces searchList as a whole.
        searchList = data.search(content);
    }

    /**
     * 取消搜索
     */
    public void cancelSearch(){
        isSearch = false;
        searchList.clear();
    }

    /**
     * 根据是否是搜索状态位当前显示View 设置位置信息
     */
    public void setSelection(int selection){
        if(isSearch){
            searchSelection = selection;
        }else{
            // Example: setSelection(12) during a search stores 12 in searchSelection. After
            // cancelSearch, getSelection returns the position data kept for itself.
            data.setStructSelection(selection);
        }
    }

    /**
     * 根据是否是搜索状态获取当前显示的View的位置信息
     */
    public int getSelection(){
        if(isSearch){
            return searchSelection;
        }else{
            return data.getStructSelection();
        }
    }

}
