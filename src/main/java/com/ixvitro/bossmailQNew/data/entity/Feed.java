/*
 * Feed is a post with attachments, praises, comments and @-mentions. Mentions are stored in atId
 * as "position,personId" pairs joined by ";", and getAtIds and getAtStr convert between that
 * string and feedAtList. Visible departments are a comma list parsed by getRecvDeptIds.
 * getUpdateTime also consults local comment times, and getPraisePersons resolves praises into
 * Person objects through PersonCache.
 */
package com.ixvitro.bossmailQNew.data.entity;

import android.text.SpannableString;

import com.ixvitro.bossmailQNew.activity.chat.FacesConverter;
import com.ixvitro.bossmailQNew.activity.feed.FeedCommentComparator;
import com.ixvitro.bossmailQNew.activity.feed.item.FeedAtItem;
import com.ixvitro.bossmailQNew.activity.feed.item.FeedCommentItem;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.feedDatabase.FeedCommentDB;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

//说说
public class Feed implements Serializable{
	private static final long serialVersionUID = -3611782549515258942L;

	public static final int SOURCE_TYPE_INPUT = 1;//说说来源为单位
	public static final int SOURCE_TYPE_URL = 2;//说说内容来源为新闻链接

	public final static long NOT_EXIST_DB_FEED = -1L;// 在本地数据库中没有存在，刚刚发送成功，要插入数据库

	/**
	 * Stays -1 until the post is stored locally.
	 */
	public long id = NOT_EXIST_DB_FEED;// 本地数据库id
	public long feedId;// 说说id
	public long sourceType = SOURCE_TYPE_INPUT;// 说说类型
	public long sourceFeedId = 0;// 转发的说说id
	public long sourcePersonId = 0;// 转发的说说的发布人id
	public long personId;// 发布人id

	public String content ="";// 说说内容
	public String atId ="";// @对象的id
	public String xPosition ="";// x坐标
	public String yPosition ="";// y坐标
	public String locationStr = "";//地点详情(客户端拼接)
	public long updateTime;// 更新时间
	public long lastCommentTime;//上传说说，有赞或者评论
	public short isDown;// 该说说是否在已经屏蔽
	public short state = 0;// 0正常，1删除

	public short isHadAuth = 0;// 是否知识产权
	public short isForbidden = 0;// 是否禁用评论
	public short recv_type;// 接受对象类型{0: 取决于source_feed_id,  -1无人可见, 2全员朋友可见,
	                      //1指定部门可见,3指定部门不可见,4指定人员可见,5指定人员不可见}
	public String recv_department ="";// 接受对象部门列表{逗号隔开id}

	public List<FeedAttach> feedAttachs = new ArrayList<FeedAttach>();// 附件
	public List<FeedComment> feedPraiseComments= new ArrayList<FeedComment>();// 赞
	public List<FeedCommentItem> feedCommonComments = new ArrayList<FeedCommentItem>();// 评论
	public List<FeedAtItem> feedAtList = new ArrayList<FeedAtItem>();// @的人
	
	/**
	 * Replaces feedAtList each call; "3,1001;7,1002" yields two items, sorted by FeedAtItem's
	 * natural order. A malformed entry throws NumberFormatException or
	 * ArrayIndexOutOfBoundsException.
	 */
	public List<FeedAtItem> getAtIds(){
		feedAtList = new ArrayList<FeedAtItem>();
		if(atId != null && !atId.equals("")){
			String[] atIds = atId.split(";");
			for(String eachAt : atIds){
				String[] atInfoTwoItem = eachAt.split(",");
				FeedAtItem feedAtItem = new FeedAtItem(Integer.parseInt(atInfoTwoItem[0]),
						Long.parseLong(atInfoTwoItem[1]), true);
				feedAtList.add(feedAtItem);
			}
			
		}
		Collections.sort(feedAtList);
		return feedAtList;
	}
	
	//取本地评论的最大时间与说说更新时间中的较大值
	public long getUpdateTime(){
		// A feedId of 0 skips the database and returns updateTime as is.
		if(feedId == 0){
			return updateTime;
		}
		FeedCommentDB feedCommentDB = new FeedCommentDB();
		long feedMaxUpdateTime = 0 ;
		// If the query throws, the maximum stays 0, so updateTime wins; the transaction is ended
		// in finally either way.
		feedCommentDB.beginTransaction();
		try{
			feedMaxUpdateTime = feedCommentDB.getMaxTimeByCommentId(feedId);
			feedCommentDB.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			feedCommentDB.endTransaction();
		}
		
		return Math.max(feedMaxUpdateTime, updateTime);
	}
	
