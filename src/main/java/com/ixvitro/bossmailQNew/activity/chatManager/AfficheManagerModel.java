/*
 * Specialises the chat-manager model for announcements. It sets the screen texts, searches
 * announcement rows by keyword, and deletes selected announcements together with their content and
 * attachment rows. Besides the base listener, it subscribes to the announcement notifier, so
 * registINotice and removeINotice must be called in pairs. That notifier's add and remove
 * callbacks become handler messages, either one per item or a single whole-list refresh.
 */
package com.ixvitro.bossmailQNew.activity.chatManager;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.affiche.AfficheNotify;
import com.ixvitro.bossmailQNew.data.entity.Affiche;
import com.ixvitro.bossmailQNew.data.entity.AfficheAttach;
import com.ixvitro.bossmailQNew.database.AfficheAttachDB;
import com.ixvitro.bossmailQNew.database.AfficheContentDB;
import com.ixvitro.bossmailQNew.database.AfficheDB;
import com.ixvitro.bossmailQNew.database.BaseChatDB;
import com.ixvitro.bossmailQNew.util.StringUtil;

import java.util.List;

public class AfficheManagerModel extends ChatManagerModel implements AfficheNotify.IAfficheNotify {

    public AfficheManagerModel(Handler handler, int type) {
        super(handler, type);
    }

    /**
     * 注册通知公告需要的监听
     */
    public void registINotice() {
        super.registINotice();
        // Registered after the base listener, so this model receives both chat-manager and
        // announcement callbacks; removeINotice undoes both.
        AfficheNotify.getInstance().addIAfficheNotify(this);
    }

    /**
     * 移除通知公告需要的监听
     */
    public void removeINotice() {
        super.removeINotice();
        AfficheNotify.getInstance().removeIAfficheNotify(this);
    }

    /**
     * Announcements use a fixed title, empty text and icon, whatever type was given to the
     * constructor.
     */
    public void setTitleAndEmpty(TextView title, ImageView emptyIcon, TextView emptyCnt) {
        title.setText(R.string.affiche_chat_msg_manager);
        emptyCnt.setText(R.string.no_affiche_chat);
        emptyIcon.setBackgroundResource(R.drawable.no_affiche_icon);
    }

    @Override
    /**
     * 通知公告搜索数据
     */
    public void search(String key) {
        // Clearing first and setting isSearch makes getDataList return searchList; if the query
        // throws, searchList keeps this cleared list and the search shows nothing.
        searchList.clear();
        isSearch = true;

        AfficheDB afficheDB = new AfficheDB();
        key = StringUtil.insertEscapeChar(key);
        afficheDB.beginTransaction();
        try {
            searchList = afficheDB.getAllAfficheByTypeAndKey(key);
            afficheDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            afficheDB.endTransaction();
        }
    }

    /**
     * 删除选中的通知消息
     */
    public void deleteBaseChatList(List<Long> idList) {

        for (Long item : idList) {
            removeItems(item);
        }

        BaseChatDB baseChatDB = new BaseChatDB();
        AfficheDB afficheDB = new AfficheDB();
        AfficheContentDB afficheContentDB = new AfficheContentDB();
        AfficheAttachDB afficheAttachDB = new AfficheAttachDB();
        // Only afficheDB begins and ends the transaction around all three deletes; an exception is
        // logged, setTransactionSuccessful is skipped, and finally still ends the transaction.
        afficheDB.beginTransaction();
        try {
            afficheDB.deleteByAfficheIds(idList);
            afficheContentDB.deleteByAfficheIds(idList);
            afficheAttachDB.deleteByAfficheIds(idList);
            afficheDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            afficheDB.endTransaction();
        }
        // 更新最近联系人的信息
        udpateRecentBaseChat((short) type, baseChatDB);
    }

    public void notifyAddAndDelAffiches(List<Affiche> lAffiches, List<Long> lRemoves) {
        // Example: one added and one removed announcement give 1 + 1 = 2, so a single code-5
        // message is sent; one add alone or one removal alone goes through the loops below as one
        // message.
        if (lAffiches.size()+lRemoves.size() > 1) {
            // 刷新整个列表
            handler.sendEmptyMessage(5);
        } else {
            for (Affiche affiche : lAffiches) {
                Message msg = handler.obtainMessage();
                msg.obj = affiche;
                // Code 1700 carries an added Affiche in msg.obj; code 1701 below carries a removed
                // announcement id as a boxed long.
                msg.what = 1700;
                msg.sendToTarget();
            }

            for (long affId : lRemoves) {
                Message msg = handler.obtainMessage();
                msg.obj = affId;
                msg.what = 1701;
                msg.sendToTarget();
            }
        }
    }
    public void notifyAttachDown(AfficheAttach attach) {
    }

}
