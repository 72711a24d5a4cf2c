/*
 * Reports the outcome of a custom group update request to a Handler. The constructor captures the
 * group together with its new name, member string and orderId. When the response arrives,
 * handleResult passes the bytes and these values to UpdateCustomManager and turns its return code
 * into a handler message. A send failure posts 231, the same message as an unrecognised result,
 * and a null handler drops every notification.
 */
package com.ixvitro.bossmailQNew.activity.customgroup;

import android.os.Handler;
import android.os.Message;

import com.ixvitro.bossmailQNew.data.entity.CustomGroup;
import com.ixvitro.bossmailQNew.manage.custom.UpdateCustomManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;

public class UpdateCustomMessageCallback implements IMessageCallBack {
    
    private Handler handler;
    private CustomGroup customGroup;
    private String name;
    private String member;
    private long orderId;
    public UpdateCustomMessageCallback(Handler handler,CustomGroup customGroup,String name,String member,long orderId){
        this.handler = handler;
        this.customGroup = customGroup;
        this.name = name;
        this.member = member;
        this.orderId = orderId;
    }

    @Override
    public void doSendFailure() {
        if (null != handler) {
            // update failed
            handler.sendEmptyMessage(231);
        }
        
    }

    @Override
    public void doSendSuccess(byte[] date) {
        
    }

    @Override
    public void handleResult(byte[] msgBytes) throws ConvertDataException {
        
        // The manager runs even when handler is null. Result 3 posts 234 with the group's sId in
        // obj, and any result other than 0 or 3 posts 231.
        long ret = new UpdateCustomManager().execute(msgBytes,customGroup,name,member,orderId);
        if (null != handler) {
            if (ret == 0) {
                // update succeeded
                handler.sendEmptyMessage(232);
            } else if (ret == 3) {
                Message msg = new Message();
                msg.obj = customGroup.sId;
                msg.what = 234;
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(231);
            }
        }

    }

}
