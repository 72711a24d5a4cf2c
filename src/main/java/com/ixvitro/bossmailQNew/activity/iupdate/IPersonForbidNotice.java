/*
 * Declares paired callbacks that add or cancel do-not-disturb for people, each taking a List of
 * Person.
 */
package com.ixvitro.bossmailQNew.activity.iupdate;

import com.ixvitro.bossmailQNew.data.entity.Person;

import java.util.List;

public interface IPersonForbidNotice {

    /**添加用户免打扰 */
    void addForbidden(List<Person> persons);

    /**取消用户免打扰 */
    void delForbidden(List<Person> persons);

}
