/*
 * Serializes a Feed into the body of an outgoing packet with command 0x7538. getBytes writes the
 * fields through SendByteBulider in a fixed order: transaction id, update time, source,
 * length-prefixed content, source ids, an optional location block, the at-list, the receive range
 * with an optional department list, and the attachments. Each variable part is preceded by its
 * length or count, so the order of the addNode calls is the wire layout.
 */
package com.ixvitro.bossmailQNew.socket.data.feed;

import com.ixvitro.bossmailQNew.activity.feed.item.FeedAtItem;
import com.ixvitro.bossmailQNew.data.entity.Feed;
import com.ixvitro.bossmailQNew.data.entity.FeedAttach;
import com.ixvitro.bossmailQNew.util.StringUtil;
import com.ixvitro.comm.thread.data.TransSendPacket;
import com.ixvitro.comm.thread.data.tool.SendByteBulider;

import java.io.IOException;
import java.util.List;

public class SendNewFeedMessage extends TransSendPacket{

	private Feed feedMsg;

	public SendNewFeedMessage(Feed feed){
		this.feedMsg=feed;
		mCmd=0x7538;
	}
	
	@Override
	public byte[] getBytes() throws IOException {

		SendByteBulider sbb=new SendByteBulider();
		//转换标识
		sbb.addNode(transId);
		//毫秒转为秒
		sbb.addNode(feedMsg.updateTime/1000);
		//信息来源
		sbb.addNode(feedMsg.sourceType);
		//动态内容长度
		sbb.addNode(StringUtil.getWordCount(feedMsg.content));
		//动态内容
		sbb.addNodeS2(feedMsg.content);
		sbb.addNode(feedMsg.sourcePersonId);
		sbb.addNode(feedMsg.sourceFeedId);
		//是否含有位置信息
		if(feedMsg.isLocation()){
			// A flag of 0 means latitude, longitude and address follow, each after its character
			// count; the else branch writes 1 and nothing else.
			sbb.addNode((long)0);//含位置信息
			sbb.addNode(StringUtil.getWordCount(feedMsg.yPosition));//纬度字符数
			sbb.addNodeS2(feedMsg.yPosition);
			sbb.addNode(StringUtil.getWordCount(feedMsg.xPosition));//经度字符数
			sbb.addNodeS2(feedMsg.xPosition);
			sbb.addNode(StringUtil.getWordCount(feedMsg.locationStr));//地址字符数
			sbb.addNodeS2(feedMsg.locationStr);
		}else{
			sbb.addNode((long)1);
		}
		
		//At个数
		List<FeedAtItem> atIds=feedMsg.getAtIds();
		// The count goes first so the receiver knows how many position and person-id pairs follow.
		sbb.addNode(atIds.size());
		for(FeedAtItem item:atIds){
			sbb.addNode(item.position);
			sbb.addNode(item.personId);
		}
		//接收范围类型，为1时附带部门列表
		sbb.addNode((long)feedMsg.recv_type);
		// Only recv_type 1 adds a department count and ids; any other value writes just the type.
		if(feedMsg.recv_type==1){
			List<Long> recvDeptIds=feedMsg.getRecvDeptIds();
			sbb.addNode(recvDeptIds.size());
			for(long id:recvDeptIds){
				sbb.addNode(id);
			}
		}
		List<FeedAttach> attachList=feedMsg.getAttachList();
		//回传附件个数
		sbb.addNode(attachList.size());
		
		// Each attachment takes four nodes in this order, matching the count written above; an
		// empty list sends a count of zero and nothing more.
		for(FeedAttach each:attachList){
			sbb.addNode(each.fileId);
			sbb.addNode(each.picSize);
			sbb.addNode(each.picwidth);
			sbb.addNode(each.picheight);
		}
		
		return sbb.getBytes();
	}

	public Feed getFeed() {
		return feedMsg;
	}

	public void setFeed(Feed msg) {
		this.feedMsg = msg;
	}

	@Override
	public String toString() {
		return "SendNewFeedMessage [feedMsg=" + feedMsg + "]";
	}
	
	
}
