/*
 * Callback for a join-group reply that is sent to the server. A send failure reports result code 5
 * with the stored type and state through GroupCheckInfoManager. When a response arrives, a new
 * manager parses it with the request id and state, and the parsed result is reported the same way.
 */
package com.ixvitro.bossmailQNew.activity.checkinfo;

import com.ixvitro.bossmailQNew.manage.group.GroupCheckInfoManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;

public class GroupJoinReplyCallback implements IMessageCallBack{

    private long id;
    private int state;
    private int type;
    
    public GroupJoinReplyCallback(long id,int type,int state){
        this.id = id;
        this.type = type;
        this.state = state;
    }
    
    @Override
    public void doSendFailure() {
        GroupCheckInfoManager.notifyJoinReplyResult(5,type, state);
    }

    /**
     * Nothing happens here, because the reply's outcome is only reported from handleResult or
     * doSendFailure.
     */
    @Override
    public void doSendSuccess(byte[] recvData) {
        
    }
    
    @Override
    public void handleResult(byte[] recvData) throws ConvertDataException {
        GroupCheckInfoManager checkManager = new GroupCheckInfoManager();
        int result = checkManager.executeJoinGroupReply(recvData,id, state);
        GroupCheckInfoManager.notifyJoinReplyResult(result,type, state);
    }
}