	/**
	 * The given list is stored and then sorted in place, so the caller's list is reordered too.
	 */
	public void setAtIdList(List<FeedAtItem> atIds){
		feedAtList = atIds;
		Collections.sort(feedAtList);
	}
	
	/**
	 * Rebuilds and overwrites atId from feedAtList: items (3,1001) and (7,1002) give
	 * "3,1001;7,1002;", and the trailing ";" is cut.
	 */
	public String getAtStr(){
		atId = "";
		for(FeedAtItem eachAt : feedAtList){
			atId += eachAt.position;
			atId += ",";
			atId += eachAt.personId;
			atId += ";";
		}
		
		if(atId.length() > 0){
			atId = atId.substring(0, atId.length() -1);
		}
	
		return atId;
	}

	/**
	 * A null content gives an empty SpannableString; source is passed unchanged to FacesConverter.
	 */
	public SpannableString getContent(int source){
		if(content!=null){
			return FacesConverter.getInstance().getFacesSpannableString(content, GlobalData.globalContext, source);
		}
		return new SpannableString("");
	}

	/**
	 * Empty segments are skipped, so "5,,8," gives [5, 8]; a non-numeric id throws
	 * NumberFormatException.
	 */
	public List<Long> getRecvDeptIds(){
		List<Long> recv_department_list = new ArrayList<Long>();
		if(recv_department != null && !recv_department.equals("")){
			for(String id : recv_department.split(",")){
				if(id != null && !id.equals(""))
					recv_department_list.add(Long.parseLong(id));
			}
		}
		return recv_department_list;
	}
	
	public boolean isLocation(){
		return xPosition.length()>0 && yPosition.length()>0;
	}
	
	public List<FeedAttach> getAttachList(){
		return feedAttachs;
	}
	
	public void setAttachList(List<FeedAttach> attachList){
		feedAttachs = attachList;
	}
	
	public List<FeedComment> getPraiseComments(){
		return feedPraiseComments;
	}
	
	public void setPraiseComments(List<FeedComment> praiseList){
		feedPraiseComments = praiseList;
	}
	
	public List<FeedCommentItem> getCommonComments(){
		return feedCommonComments;
	}
	
	public void setCommonComments(List<FeedCommentItem> commentList){
		feedCommonComments = commentList;
	}
	
	public boolean isForward(){
		return sourceFeedId != 0;
	}
	
	public boolean isNormal(){
		return state == 0;
	}
	
	/**
	 * feedPraiseComments is sorted in place by FeedCommentComparator. With n of 100 or fewer
	 * praises, the first n-1 are added and then the last, giving n persons. With 150, indices 0 to
	 * 98 are added, then index 149 twice, giving 101 entries. No praises yield an empty list.
	 */
	public List<Person> getPraisePersons() {
		
		int praiseCount = feedPraiseComments.size();
		
		Collections.sort(feedPraiseComments, FeedCommentComparator.getInstance());
		boolean isMore = false;
		if(praiseCount > 100){
			praiseCount = 100;
			isMore = true;
		}
		List<Person> praisePersonList = new ArrayList<Person>(praiseCount);
		for(int i = 0 ; i < praiseCount - 1 ; i ++){
			praisePersonList.add(PersonCache.getPersonNotNullById(feedPraiseComments.get(i).personId));
		}
		if(isMore){
			praisePersonList.add(PersonCache.getPersonNotNullById(feedPraiseComments.get(feedPraiseComments.size() - 1).personId));
			praisePersonList.add(PersonCache.getPersonNotNullById(feedPraiseComments.get(feedPraiseComments.size() - 1).personId));//... 总共要加两个人点赞
		}else if(praiseCount > 0){
			praisePersonList.add(PersonCache.getPersonNotNullById(feedPraiseComments.get(feedPraiseComments.size() - 1).personId));
		}
		return praisePersonList;
	}

	@Override
	public String toString() {
		return "Feed [id=" + id + ", feedId=" + feedId + ", sourceType="
				+ sourceType + ", sourceFeedId=" + sourceFeedId
				+ ", sourcePersonId=" + sourcePersonId + ", personId="
				+ personId + ", content=" + content + ", atId=" + atId
				+ ", xPosition=" + xPosition + ", yPosition=" + yPosition
				+ ", locationStr=" + locationStr + ", updateTime=" + updateTime
				+ ", lastCommentTime=" + lastCommentTime + ", isDown=" + isDown
				+ ", state=" + state + ", isHadAuth=" + isHadAuth
				+ ", isForbidden=" + isForbidden + ", recv_type=" + recv_type
				+ ", recv_department=" + recv_department + ", feedAttachs="
				+ feedAttachs + ", feedPraiseComments=" + feedPraiseComments
				+ ", feedCommonComments=" + feedCommonComments + ", feedAtList="
				+ feedAtList + "]";
	}

}
