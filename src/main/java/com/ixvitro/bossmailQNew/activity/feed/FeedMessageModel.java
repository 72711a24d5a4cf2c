/*
 * Holds the feed message list for the message list screen and links it to FeedMessageDB and
 * FeedMessageManager. initData loads unread messages at once when the unread count is above zero.
 * Otherwise it loads the latest 100 on a background thread and posts 2100 when done. The delete
 * methods send server requests with callbacks; on success these update fmList and post 2102, and
 * every failure path posts 2103. The handler is the only route back to the activity, which reads
 * results through getFmList.
 */
package com.ixvitro.bossmailQNew.activity.feed;

import android.os.Handler;
import android.os.Message;

import com.ixvitro.bossmailQNew.activity.FeedMessageListActivity;
import com.ixvitro.bossmailQNew.data.entity.FeedMessage;
import com.ixvitro.bossmailQNew.data.entity.FeedSetting;
import com.ixvitro.bossmailQNew.feedDatabase.FeedMessageDB;
import com.ixvitro.bossmailQNew.manage.feed.FeedMessageCache;
import com.ixvitro.bossmailQNew.manage.feed.FeedMessageManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 *朋友圈消息 Model 
 */
public class FeedMessageModel {
    
    /**
     * initData and loadAllData replace this with a new list object, so a list obtained from
     * getFmList before a reload no longer reflects the model.
     */
    private List<FeedMessage> fmList = new ArrayList<FeedMessage>(0);    //数据集
    private FeedMessageListActivity activity;                    //消息列表Activity
    private Handler handler;                    //主线程的Handler
    
    private FeedMessageDB fdb;                    //数据库
    
    /**
     * Set only in initData's unread branch; stays false after loadAllData.
     */
    private boolean hasMoreMessage;                    //数据库是否还有更多消息
    
    public FeedMessageModel(FeedMessageListActivity activity, Handler handler)
    {
        this.activity = activity;
        this.handler = handler;
        this.fdb = new FeedMessageDB();
    }
    
    /**
     * 初始化消息列表的数据
     */
    public void initData()
    {
        if (FeedMessageCache.getInstance().getUnreadCount() > 0) 
        {
            //最大消息ID
            long lastId = FeedSetting.getInstance().getLastReadFeedMessageMaxId();
            fmList = fdb.getUnreadFeedMessages(lastId);
            // Compares the count returned for 100 with the number of unread messages. For example,
            // 40 against 7 gives true.
            hasMoreMessage = (fdb.getLatestFeedMessagesCount(100) > fmList.size());
        }
        else
        {
            // No 2100 message is posted in the unread branch; there the data is ready when
            // initData returns.
            loadAllData();
        }
    }
    
    /**
     * 获取List<FeedMessage>
     * @return
     */
    public List<FeedMessage> getFmList()
    {
        return fmList;
    }
    
    /**
     * 删除全部消息列表
     */
    public void deleteAllFeedMessage(long maxId) 
    {
        FeedMessageManager manager = new FeedMessageManager();
        FeedmsgMultiDeleteCallback callback = new FeedmsgMultiDeleteCallback(maxId);
        try
        {
            manager.sendDelAllRequest(callback, maxId);
        }
        catch(IOException e)
        {
            // An IOException is logged and reported to the handler as a failure.
            e.printStackTrace();
            // The request was not sent; the handler gets the same 2103 code as a server-side
            // failure.
            handler.sendEmptyMessage(2103);
        }
    }
    
    /**
     * 删除单条消息
     */
    public void deleteSingleFeedMessage(long id) 
    {
        FeedMessageManager manager = new FeedMessageManager();
        // The request takes a list of ids, so the single id is wrapped in a one-element list.
        List<Long> list = new ArrayList<Long>();
        list.add(id);
        FeedmsgSingleDeleteCallback callback = new FeedmsgSingleDeleteCallback(id);
        try
        {
            manager.sendDelSingleFeedMsgRequest(list, callback);
        }
        catch(IOException e)
        {
            e.printStackTrace();
            handler.sendEmptyMessage(2103);
        }
    }

    
    /**
     * 删除数据库中超出 number条数的 旧朋友圈 消息
     * @param number 保留最新的number个消息 
     */
    public void deleteOldFeedMessage(int number) 
    {
        // Runs on the caller's thread.
        fdb.deleteOldFeedMessage(number);
    }

