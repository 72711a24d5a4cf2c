/*
 * Parses the reply to a search-and-join request and turns its state into a result for the UI.
 * setSubData reads the transaction id, request id, sid, a short state and the update time.
 * isSuccess and getFailureTip look only at state, so they give meaningful answers only after
 * parsing.
 */
package com.ixvitro.bossmailQNew.socket.data.group;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.comm.thread.data.AbsRecvMessage;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

/**
 * 加群-搜索加入
 */
public class SMessageGroupTransAck2 extends AbsRecvMessage{
	
	public long transId; // 1
	public long reqId; //2
	public long sid; //3
	public short state; //4 见JOIN_STATE_*
	public long updateTime; // 5 ms
	
	//加群成功
	public static final int JOIN_STATE_SUCCESS = 0;
	//加群需要验证
	public static final int JOIN_STATE_NEED_CHECK = 6;
	//群不允许查询
	public static final int JOIN_STATE_NO_AUTH = 1;
	//系统异常
	public static final int JOIN_STATE_FAILURE = 2;
	//群不存在
	public static final int JOIN_STATE_NO_EXIST = 3;
	//群已满
	public static final int JOIN_STATE_IS_FULL = 4;
	//拒绝加入(群主拒绝)
	public static final int JOIN_STATE_REJECT_JOIN = 5;
	//你已经在群里
	public static final int JOIN_STATE_HAD_EXIST = 7;

	
	/**
	 * Maps state to a string resource. NO_AUTH, FAILURE and REJECT_JOIN share the join-failure
	 * text. SUCCESS, NEED_CHECK and unknown codes leave id at 0 and return an empty string; for
	 * example state 4 gives the group-full text and state 6 gives "".
	 */
	public String getFailureTip(){
		int id=0;
		switch(state){
		case JOIN_STATE_NO_AUTH:
		case JOIN_STATE_FAILURE:
			id=R.string.join_failure;
			break;
		case JOIN_STATE_NO_EXIST:
			id=R.string.the_group_has_dissolved;
			break;
		case JOIN_STATE_IS_FULL:
			id=R.string.sizeof_groupmember_is_over;
			break;
		case JOIN_STATE_REJECT_JOIN:
			id=R.string.join_failure;
			break;
		case JOIN_STATE_HAD_EXIST:
			id=R.string.you_have_been_in_group;
			break;
		}
		if(id>0){
			// Needs GlobalData.globalContext to be set before this runs.
			return GlobalData.globalContext.getString(id);
		}else{
			return "";
		}
	}
	
	/**
	 * State 6 counts as success along with 0; every other code, including unknown ones, is a
	 * failure.
	 */
	public boolean isSuccess(){
		return state==JOIN_STATE_NEED_CHECK||
				state==JOIN_STATE_SUCCESS;
	}
	
	@Override
	protected void setSubData(DataParser parser) throws ConvertDataException {
		transId=parser.parseLong();
		reqId=parser.parseLong();
		sid=parser.parseLong();
		state=parser.parseShort();
		updateTime=parser.parseLong();
	}

	@Override
	public String toString() {
		return "SMessageGroupTransAck2 [transId=" + transId + ", reqId="
				+ reqId + ", sid=" + sid + ", state=" + state + ", updateTime="
				+ updateTime + "]";
	}
}
