/*
 * Posts two kinds of status-bar notifications through one shared instance: a new-mail notice under
 * id 10002, and a chat-message notice under tag "network" and id 10000 that is replaced in place
 * on each call with a running count. Between calls it keeps a message counter, the ids of chats
 * seen while content is hidden, the first chat notified and a flag for whether more than one chat
 * is involved; together these decide whether a tap opens that one chat or the main screen. Until
 * clear() is called these counts keep growing across notifications.
 */
package com.ixvitro.bossmailQNew.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.AfficheListActivity;
import com.ixvitro.bossmailQNew.activity.BroadCastMesDetailActivity;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.MainActivity;
import com.ixvitro.bossmailQNew.activity.OAMessageListActivity;
import com.ixvitro.bossmailQNew.activity.ShowMailActivity;
import com.ixvitro.bossmailQNew.activity.SysMsgDetialActivity;
import com.ixvitro.bossmailQNew.activity.conversation.ConversationFactory;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;

import java.util.HashSet;
import java.util.Set;

public class NewMsgNoticer {
    private static NewMsgNoticer instance ;
    /**
     * Filled only while doNotShowContent is on, so its size counts distinct chats for the
     * hidden-content text.
     */
    private Set<Long> baseChatIdSet = new HashSet<Long>();
    /**
     * Messages notified since the last clear().
     */
    private int newMsgCount;
    /**
     * First chat notified since the last clear(); a tap opens it while every message belongs to
     * it.
     */
    private BaseChat noticeBaseChat;
    /**
     * Once set it stays true until clear().
     */
    private boolean isMulti = false;

    /**
     * Creates the single instance lazily on first call.
     */
    public static NewMsgNoticer getInstance(){
        if(instance==null){
            instance = new NewMsgNoticer();
        }
        return instance;
    }

    /***
     * 通知新邮件
     * @param context
     * @param baseChat
     */
    public void notifyNewMail(Context context,BaseChat baseChat){
        NotificationManager manager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Building this intent also resets the chat's unread count in BaseChatCache, at posting
        // time rather than when the notice is tapped.
        Intent resultIntent = getMailActivityIntent(context,baseChat);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(context.getResources().getString(R.string.new_mail));
        builder.setContentText(baseChat.subject);
        builder.setSmallIcon(R.drawable.notice_logo_sm_b);
        // Request code 1 with FLAG_CANCEL_CURRENT replaces any earlier mail PendingIntent, so only
        // the newest mail's extras are delivered.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1,
                resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.getNotification();
        // Plain assignment sets the flags to auto-cancel alone, so the notice disappears when
        // tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // 发送通知
        manager.notify(10002, notification);
    }

