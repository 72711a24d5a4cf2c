/*
 * Holds one feed comment or like, with its @-mentions kept in two forms: a list of FeedAtItem and
 * the serialized atId string. getAtIds rebuilds the list from atId, and getAtStr rebuilds atId
 * from the list, so each call overwrites the other form. Callers must use the one that matches the
 * side they last changed. getContent renders the text with face images for display.
 */
package com.ixvitro.bossmailQNew.data.entity;

import android.text.SpannableString;

import com.ixvitro.bossmailQNew.activity.chat.FacesConverter;
import com.ixvitro.bossmailQNew.activity.feed.item.FeedAtItem;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 语圈评论class
 */
public class FeedComment implements Serializable {

    /**
     * Serial Version UID
     */
    private static final long serialVersionUID = 3498659522004620654L;

    // 普通状态
    public static final short STATE_NOMAL = 0;

    // 删除状态
    public static final short STATE_DEL = 1;

    // 发送失败
    public static final short STATE_SEND_FAILURE = 2;

    // 删除失败
    public static final short STATE_DEL_FAILURE = 3;


    public static final short TYPE_PRAISE = 1;
    public static final short TYPE_COMMENT = 0;


    public long id = 0;// 本地评论id

    public long commentId = 0;// 服务器评论id

    public long feedId = 0;// 说说id

    public long personId = 0;// 用户id，和服务器通信时用此字段，描述说说里面@和被@的人，同时也是评论发起人的id

    public short type = TYPE_COMMENT;// 评论类型,对应服务器传来的type，1为赞，0为评论

    public String content = "";// 评论内容(文字)

    /**
     * The format written by getAtStr is "position,personId" entries joined by ";". For example,
     * positions 1 and 4 mentioning persons 2 and 9 give "1,2;4,9".
     */
    public String atId = ""; // @id 1,2;4,和@发起者的关系。

    // 对操作产生的id
    public long replyId = 0;// 回复时，传回来的id

    public long updateTime = 0;// 本地操作时间或者服务器发生时间

    public short state = STATE_NOMAL;// 该回复的状态，发送时，发送失败，点赞失败，删除失败等

    // 以下几个字段为回复评论时，有用
    public long replyCommentId = 0;//回复评论id，即是在哪条评论里面添加的回复，如果是这条评论是点赞，则该字段为0

    // 评论的@列表
    public List<FeedAtItem> feedAtList = new ArrayList<FeedAtItem>();

    /**
     * 获取说说里面接的发起者和被@者的关系
     *
     * @return
     */
    public List<FeedAtItem> getAtIds() {
        // Always replaces feedAtList, so a list set through setAtIdList is discarded. A null or
        // empty atId gives an empty list. An entry without a comma, or with a non-numeric part,
        // throws from the split index or the number parsing.
        feedAtList = new ArrayList<FeedAtItem>();
        if (atId != null && !atId.equals("")) {
            String[] second = atId.split(";");
            for (String str : second) {
                String[] ite1 = str.split(",");
                // The first part is parsed as the int position and the second as the long
                // personId; every parsed item gets true as its third argument.
                FeedAtItem item = new FeedAtItem(Integer.parseInt(ite1[0]), Long.parseLong(ite1[1]), true);
                feedAtList.add(item);
            }
        }
        return feedAtList;
    }


    /**
     * Null content gives an empty spannable; textSize is passed to FacesConverter to size the face
     * images.
     */
    public SpannableString getContent(int textSize) {
        SpannableString spannableString;
        if (content != null) {
            spannableString = FacesConverter.getInstance()
                    .getFacesSpannableString(content, GlobalData.globalContext, textSize);
        } else {
            spannableString = new SpannableString("");
        }
        return spannableString;
    }

    public boolean isNormal() {
        return state == STATE_NOMAL;
    }

    public void setAtIdList(List<FeedAtItem> atList) {
        feedAtList = atList;
    }

    /**
     * Each entry adds "position,personId;" and the trailing ";" is then cut. For example, items
     * (1,2) and (4,9) give "1,2;4,"9" and finally "1,2;4,9"; an empty list gives "".
     */
    public String getAtStr() {
        atId = "";
        for (FeedAtItem ite : feedAtList) {
            atId += ite.position;
            atId += ",";
            atId += ite.personId;
            atId += ";";
        }
        if (atId.length() > 0) {
            atId = atId.substring(0, atId.length() - 1);
        }
        return atId;
    }

    /**
     * The author's name is looked up by personId in PersonCache.
     */
    public String getPersonStr() {
        Person mPerson = PersonCache.getPersonNotNullById(personId);
        return mPerson.name;
    }


    @Override
    public String toString() {
        return "FeedComment [id=" + id + ", commentId=" + commentId + ", feedId=" + feedId + ", personId=" + personId
                + ", type=" + type + ", content=" + content + ", atId=" + atId + ", replyId=" + replyId + ", updateTime="
                + updateTime + ", state=" + state + ", replyCommentId=" + replyCommentId + ", feedAtList="
                + feedAtList + "]";
    }
}
