/*
 * Stores feed comments and praises in the SQLite table "feedcomment" and maps rows to FeedComment
 * objects and back. cursorToItem and itemToContentValues are the two conversions that the reads,
 * inserts and updates all pass through. Synced server items come in through addOrUpdateItems. It
 * sends type-comment items to coverCommentItem, matched by commentid, and every other item to
 * coverPraiseItem, matched by feed and person. Each then chooses between an insert, a full
 * overwrite, or a change to state, time and commentid alone, based on the incoming and stored
 * states.
 */
package com.ixvitro.bossmailQNew.feedDatabase;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bossmailQNew.activity.feed.item.FeedCommentItem;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.FeedComment;

import java.util.ArrayList;
import java.util.List;

public class FeedCommentDB extends FeedAbstractDB<FeedComment>{
	// 默认的数据库字段名
	protected static final String TABLE_NAME = "feedcomment";
	/**
	 * These names must match the columns built in getCreateSQL, since both the queries and
	 * ContentValues refer to them.
	 */
	protected static final String ID = "_id";
	protected static final String COMMENTID = "commentid";
	protected static final String FEEDID = "feedid";
	protected static final String PERSONID = "personid";
	protected static final String TYPE = "type";
	protected static final String ATID = "atid";
	protected static final String CONTENT = "content";
	protected static final String REPLYID = "replyid";
	protected static final String REPLYCOMMENTID = "replycommentid";
	protected static final String UPDATETIME = "updatetime";
	protected static final String STATE = "state";

	/**
	 * Column indexes are cached in static fields, so they are shared by every instance and every
	 * cursor read through cursorToItem.
	 */
	protected static int idPos;
	protected static int commentidPos;
	protected static int feedIdPos;
	protected static int personidPos;
	protected static int typePos;
	protected static int contentPos;
	protected static int atidPos;
	protected static int replyidPos;
	protected static int replycommentidPos;
	protected static int updatetimePos;
	protected static int statePos;

	@Override
	public long addItem(FeedComment vo) {
		ContentValues cv = itemToContentValues(vo);
		// Returns the new row's _id from SQLiteDatabase.insert, or -1 if the insert fails.
		long id = sdb.insert(TABLE_NAME, null, cv);
		return id;
	}

	/**
	 * 将Cursor转换成Comment对象
	 * @param c
	 * @return
	 */
	@Override
	public FeedComment cursorToItem(Cursor c) {
		FeedComment feedComment = new FeedComment();
		// 首次调用时缓存各字段的列索引
		if(statePos==0){
			idPos = c.getColumnIndex(ID);
			commentidPos = c.getColumnIndex(COMMENTID);
			feedIdPos = c.getColumnIndex(FEEDID);
			personidPos = c.getColumnIndex(PERSONID);
			replyidPos = c.getColumnIndex(REPLYID);
			replycommentidPos = c.getColumnIndex(REPLYCOMMENTID);
			typePos = c.getColumnIndex(TYPE);
			contentPos = c.getColumnIndex(CONTENT);
			atidPos = c.getColumnIndex(ATID);
			updatetimePos = c.getColumnIndex(UPDATETIME);
			statePos = c.getColumnIndex(STATE);
		}
		// The cached indexes are reused for every later cursor, so any cursor passed in must list
		// these columns in the same positions as the first one did.
		feedComment.id = c.getLong(idPos);
		feedComment.commentId = c.getLong(commentidPos);
		feedComment.feedId = c.getLong(feedIdPos);
		feedComment.personId = c.getLong(personidPos);
		feedComment.replyId = c.getLong(replyidPos);
		feedComment.replyCommentId = c.getLong(replycommentidPos);
		feedComment.type = c.getShort(typePos);
		feedComment.content = c.getString(contentPos) ;
		feedComment.atId = c.getString(atidPos);
		feedComment.updateTime = c.getLong(updatetimePos);
		feedComment.state = c.getShort(statePos);
		return feedComment;
	}
	/**
	 * 当前类中重使用
	 * @param feedComment
	 * @return
	 */
	@Override
	public ContentValues itemToContentValues(
			FeedComment feedComment) {
		// _id is never put here, so inserts let SQLite assign it and updates through this map
		// leave the existing _id unchanged.
		ContentValues values = new ContentValues();
		values.put(COMMENTID, feedComment.commentId);
		values.put(FEEDID, feedComment.feedId);
		values.put(PERSONID, feedComment.personId);
		values.put(REPLYID, feedComment.replyId);
		values.put(REPLYCOMMENTID, feedComment.replyCommentId);
		values.put(TYPE, feedComment.type);
		values.put(CONTENT, feedComment.content);
		values.put(ATID, feedComment.atId);
		values.put(UPDATETIME, feedComment.updateTime);
		values.put(STATE, feedComment.state);
		return values;
	}

