/*
 * Declares one callback with no arguments, announcing new mail to an implementer.
 */
package com.ixvitro.bossmailQNew.activity.iupdate;

public interface INewMailNotice {

    /**更新新邮件 */
    public void updateNewMail();

}
