/*
 * Thin wrapper that holds a CustomData as its StructData and forwards reloading, sorting,
 * selection-state changes and list access to it, along with the account current at construction.
 */
package com.ixvitro.bossmailQNew.activity.addmember;

import com.ixvitro.bossmailQNew.activity.ChooseChatMemberActivity;
import com.ixvitro.bossmailQNew.activity.customgroup.CustomData;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.StructData;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.Account;
import com.ixvitro.bossmailQNew.data.entity.Person;

import java.util.List;

public class ChooseCustomGroupModel {

    protected ChooseChatMemberActivity activity;
    protected Account account;

    private StructData data;

    public ChooseCustomGroupModel(ChooseChatMemberActivity activity){

        this.activity = activity;
        // Reads the global account once; later changes to GlobalData.currentAccount are not seen
        // by getAccount.
        account = GlobalData.currentAccount;
        data = new CustomData();

    }

    public void reload(){

        data.initData();
    }

    public void sortAll(){

        data.sortAll();
    }

    /**
     * 根据传递的Person 参数更改当前的每一个组织的选择状态
     * @param checkedPerson
     */
    public void changeState(Person checkedPerson){

        data.changeState(checkedPerson);
    }

    /**
     * ChooseCustomGroupFragment wraps this list in an OrganizationAdapterModel to feed
     * ChooseGroupAdapter.
     */
    public List<IOrganItem> getStructList() {
        return data.getStructList();
    }

    public Account getAccount() {
        return account;
    }
}