	public List<FeedCommentItem> getFeedTextCommentTextsbyId(long feedId){
		List<FeedCommentItem> cl = new ArrayList<FeedCommentItem>();
		// Picks only type 0 rows whose state is 0 or 2, in ascending commentid order, for the
		// given feed.
		Cursor c = sdb.rawQuery("select * from feedcomment where feedid = " + feedId + " and type = 0 and (state = 0 or state = 2 ) order by commentid", null);
		while(c.moveToNext()){
			FeedCommentItem comment = new FeedCommentItem(cursorToItem(c));
			cl.add(comment);
		}
		c.close();
		return cl;
	}

	public List<FeedComment> getAllFailComment(){
		List<FeedComment> cl = new ArrayList<FeedComment>();
		// Collects rows of every type and feed whose state is 2 or 3.
		Cursor c = sdb.rawQuery("select * from feedcomment where state = 2 or state = 3 order by commentid", null);
		while(c.moveToNext()){
			FeedComment comment = cursorToItem(c);
			cl.add(comment);
		}
		c.close();
		return cl;
	}

	public List<FeedComment> getFeedPraiseCommentsbyId(long feedId){
		List<FeedComment> cl = new ArrayList<FeedComment>();
		// Same filter as the text query but for type 1 rows, and it returns raw entities instead
		// of FeedCommentItem wrappers.
		Cursor c = sdb.rawQuery("select * from feedcomment where feedid = " + feedId + " and type = 1 and (state = 0 or state = 2 ) order by commentid", null);
		while(c.moveToNext()){
			FeedComment comment = cursorToItem(c);
			cl.add(comment);
		}
		c.close();
		return cl;
	}

	public FeedComment findItemById(long id) {
		List<FeedComment> cl = getItemsByField(ID, id + "");
		// Only the first match is returned, and the result is null when nothing matches.
		return (cl.size() > 0 ? cl.get(0) : null);
	}

	public long getMaxTimeByCommentId(long feedId){
		long maxTime = 0;
		// Rows written by the current account's person are left out, so GlobalData.currentAccount
		// must be set before this is called. The result stays 0 when the cursor has no first row.
		Cursor cursor = sdb.rawQuery("select max(updatetime) from feedcomment where feedid= ?  " + "and personid != " + GlobalData.currentAccount.person.personId,new String[]{feedId + ""});
		if(cursor!=null){
			if(cursor.moveToFirst()){
				maxTime = cursor.getLong(0);
			}
		}
		cursor.close();
		return maxTime;
	}

	public FeedComment findItemByCommentId(long commentId) {
		List<FeedComment> cl = getItemsByField(COMMENTID, commentId + "");
		return (cl.size() > 0 ? cl.get(0) : null);
	}

	@Override
	public void removeItem(FeedComment vo) {
		sdb.delete(TABLE_NAME, ID + "=?", new String[] { vo.id + "" });
	}

	public void removeItemByCommentId(long commentId) {
		sdb.delete(TABLE_NAME, COMMENTID + "=?", new String[] { commentId + "" });
	}

	public void addOrUpdateItems(List<FeedComment> cl){
		for(FeedComment comment : cl){
			// Any type other than TYPE_COMMENT is handled as a praise.
			if(comment.type == FeedComment.TYPE_COMMENT){
				coverCommentItem(comment);
			} else {
				coverPraiseItem(comment);
			}
		}
	}

	public void coverCommentItem(FeedComment comment){
		// 更新或插入数据库，按不同状态决定覆盖规则
		FeedComment tmpcomment = isExist(comment.commentId);

		if(tmpcomment == null){
			// 本地无数据，直接插入
			addItem(comment);
		}else{
			// Example: the incoming item is STATE_NOMAL and the stored row is not
			// STATE_DEL_FAILURE, so all columns are overwritten by commentid. If the stored row is
			// STATE_DEL_FAILURE, or the incoming state is anything else, only the state is copied.
			if(comment.state == FeedComment.STATE_NOMAL && tmpcomment.state != FeedComment.STATE_DEL_FAILURE){
				updateItemByCommentId(comment);
			}else{
				setState(comment);
			}
		}
	}

	public void coverPraiseItem(FeedComment comment){
		// A praise is matched on feed and person rather than commentid, so a local row whose
		// commentid differs from the server's still matches.
		FeedComment tmpcomment = isExistPraise(comment.feedId, comment.personId);
		if(tmpcomment == null){
			addItem(comment);
		}else{
			//本地有数据
			if(comment.state == FeedComment.STATE_NOMAL){
				// 详情更新本地的id 和Insertime: the server's commentid and time go onto the local row
				comment.id = tmpcomment.id;
				// setPraiseSuccess updates by comment.id, which is why the local _id is copied
				// into it first.
				setPraiseSuccess(comment);
			}else {
				// For a non-normal incoming state the local row is set to state 1, unless
				// setPraiseStateDelById finds it in STATE_SEND_FAILURE.
				setPraiseStateDelById(tmpcomment.id);
			}
		}

	}

