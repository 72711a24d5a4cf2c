/*
 * Declares the callback contract through which new chat events reach a listener. It has nine
 * methods, and each takes the BaseChat the event belongs to. Most also carry the new item: single
 * chats, a system chat, an affiche, a broadcast, an OA message or a voip update. Several add
 * boolean flags whose meaning the caller sets. For example, isdispose on noticeSingleChat is true
 * when the call comes from onDispose.
 */
package com.ixvitro.bossmailQNew.activity.iupdate;

import com.ixvitro.bossmailQNew.data.entity.Affiche;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.BroadCast;
import com.ixvitro.bossmailQNew.data.entity.OAMessage;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.data.entity.SystemChat;

import java.util.List;

/**
 * One noticeSingleChat call may deliver several SingleChat messages for the same BaseChat, so
 * implementers must handle a list rather than a single item.
 */
public interface IMsgNotice {

    /**
     * 提示最新单聊消息(包括撤回消息)
     *
     * @param operChat
     *            操作的聊天对象
     * @param singleChatList
     *            对应的单聊消息
     * @param isdispose
     *            是否离线，true为在onDispose方法调用时才进行的调用
     */
    void noticeSingleChat(BaseChat operChat, List<SingleChat> singleChatList, boolean isdispose, boolean isPlayVoice);

    /**聊天发送情况更新 */
    void noticeMsgSendState(BaseChat basechat, SingleChat singleChat, boolean isflush);

    /** 提示最新系统消息 */
    void noticeSysChat(BaseChat operChat, SystemChat systemchat, boolean showNotice);

    /** 提示最新公告消息 */
    void noticeAffiche(BaseChat operChat, Affiche affiche,boolean is_asy,boolean _onDispose);

    /** 提示最新广播消息 */
    void noticeBroadcast(BaseChat operChat, BroadCast castChat,boolean is_asy,boolean _onDispose);

    /** 群解散或自己被踢的通知 */
    void noticeSelfQuitBaseChat(BaseChat basechat, boolean showNotice);

    /** 更新OA回复 */
    void noticeOAMsg(BaseChat operChat, OAMessage oammsg, boolean isdispose);

    /** 更新审批 */
    void noticeCheckChat(BaseChat operChat);

    /**音视频信息更新 */
    void noticeVoipChatUpdate(BaseChat basechat, SingleChat singlechat);

}