    /***
     * 通知新消息
     * @param context
     * @param newMsgChat
     * @param title
     * @param body
     */
    public void notificationNewMess(Context context, BaseChat newMsgChat, String title,
                                    String body){
        NotificationManager manager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        Intent resultIntent;
        String writeln;
        Context nContext = context.getApplicationContext();
        //内容超过16个字符时截取前16个字符
        String content=body;
        Spanned spanned;
        // Bodies over 16 chars are cut: a 20-char body becomes its first 16 chars plus "...", 19
        // chars in all; a null body is concatenated into the HTML as the text "null".
        if(content!=null&&content.length()>16){
            content=content.substring(0, 16)+"...";
            writeln = "<font color=\"#eda918\">" + content + "</font>";
            spanned = Html.fromHtml(writeln);
        }else{
            writeln = "<font color=\"#eda918\">" + content + "</font>";
            spanned = Html.fromHtml(writeln);
        }

        // The later setContentText(spanned) call replaces this text, so the shown line ends up as
        // the coloured body or the counts line.
        if(!SystemSetting.getInstance().doNotShowContent){
            builder.setSmallIcon(R.drawable.notice_logo_sm_b);
            builder.setContentText(title+":"+body);
        }else{
            builder.setSmallIcon(R.drawable.notice_logo_sm_b);
            builder.setContentText(title+nContext.getResources().getString(R.string.notification_messtitle3));
        }
        if(SystemSetting.getInstance().doNotShowContent){
            baseChatIdSet.add(newMsgChat.id);
        }
        //设置是否多新消息未读状态
        newMsgCount ++;
        if(!isMulti){
            // Example: messages from chat 5, 5, then 7 give two taps that open chat 5, then the
            // third sets isMulti and every later tap opens MainActivity until clear().
            if(noticeBaseChat == null || noticeBaseChat.id==newMsgChat.id){
                resultIntent = getChatActivityIntent(nContext,newMsgChat);
                noticeBaseChat = newMsgChat;
            } else{
                isMulti = true;
                resultIntent = getMainActivityIntent(nContext);
            }
        }else{
            isMulti = true;
            resultIntent = getMainActivityIntent(nContext);
        }
        String counts;
        if(!SystemSetting.getInstance().doNotShowContent){
            // Visible-content title, e.g. title "T" after 3 messages gives "T(3" followed by the
            // count suffix and ")".
            counts = title + "(" + newMsgCount+ nContext.getResources().getString(R.string.notification_messtitle)+")";
        }else{
            //不显示内容时只显示会话数和消息数
            writeln = "<font color=\"#eda918\">" + baseChatIdSet.size()+nContext.getResources().getString(R.string.notification_messtitle2)
                    +newMsgCount+nContext.getResources().getString(R.string.notification_messtitle) + "</font>";
            // With content hidden the text shows distinct chats then messages, e.g. 2 and 5 with
            // their suffixes, and the title is fixed to "BQ".
            spanned = Html.fromHtml(writeln);
            counts = "BQ";
        }
        builder.setContentTitle(counts);
        builder.setContentText(spanned);

        // Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent whose target and extras
        // are refreshed on each call.
        PendingIntent contentIntent = PendingIntent.getActivity(nContext, 0,
                resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.getNotification();
        // 闪光时间间隔
        notification.ledARGB = Color.GREEN;
        notification.ledOnMS = 100;  //LED亮的时间
        notification.ledOffMS = 100; //LED暗的时间
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        // 发送通知
        manager.notify("network",10000, notification);
    }

    /***
     * 获取对应BaseChat 界面的Intent
     * @param context
     * @param baseChat
     * @return
     */
    private Intent getChatActivityIntent(Context context, BaseChat baseChat) {
        Intent chatActivtiyIntent;
        // Type 4 opens system-message detail, 3 broadcast detail with a conversation built from
        // the chat, 18 and 17 list screens without the chat, and any other type ChatActivity with
        // the chat.
        switch (baseChat.type){
            case 4:
                chatActivtiyIntent = new Intent(context,SysMsgDetialActivity.class);
                chatActivtiyIntent.putExtra("from_activity", "basechat");
                chatActivtiyIntent.putExtra("basechat", baseChat);
                break;
            case 3:
                chatActivtiyIntent = new Intent(context,BroadCastMesDetailActivity.class);
                chatActivtiyIntent.putExtra("from_activity", "basechat");
                chatActivtiyIntent.putExtra("conversation",
                        ConversationFactory.createConversationByBasechat(baseChat));
                break;
            case 18:
                chatActivtiyIntent = new Intent(context, AfficheListActivity.class);
                break;
            case 17:
                chatActivtiyIntent = new Intent(context, OAMessageListActivity.class);
                break;
            default:
                chatActivtiyIntent = new Intent(context,ChatActivity.class);
                chatActivtiyIntent.putExtra("basechat", baseChat);
                break;
        }

        // Every target gets this extra and SINGLE_TOP, so an instance already on top receives the
        // intent instead of a new one starting.
        chatActivtiyIntent.putExtra("isNeedClearNotifyCount",true);
        chatActivtiyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return chatActivtiyIntent;
    }

    /**    * 获取主界面Intent    */
    private Intent getMainActivityIntent(Context context) {
        Intent mainActivtiyIntent = new Intent(context, MainActivity.class);
        // CLEAR_TOP finishes activities above an existing MainActivity so it returns to the front.
        mainActivtiyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return mainActivtiyIntent;
    }

    private Intent getMailActivityIntent(Context context, BaseChat baseChat) {
        Intent mailActivityIntent = new Intent(context, ShowMailActivity.class);
        mailActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The chat's partner is passed as the folder name and currentPartner as the mail id, with
        // going to the inbox turned off.
        mailActivityIntent.putExtra("mail_folder_name", baseChat.partner);
        mailActivityIntent.putExtra("mail_xmid", baseChat.currentPartner);
        mailActivityIntent.putExtra("mail_goto_inbox", false);
        BaseChatCache.reSetUnreadnum(baseChat.id);
        return mailActivityIntent;
    }

    /**
     * 清除新消息提醒
     */
    public void clear(){
        // Resets all counting state, so the next message again opens its own chat on tap.
        newMsgCount = 0;
        baseChatIdSet.clear();
        noticeBaseChat = null;
        isMulti = false;
    }
}
