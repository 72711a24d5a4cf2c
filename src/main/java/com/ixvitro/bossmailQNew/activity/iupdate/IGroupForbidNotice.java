/*
 * Declares paired callbacks that add or cancel group blocking, each taking a List of groups.
 */
package com.ixvitro.bossmailQNew.activity.iupdate;

import com.ixvitro.bossmailQNew.data.entity.Group;

import java.util.List;

public interface IGroupForbidNotice {

    /**添加群组屏蔽  */
    void addForbidden(List<Group> groups);

    /**取消群组屏蔽  */
    void delForbidden(List<Group> groups);

}