	public FeedComment isExist(long commentId){
		// Only the first matching row is read.
		Cursor c = sdb.rawQuery("select * from feedcomment where commentid = " + commentId, null);
		FeedComment comment = null;
		if(c.moveToNext()){
			comment = cursorToItem(c);
		}
		c.close();
		return comment;
	}

	public FeedComment isExistPraise(long feedId, long personId){
		Cursor c = sdb.rawQuery("select * from feedcomment where feedid = " + feedId + " and type = 1 and personid = " + personId, null);
		FeedComment comment = null;
		if(c.moveToNext()){
			comment = cursorToItem(c);
		}
		c.close();
		return comment;
	}

	public void setState(FeedComment comment){
		// Targets rows by commentid, while setStateById below targets a single row by _id.
		sdb.execSQL("update feedcomment set state = " + comment.state + " where commentid=" + comment.commentId);
	}

	public void setStateDel(long commentId){
		sdb.execSQL("update feedcomment set state = 1 where commentid=" + commentId);
	}

	public void setStateById(FeedComment comment){
		sdb.execSQL("update feedcomment set state = " + comment.state + " where _id=" + comment.id);
	}

	public void setPraiseStateDelById(long id){
		FeedComment tmp = findItemById(id);
		if(tmp == null)return;
		// A row in STATE_SEND_FAILURE keeps its state.
		if(tmp.state == FeedComment.STATE_SEND_FAILURE)return;
		sdb.execSQL("update feedcomment set state = 1 where _id=" + id);
	}


	public void setPraiseSuccess(FeedComment comment){
		// The lookup is by feed and person, but both updates below are applied by comment.id.
		FeedComment tmp = isExistPraise(comment.feedId, comment.personId);
		// A local row in state 3 keeps its state, and only its time and commentid change.
		if(tmp != null && tmp.state == FeedComment.STATE_DEL_FAILURE){
			sdb.execSQL("update feedcomment set updatetime = "+comment.updateTime+", commentid = "+comment.commentId+" where _id="+comment.id);
		}else {
			sdb.execSQL("update feedcomment set state = 0, updatetime = "+comment.updateTime+", commentid = "+comment.commentId+" where _id="+comment.id);
		}
	}

	public void setCommentSuccess(FeedComment comment){
		// Unlike setPraiseSuccess, this sets state 0 with no check of the stored state.
		sdb.execSQL("update feedcomment set state = 0, updatetime = "+comment.updateTime+", commentid = "+comment.commentId+" where _id="+comment.id);
	}

	public void setCommentState(FeedComment comment){
		sdb.execSQL("update feedcomment set state = "+ comment.state +" where commentid="+comment.commentId);
	}

	/**
	 * 按_id更新记录
	 * @param vo
	 */
	@Override
	public void updateItem(FeedComment vo) {
		ContentValues cv = itemToContentValues(vo);
		// Every column except _id is overwritten, including content and atid, from the passed
		// object.
		sdb.update(TABLE_NAME, cv, ID + "=?", new String[] { vo.id + "" });
	}
	public void updateItemByCommentId(FeedComment vo) {
		ContentValues cv = itemToContentValues(vo);
		sdb.update(TABLE_NAME, cv, COMMENTID + "=?", new String[] { vo.commentId + "" });
	}


	@Override
	public void updateItemField(Long id, String fieldName, String fieldValue) {
		ContentValues values=new ContentValues();
		values.put(fieldName, fieldValue);
		// The value is stored as a String, whatever type the column has.
		super.updateItemByField(ID, id.toString(), values);
	}

	/**
	 * 根据人员Id列表删除评论
	 * @param aids
	 */
	public void delItemByPersonIds(List<Long> aids){
		for(Long pid : aids){
			// Each id runs its own delete, one after another.
			delItemByPersonId(pid);
		}
	}

	/**
	 * 根据人员Id删除评论
	 * @param fid
	 */
	public void delItemByPersonId(long fid){
		sdb.delete(TABLE_NAME, " personid = ? ", new String[]{fid+""});
	}

	public void deleteAllItem(){
		// Clears every row of every type; the table itself remains.
		sdb.execSQL("delete from feedcomment");
	}

	static public String getCreateSQL( ){
		// Under SQLite affinity rules, "long" and "short" give NUMERIC columns and "varchar" gives
		// TEXT; _id as integer primary key is the rowid.
		return "create table if not exists feedcomment(_id integer primary key,"+
		"commentid long,"+
		"feedid long,"+
		"personid long,"+
		"type short,"+
		"content varchar,"+
		"atid varchar,"+
		"replyid long,"+
		"replycommentid long,"+
		"updatetime long,"+
		"state short "+");";
	}
	static public String getDestroySQL( ){
		// Drops the table; getCreateSQL's "if not exists" lets it be rebuilt afterwards.
		return "drop table if exists feedcomment;";
	}
	@Override
	protected String getTableName() {
		// Gives the base class the table name that its field-based queries run against.
		return TABLE_NAME;
	}
}
