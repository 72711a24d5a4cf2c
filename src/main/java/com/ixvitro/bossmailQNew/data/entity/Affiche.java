/*
 * Holds one announcement with its state codes, the formatting of its send time for display, and a
 * check against the announcement table. The short constants give the values stored in state and
 * receiptState.
 */
package com.ixvitro.bossmailQNew.data.entity;

import com.ixvitro.bossmailQNew.database.AfficheDB;
import com.ixvitro.bossmailQNew.util.DateUtil;

import java.io.Serializable;
import java.util.Date;

public class Affiche implements Serializable{

    //==公告状态==
    public static final short STATE_NORMAL = 0;// 正常的
    public static final short STATE_DELETE = 1;// 删除的
    //==公告回执状态==
    public static final short RECEIPT_STATE_NEED = 0;// 公告状态：需要回复
    public static final short RECEIPT_STATE_UNNEED = 1;// 公告状态：不需要回复
    public static final short RECEIPT_STATE_COMPLETE = 2;// 公告状态：已经回复

    private static final long serialVersionUID = 1160789464594881047L;
    public long id;//id
    public long afficheId;//公告id
    public long sender;//发送者id
    public String receiver = "";//接受者id
    public long logtime;//发送时间
    public short receiptState; // 0-需要回复 1-不需要回复 2-已经回复
    public String title = "";//标题
    public String subject = "";//主题
    public long attachmentcount;//附件数量
    public short state; //默认0-正常，1-删除
    public short isRead;// 0,未读他人，1已读，2未读自己

    /**
     * 获得时间的字符串描述
     *
     * @return
     */
    public String getShowDateString() {
        // If the formatted send date differs from DateUtil.getNow(), the DateToString form is
        // returned; when they match, DateToString2 is used instead.
        if (DateUtil.DateToString(new Date(logtime)).compareTo(DateUtil.getNow()) != 0) {
            return DateUtil.DateToString(new Date(logtime));
        }
        return DateUtil.DateToString2(new Date(logtime));
    }

    /**
     * 获取完整时间（具体到秒）
     *
     * @return
     */
    public String getShowDateTimeString() {
        return DateUtil.getLongTime(logtime);
    }

    // 该公告是否存在于数据库
    public boolean isExistInDB() {
        // Opens a new AfficheDB on each call and looks up by afficheId, not by the local id.
        return new AfficheDB().isAfficheExist(this.afficheId);
    }

    @Override
    public String toString() {
        return "Affiche [id=" + id + ", afficheId=" + afficheId + ", sender=" + sender + ", receiver=" + receiver
                + ", logtime=" + logtime + ", receiptState=" + receiptState + ", title=" + title + ", subject="
                + subject + ", attachmentcount=" + attachmentcount + ", state=" + state + ", isRead=" + isRead + "]";
    }
}