    /**
     * 从数据库中读取最新的100条消息
     */
    public void loadAllData()
    {
        new Thread(){
            public void run()
            {
                FeedMessageDB fdb = new FeedMessageDB();
                // The list is assigned before 2100 is posted, so the handler sees the new data
                // when it calls getFmList.
                fmList = fdb.getLatestFeedMessages(100);
                sendMessage(2100);
            }
        }.start();
    }
    
    /*************************************************************************************************/
    /******************************************回调函数相关处理*******************************************/
    /*************************************************************************************************/
    /**
     * 单条朋友圈消息删除的消息回调
     */
    private class FeedmsgSingleDeleteCallback implements IMessageCallBack
    {
        private long delId;            //删除该ID消息
        
        public FeedmsgSingleDeleteCallback(long delId)
        {
            this.delId = delId;
        }

        @Override
        public void handleResult(byte[] data) throws ConvertDataException 
        {
            FeedMessageManager manager = new FeedMessageManager();
            List<Long> list = new ArrayList<Long>();
            list.add(delId);
            // A result of 0 is treated as success; anything else posts 2103.
            long result = manager.executeDelMyFeedMsg(data, list);
            
            if (result == 0)
            {
                // Locks the current list object while it is searched and changed.
                synchronized(fmList) {
                    for (FeedMessage message : fmList)
                    {
                        if (message.getEntity().id == delId) 
                        {
                            // The break right after remove stops the for-each loop before its
                            // iterator moves on, which would otherwise throw
                            // ConcurrentModificationException.
                            fmList.remove(message);
                            
                            Message msg = handler.obtainMessage();
                            msg.what = 2102;
                            // arg1 carries the deleted id cast to int, so the handler can tell
                            // which message went.
                            msg.arg1 = (int)delId;//删除id
                            msg.sendToTarget();
                            // If no message in the list has this id, nothing is posted even though
                            // the server reported success.
                            break;
                        }
                    }
                }
            }
            else
            {
                handler.sendEmptyMessage(2103);
            }
        }

        @Override
        public void doSendFailure() 
        {
            // A failed send posts 2103. doSendSuccess does nothing, since the outcome is handled
            // in handleResult.
            handler.sendEmptyMessage(2103);
        }

        @Override
        public void doSendSuccess(byte[] data) 
        {
            
        }
    }
    
    /**
     * 删除所有消息时的消息回调
     */
    private class FeedmsgMultiDeleteCallback implements IMessageCallBack
    {
        private long maxId;        //最大的ID
        
        public FeedmsgMultiDeleteCallback(long maxId)
        {
            super();
            this.maxId = maxId;
        }

        @Override
        public void handleResult(byte[] data) throws ConvertDataException 
        {
            FeedMessageManager manager = new FeedMessageManager();
            // Calls the overload that takes the max id instead of an id list; 0 again means
            // success.
            long result = manager.executeDelMyFeedMsg(data, maxId);
            if (result == 0) 
            {
                fmList.clear();
                // Posted with no arg1, which tells the handler apart from a single delete only by
                // what it finds in the now empty list.
                handler.sendEmptyMessage(2102);
            }
            else
            {
                handler.sendEmptyMessage(2103);
            }
        }

        @Override
        public void doSendFailure() 
        {
            handler.sendEmptyMessage(2103);
        }

        @Override
        public void doSendSuccess(byte[] data) 
        {
        }
    }
    
    private void sendMessage(int what)
    {
        // obtainMessage ties the message to this handler, so sendToTarget delivers it there.
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.sendToTarget();
    }
    
    public boolean isHasMoreMessage()
    {
        // Only meaningful after initData has taken the unread branch; otherwise it returns false.
        return hasMoreMessage;
    }

}
