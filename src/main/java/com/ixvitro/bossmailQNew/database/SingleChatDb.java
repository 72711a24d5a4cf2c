package com.ixvitro.bossmailQNew.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.ReadStateItemData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.model.singlepicmsg.SinglePicMsg;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.util.ArrayList;
import java.util.List;

public class SingleChatDb extends AbstractDb
{
	protected static String ID = "_id";

	protected static String BASECHAT_ID = "basechatid";

	protected static String CHAT_TYPE = "chattype";

	protected static String CONTENT = "content";

	protected static String REV_SID = "rev_sid";

	protected static String SEND_SID = "send_sid";

	protected static String LOGTIME = "logTime";

	protected static String SENDER = "sender";

	protected static String ATSTRING = "atstring";

	protected static String STATE = "state";

	protected static String STYLE = "style";
	
	protected static String IS_TIP_MSG = "is_tip_msg";

	protected static String TABLE_NAME = "singlechat";

	protected static String TYPE = "type";

	public SingleChatDb()
	{
		super();
	}

	public SingleChat findSingleChatById(long id)
	{
		SingleChat sc = null;
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "
				+ ID + "=?",
				new String[] { id + "" });
		if (cursor != null && cursor.moveToFirst())
		{
			sc = convertCursorToSingleChat(cursor);
		}
		cursor.close();
		return sc;
	}

	/**
	 * 根据聊天id查找聊天。如果是文件聊天，会带上相关文件数据
	 */
	public SingleChat findSingleChatDataById(long id)
	{
		SingleChat sc = null;
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "
				+ ID + "=?",
				new String[] { id + "" });
		FileTranslationDB ftDb = new FileTranslationDB();
		CallRecordDB crDb = new CallRecordDB();
		if (cursor != null && cursor.moveToFirst())
		{
			sc = convertCursorToSingleChat(cursor);
			sc = convertCursorToSingleChat(cursor);
			sc.fileTrans = ftDb.findFileTranslationByChatId(sc.id);
			sc.callRecord = crDb.getCallRecordByChatId(sc.id);
		}
		cursor.close();
		return sc;
	}

	public int getSingleChatTimeCount(long logTime)
	{
		int count = 0;

		// Groups by whole second. logTime is an integer column, so the SQL division truncates.
		// Example: 12999 / 1000 = 12, the same second as 12000.
		long time = logTime / 1000;
		Cursor cursor = db.rawQuery("select count(" + LOGTIME + ") from "
				+ TABLE_NAME + " where " + LOGTIME + "/1000=" + time, null);
		if (cursor != null && cursor.moveToFirst())
		{
			count = cursor.getInt(0);
		}
		cursor.close();

		ZzyUtil.printMessage("getSingleChatTimeCount:" + count);
		return count;
	}

	/**
	 * start is used as the LIMIT, so it is the number of newest chat type 6 or 10 rows returned.
	 */
	public List<SingleChat> getVoipRecentSinglechats(long start)
	{
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "
				+ CHAT_TYPE + "=?  or " + CHAT_TYPE + "=? " + " order by "
				+ LOGTIME + " desc," + ID + " desc limit ?",
				new String[] { "6", "10", start + "" });
		List<SingleChat> list = new ArrayList<SingleChat>();
		while (cursor.moveToNext())
		{
			SingleChat sc = convertCursorToSingleChat(cursor);

			list.add(sc);
		}
		cursor.close();
		return list;
	}

	public void deleteAllVoipSinglechat()
	{
		db.execSQL("delete from " + TABLE_NAME + " where " + CHAT_TYPE + "=6 or "
				+ CHAT_TYPE + "=10");
	}
	/**
	 * (discription 删除该基本聊天下的所有视频通话)
	 */
	public void deleteAllVoipSinglechat(long baseChatId)
	{
		db.execSQL("delete from " + TABLE_NAME +" where " + BASECHAT_ID
				+ " = " + baseChatId + " and (" + CHAT_TYPE + "=6 or "
				+ CHAT_TYPE + "=10 )");
	}
	public SingleChat findSingleChatByRecvSid(long recv_sid)
	{
		SingleChat sc = null;
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "
				+ REV_SID + "=?",
				new String[] { recv_sid + "" });
		if (cursor != null && cursor.moveToFirst())
		{
			sc = convertCursorToSingleChat(cursor);
		}
		cursor.close();
		return sc;
	}

	public SingleChat findSingleChatBySendSid(long send_sid)
	{
		SingleChat sc = null;
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "
				+ SEND_SID + "=?", new String[] { send_sid + "" });
		if (cursor != null && cursor.moveToFirst())
		{
			sc = convertCursorToSingleChat(cursor);
		}
		cursor.close();
		return sc;
	}

	/**
	 * Reads one page of a conversation without chat types 6 and 10. It queries newest first, with
	 * startPos and limit as offset and count, then walks the cursor backwards. Example: startPos
	 * 0, limit 20 returns the 20 newest rows, oldest first. An empty result gives an empty list,
	 * because isBeforeFirst is true on an empty cursor.
	 */
	public List<SingleChat> loadSingleChatByBasechat(long basechatid,
			int startPos, int limit)
	{
		FileTranslationDB ftDb = new FileTranslationDB();
		SinglePicMessageDB spmDb = new SinglePicMessageDB();
		CallRecordDB crDb = new CallRecordDB();
		PositionInfoDB pd = new PositionInfoDB();
		List<SingleChat> list = new ArrayList<SingleChat>();
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "
									+ BASECHAT_ID + "=? and " + CHAT_TYPE
									+ "!=6 and "
									+ CHAT_TYPE + "!=10"
									+ " order by " + LOGTIME + " desc,"
									+ ID + " desc limit " + startPos + ","
									+ limit, new String[] { basechatid + "" });

		// 按倒序查询后从末尾往前遍历，得到按时间正序的列表
		cursor.moveToLast();
		while (!cursor.isBeforeFirst())
		{
			SingleChat sc = convertCursorToSingleChat(cursor);
			list.add(sc);

			// The cursor moves before the lookups below. sc already holds this row, and the
			// lookups use their own queries.
			cursor.moveToPrevious();

			sc.fileTrans = ftDb.findFileTranslationByChatId(sc.id);
			// A row with no file data and a chat type outside 0, 6, 8, 9 and 10 is rewritten to
			// type 0 and saved. The object already added to the list changes too.
			if (sc.fileTrans == null && sc.chatType != 6
				  && sc.chatType != 10 
				  && sc.chatType != 0
			      && sc.chatType != 9 
			      && sc.chatType != 8)
			{
				sc.chatType = 0;
				updateSingleChatById(sc);
			}
			if(sc.chatType == 9){
				
				sc.spm = new SinglePicMsg(spmDb.findSinglePicMessageByChatId(sc.id));
			}else if(sc.chatType == 6){
				sc.callRecord = crDb.getCallRecordByChatId(sc.id);
			}
			else if (sc.chatType == 10)
			{
				sc.callRecord = crDb.getCallRecordByChatId(sc.id);
			}
			else if(sc.chatType == 8)
			{
				sc.positionInfo = pd.findFileTranslationByChatId(sc.id);
			}
		}

		cursor.close();
		return list;
	}

	/**
	 * Same walk and type repair as loadSingleChatByBasechat, but it returns every row at or after
	 * time, oldest first.
	 */
	public List<SingleChat> loadSingleChatAfterTime(long basechatid, long time)
	{
		FileTranslationDB ftDb = new FileTranslationDB();
		SinglePicMessageDB spmDb = new SinglePicMessageDB();
		CallRecordDB crDb = new CallRecordDB();
		PositionInfoDB pd = new PositionInfoDB();
		List<SingleChat> list = new ArrayList<SingleChat>();

		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "
									+ BASECHAT_ID + "=? and " + CHAT_TYPE
									+ "!=6 and "
									+ CHAT_TYPE + "!=10"
									+ " and " + LOGTIME
									+ ">=? order by " + LOGTIME
									+ " desc," + ID + " desc", new String[] { basechatid + "", time + "" });

		// 按倒序查询后从末尾往前遍历，得到按时间正序的列表
		cursor.moveToLast();
		while (!cursor.isBeforeFirst())
		{
			SingleChat sc = convertCursorToSingleChat(cursor);
			list.add(sc);

			cursor.moveToPrevious();

			sc.fileTrans = ftDb.findFileTranslationByChatId(sc.id);
			if (sc.fileTrans == null && sc.chatType != 6
				  && sc.chatType != 10 
				  && sc.chatType != 0
			      && sc.chatType != 9 
			      && sc.chatType != 8)
			{
				sc.chatType = 0;
				updateSingleChatById(sc);
			}
			if(sc.chatType == 9){
				
				sc.spm = new SinglePicMsg(spmDb.findSinglePicMessageByChatId(sc.id));
			}else if(sc.chatType == 6){
				sc.callRecord = crDb.getCallRecordByChatId(sc.id);
			}
			else if (sc.chatType == 10)
			{
				sc.callRecord = crDb.getCallRecordByChatId(sc.id);
			}
			else if(sc.chatType == 8)
			{
				sc.positionInfo = pd.findFileTranslationByChatId(sc.id);
			}
		}

		cursor.close();
		return list;
	}
	
	/**
	 * Only chat type 1 rows are selected, so the check below depends only on whether file data
	 * exists. Rows without file data are saved as type 0 and left out. The rest get curPage 0, 1,
	 * 2… from the oldest.
	 */
	public List<SingleChat> loadSinglePicChatByBasechat(long basechatid)
	{
		FileTranslationDB ftDb = new FileTranslationDB();
		List<SingleChat> list = new ArrayList<SingleChat>();
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "
				+ BASECHAT_ID + "=?  and " + CHAT_TYPE+"=?" + " order by "
				+ LOGTIME+" desc," + ID + " desc", 
				new String[] { basechatid + "" , "1"});
		int pageNum = 0;
		cursor.moveToLast();
		while(!cursor.isBeforeFirst()){
			SingleChat sc = convertCursorToSingleChat(cursor);
			sc.fileTrans = ftDb.findFileTranslationByChatId(sc.id);
			if (sc.fileTrans == null && sc.chatType != 6
					  && sc.chatType != 10 && sc.chatType != 0)
				{
					sc.chatType = 0;
					updateSingleChatById(sc);
				}else{
					sc.curPage = pageNum;
					pageNum ++;
					list.add(sc);
				}
			cursor.moveToPrevious();
		}
		
		cursor.close();
		return list;
	}

	/**
	 * Sorted by logTime ascending, so the limit keeps the oldest rowNum rows before time, not the
	 * ones nearest to time.
	 */
	public List<Long> findMoreSingleChatRecvSidByBasechat(long basechatid,
			long time, int rowNum)
	{
		List<Long> list = new ArrayList<Long>();
		Cursor cursor = db.rawQuery("select " + REV_SID + " from " + TABLE_NAME
					+ " where " + BASECHAT_ID + "=? and "
				+ LOGTIME + "<? and " + CHAT_TYPE
				+ "!=6 and " + CHAT_TYPE
				+ "!=10"
				+ " order by " + LOGTIME + "," + ID + " desc limit ?",
				new String[] { basechatid + "", time + "", rowNum + "" });

		while (cursor.moveToNext())
		{
			long sid = cursor.getLong(0);
			list.add(sid);
		}
		cursor.close();

		return list;
	}

	/**
	 * Returns the rowNum rows just before time, oldest first. Rows with equal logTime have no id
	 * tie-break.
	 */
	public List<SingleChat> findMoreSingleChatByBasechat(long basechatid,
			long time, int rowNum)
	{
		FileTranslationDB ftDb = new FileTranslationDB();
		CallRecordDB crDb = new CallRecordDB();
		List<SingleChat> list = new ArrayList<SingleChat>();
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "
				+ BASECHAT_ID + "=? and " + CHAT_TYPE + "!=6 and "+LOGTIME+"<?"
				+ " and " + CHAT_TYPE + "!=10" 
				+ " order by " + LOGTIME + " desc limit ?",
				new String[] { basechatid + "", time + "", rowNum + "" });

		// 按倒序查询后从末尾往前遍历，得到按时间正序的列表
		cursor.moveToLast();
		while (!cursor.isBeforeFirst())
		{
			SingleChat sc = convertCursorToSingleChat(cursor);
			list.add(sc);

			cursor.moveToPrevious();

			sc.fileTrans = ftDb.findFileTranslationByChatId(sc.id);
			sc.callRecord = crDb.getCallRecordByChatId(sc.id);
		}
		cursor.close();

		return list;
	}

	public int getSingleChatNumByBasechat(long basechatid)
	{
		int count = 0;
		Cursor cursor = db.rawQuery(
				"select count(*) from " + TABLE_NAME + " where "
						+ BASECHAT_ID + "=? and " + CHAT_TYPE + " !=6 and "
						+ CHAT_TYPE + "!=10",
				new String[] { basechatid + "" });
		while (cursor.moveToNext())
		{
			count = cursor.getInt(0);
		}
		cursor.close();

		return count;
	}

	/**
	 * (discription 根据聊天记录和key获取关键词总数量)
	 */
	public int getSingleChatNumByIdAndKey(long basechatid,String key)
	{
		int count = 0;
		Cursor cursor = db.rawQuery(
				"select count(*) from " + TABLE_NAME + " where "
						+ BASECHAT_ID
						+ " = " + basechatid
						+ " and " + CHAT_TYPE + " = 0"
						+ " and " + IS_TIP_MSG + " = 0"
						+ " and (" + CONTENT.toLowerCase() + " like ? escape '/' )",
						new String[] { "%"+key.toLowerCase()+"%" });
		while (cursor.moveToNext())
		{
			count = cursor.getInt(0);
		}
		cursor.close();

		return count;
	}
	/**
	 * (discription 根据chatId获取在聊天记录查询中的当前位置)
	 */
	public int getcurrNumByIdAndKey(long basechatid,int chatid)
	{
		int count = 0;
		Cursor cursor = db.rawQuery(
				"select * from " + TABLE_NAME + " where "
						+ BASECHAT_ID + "=? and " + CHAT_TYPE + "!=6 and "
						+ CHAT_TYPE + "!=10"
						+ " order by " + LOGTIME + "," + ID,
				new String[] { basechatid + "" });
		while (cursor.moveToNext())
		{
			count++;
			if(cursor.getInt(cursor.getColumnIndex(ID)) == chatid){
				break;
			}
		}
		
		cursor.close();

		return count;
	}
	public List<SingleChat> findSingleChatByBasechat(long basechatid,
			int startPos, int limit)
	{
		List<SingleChat> list = new ArrayList<SingleChat>();
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "
				+ BASECHAT_ID + "=? and " + CHAT_TYPE + "!=6 and "
				+ CHAT_TYPE + "!=10"
				+ " order by " + LOGTIME + "," + ID + " limit ?,?",
				new String[] { basechatid + "", startPos + "", limit + "" });
		FileTranslationDB ftDb = new FileTranslationDB();
		CallRecordDB cd = new CallRecordDB();
		PositionInfoDB pd = new PositionInfoDB();
		while (cursor.moveToNext())
		{
			SingleChat sc = convertCursorToSingleChat(cursor);
			sc.fileTrans = ftDb.findFileTranslationByChatId(sc.id);
			sc.callRecord = cd.getCallRecordByChatId(sc.id);
			sc.positionInfo = pd.findFileTranslationByChatId(sc.id);
			list.add(sc);
		}
		cursor.close();

		return list;
	}
	
	/**
	 * (discription 根据聊天记录和key分页查询)
	 */
	public List<SingleChat> findSingleChatByIdAndKey(long basechatid,int startPos, int limit,String key)
	{
		List<SingleChat> list = new ArrayList<SingleChat>();
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "
				+ BASECHAT_ID
				+ "=?"
				+ " and " + CHAT_TYPE + " = 0"
				+ " and " + IS_TIP_MSG + " = 0"
				+ " and (" + CONTENT.toLowerCase() + " like ? escape '/' ) order by " + ID + " limit ?,?",
				new String[] { basechatid + "", "%"+key.toLowerCase()+"%",startPos + "", limit + "" });
		while (cursor.moveToNext())
		{
			SingleChat sc = convertCursorToSingleChat(cursor);
			list.add(sc);
		}
		cursor.close();

		return list;
	}
	
	public boolean isSendSidExist(long send_sid)
	{
		Cursor cursor = db.rawQuery("select " + SEND_SID + " from "
				+ TABLE_NAME + " where " + SEND_SID + "=?",
				new String[] { send_sid + "" });
		boolean ret = cursor.getCount() > 0 ? true : false;
		cursor.close();
		return ret;
	}

	public boolean isRecvSidExist(long recv_sid)
	{
		Cursor cursor = db.rawQuery("select " + REV_SID + " from " + TABLE_NAME
				+ " where " + REV_SID + "=?", new String[] { recv_sid + "" });
		boolean ret = cursor.getCount() > 0 ? true : false;
		cursor.close();
		return ret;
	}

	/**
	 * Returns the basechat id of the row with this send sid, not its row id. It returns -1 when no
	 * row matches.
	 */
	public long getSingleChatIdBySendSid(long sendSid)
	{
		SingleChat singlechat = null;
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "
				+ SEND_SID + "=?", new String[] { sendSid + "" });
		if (cursor != null && cursor.moveToFirst())
		{
			singlechat = convertCursorToSingleChat(cursor);
		}
		cursor.close();

		return singlechat != null ? singlechat.baseChatId : -1;
	}

	/**
	 * Only messages from other senders with chat type 6 are counted. GlobalData.currentAccount
	 * must be set.
	 */
	public long getMaxVoipRevSidById()
	{ 
		long maxRecSid = 0;
		Cursor cursor = db.rawQuery("select max(" + REV_SID + ") from "
				+ TABLE_NAME + " where " + SENDER + " != "
				+ GlobalData.currentAccount.person.personId + " and " + CHAT_TYPE + " =6"
				+ " and "+CHAT_TYPE+"!=10", null);
		if (cursor != null && cursor.moveToFirst())
		{
			maxRecSid = cursor.getLong(0);
		}
		cursor.close();

		return maxRecSid;
	}
	/**
	 * Highest receive sid from other senders in one conversation, excluding chat types 6 and 10.
	 * It returns 0 when none exist.
	 */
	public long getMaxRevSidById(long id)
	{
		long maxRecSid = 0;
		Cursor cursor = db.rawQuery("select max(" + REV_SID + ") from "
				+ TABLE_NAME + " where " + BASECHAT_ID + "= ?  and " + SENDER + " != "
				+ GlobalData.currentAccount.person.personId + " and " + CHAT_TYPE + " !=6"
				+ " and " + CHAT_TYPE+"!=10", new String[]
				{ id + "" });
		if (cursor != null && cursor.moveToFirst())
		{
			maxRecSid = cursor.getLong(0);
		}
		cursor.close();

		return maxRecSid;
	}
	/**
	 * (discription 根据会话id查询最大发送id)
	 */
	public long getMaxSendSidById(long id)
	{
		long maxSid = 0;
		Cursor cursor = db.rawQuery("select max(" + SEND_SID + ") from "
				+ TABLE_NAME + " where " + BASECHAT_ID + "= ? and " + CHAT_TYPE + " !=6"
				+ " and " + CHAT_TYPE+"!=10", new String[]
				{ id + "" });
		if (cursor != null && cursor.moveToFirst())
		{
			maxSid = cursor.getLong(0);
		}
		cursor.close();

		return maxSid;
	}

	/**
	 * Largest receive sid across this table, broadcasts, system chats, information rows and OA
	 * messages. An empty table gives NULL from max(), read as 0.
	 */
	public long getMaxRevSid()
	{
		long maxRecSid = 0;
		Cursor cursor = db.rawQuery("select max(" + REV_SID + ") from "
				+ TABLE_NAME, null);
		if (cursor.moveToFirst())
		{
			maxRecSid = cursor.getLong(0);
		}

		Cursor broadCastCursor = db
				.rawQuery("select max(" + BroadCastDB.REV_SID + ") from "
						+ BroadCastDB.TABLE_NAME, null);
		if (broadCastCursor.moveToFirst())
		{
			long tempSid = broadCastCursor.getLong(0);
			if (tempSid > maxRecSid)
			{
				maxRecSid = tempSid;
			}
		}
		broadCastCursor.close();

		Cursor sysChatCursor = db
				.rawQuery("select max(" + SysChatDB.REV_SID + ") from "
						+ SysChatDB.TABLE_NAME, null);
		if (sysChatCursor.moveToFirst())
		{
			long tempSid = sysChatCursor.getLong(0);
			if (tempSid > maxRecSid)
			{
				maxRecSid = tempSid;
			}
		}
		sysChatCursor.close();

		Cursor infoCursor = db.rawQuery("select max(" + InformationDB.REV_SID
				+ ") from " + InformationDB.TABLE_NAME, null);
		if (infoCursor.moveToFirst())
		{
			long tempSid = infoCursor.getLong(0);
			if (tempSid > maxRecSid)
			{
				maxRecSid = tempSid;
			}
		}
		infoCursor.close();

		long oaMaxRecv = OAMessageDB.getMaxRecSid();
		if (oaMaxRecv > maxRecSid)
		{
			maxRecSid = oaMaxRecv;
		}

		cursor.close();

		return maxRecSid;
	}

	/**
	 * 获取在pullRecvSid之后的最小sid,所有用户消息、系统消息，广播消息都算
	 */
	public long getSpecialMinRecvSid(long pullRecvSid)
	{
		long minRecSid = 0;
		Cursor cursor = db.rawQuery("select min(" + REV_SID + ") from "
				+ TABLE_NAME + " where " + REV_SID + ">" + pullRecvSid, null);
		if (cursor.moveToFirst())
		{
			minRecSid = cursor.getLong(0);
		}

		Cursor broadCastCursor = db.rawQuery("select min("
				+ BroadCastDB.REV_SID + ") from " + BroadCastDB.TABLE_NAME
				+ " where " + REV_SID + ">" + pullRecvSid, null);
		if (broadCastCursor.moveToFirst())
		{
			long tempSid = broadCastCursor.getLong(0);
			if (tempSid < minRecSid)
			{
				minRecSid = tempSid;
			}
		}
		broadCastCursor.close();

		Cursor sysChatCursor = db
				.rawQuery("select min(" + SysChatDB.REV_SID + ") from "
						+ SysChatDB.TABLE_NAME + " where " + REV_SID + ">"
						+ pullRecvSid, null);
		if (sysChatCursor.moveToFirst())
		{
			long tempSid = sysChatCursor.getLong(0);
			if (tempSid < minRecSid)
			{
				minRecSid = tempSid;
			}
		}
		sysChatCursor.close();

		Cursor infoCursor = db
				.rawQuery("select min(" + InformationDB.REV_SID + ") from "
						+ InformationDB.TABLE_NAME + " where " + REV_SID + ">"
						+ pullRecvSid, null);
		if (infoCursor.moveToFirst())
		{
			long tempSid = infoCursor.getLong(0);
			if (tempSid < minRecSid)
			{
				minRecSid = tempSid;
			}
		}
		infoCursor.close();
		cursor.close();
		return minRecSid;
	}

	public long getMaxBaseChatRevSid(long baseChatId){
		long maxRecSid = 0;
		Cursor cursor = db.rawQuery("select max(" + REV_SID + ") from "
				+ TABLE_NAME + " where " + BASECHAT_ID + " = " + baseChatId
				+ " and " + SENDER + " != "
				+ GlobalData.currentAccount.person.personId + " and " + CHAT_TYPE + " !=6"
				+ " and " + CHAT_TYPE+"!=10", null);
		if (cursor != null && cursor.moveToFirst())
		{
			maxRecSid = cursor.getLong(0);
		}
		cursor.close();
		return maxRecSid;
	}
	
	/**
	 * Largest send sid across several tables. The broadcast table contributes its REV_SID column.
	 */
	public long getMaxSendSid()
	{
		long maxSendSid = 0;
		Cursor cursor = db.rawQuery("select max(" + SEND_SID + ") from "
				+ TABLE_NAME, null);
		if (cursor != null && cursor.moveToFirst())
		{
			maxSendSid = cursor.getLong(0);
		}
		cursor.close();

		Cursor broadCastCursor = db
				.rawQuery("select max(" + BroadCastDB.REV_SID + ") from "
						+ BroadCastDB.TABLE_NAME, null);
		if (broadCastCursor.moveToFirst())
		{
			long tempSid = broadCastCursor.getLong(0);
			if (tempSid > maxSendSid)
			{
				maxSendSid = tempSid;
			}
		}
		broadCastCursor.close();

		Cursor sysChatCursor = db
				.rawQuery("select max(" + SysChatDB.SEND_SID + ") from "
						+ SysChatDB.TABLE_NAME, null);
		if (sysChatCursor.moveToFirst())
		{
			long tempSid = sysChatCursor.getLong(0);
			if (tempSid > maxSendSid)
			{
				maxSendSid = tempSid;
			}
		}
		sysChatCursor.close();

		Cursor infoCursor = db.rawQuery("select max(" + InformationDB.SEND_SID
				+ ") from " + InformationDB.TABLE_NAME, null);
		if (infoCursor.moveToFirst())
		{
			long tempSid = infoCursor.getLong(0);
			if (tempSid > maxSendSid)
			{
				maxSendSid = tempSid;
			}
		}
		infoCursor.close();

		cursor.close();

		return maxSendSid;
	}

	/**
	 * Send sids with no matching row, reported as -1, are dropped. The result can hold the same
	 * basechat id more than once.
	 */
	public List<Long> getBaseChatIdsBySendSids(List<Long> sids)
	{
		List<Long> baseChatIds = new ArrayList<Long>();
		for (Long sid : sids)
		{
			long baseChatId = getSingleChatIdBySendSid(sid);
			if (baseChatId >= 0)
			{
				baseChatIds.add(baseChatId);
			}
		}
		return baseChatIds;
	}

	public List<Long> getSingleChatIdsByRevSids(List<ReadStateItemData> sids)
	{
		List<Long> chatIds = new ArrayList<Long>();
		for (ReadStateItemData sd : sids)
		{
			long chatId = getSingleChatIdByRevSid(sd.sid);
			if (chatId >= 0)
			{
				chatIds.add(chatId);
			}
		}
		return chatIds;
	}

	/**
	 * Returns the row id for this receive sid, or -1 when no row matches.
	 */
	public long getSingleChatIdByRevSid(long recvsid)
	{
		SingleChat singlechat = null;
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "
				+ REV_SID + "=?", new String[] { recvsid + "" });
		if (cursor != null && cursor.moveToFirst())
		{
			singlechat = convertCursorToSingleChat(cursor);
		}
		cursor.close();
		return singlechat != null ? singlechat.id : -1;
	}

	/**
	 * Counts messages from other senders in this conversation whose receive sid is above revSid,
	 * excluding chat types 6 and 10.
	 */
	public int getUnReadCountByRevSidAndId(long baseChatId, long revSid)
	{
		int count = 0;
		Cursor cursor = db.rawQuery("select count(rev_sid) from " + TABLE_NAME
				+ " where " + REV_SID + ">? and " + BASECHAT_ID + " = "
				+ baseChatId + " and " + SENDER + " != "
				+ GlobalData.currentAccount.person.personId + " and " + CHAT_TYPE
				+ " !=6 and " + CHAT_TYPE
				+ "!=10 order by "
				+ REV_SID, new String[] { revSid + "" });
		while (cursor.moveToNext())
		{
			count = cursor.getInt(0);
		}
		cursor.close();

		return count;
	}

	/**
	 * Stores one message and creates or updates its basechat in one transaction on db. Any
	 * exception skips setTransactionSuccessful, so endTransaction rolls those writes back. The
	 * exception is only printed, and the return value is 0 if the failure comes before the insert.
	 */
	public long insertSingleChat(BaseChat basechat, SingleChat singlechat,
			final boolean isPushback)
	{
		ZzyUtil.printMessage("start save SingleChat..." + singlechat);
		long singleChatId = 0;
		BaseChatDB bcDb = new BaseChatDB();
		try
		{
			db.beginTransaction();
			BaseChat oldBase = null ;
			// Messages with a call record are summarised under the basechat the cache holds for
			// local type 15. All other messages use the one-to-one basechat of basechat.createId.
			if(singlechat.callRecord != null){
				oldBase = bcDb.findBaseChatById(BaseChatCache.getBasechatByLocalType((short) 15).id);
			}else{
				oldBase =  bcDb.findSingleBaseChat(basechat.createId);
			}
			
			ZzyUtil.printMessage("old basechat:" + oldBase);

			// This must run before the insert below so the new row is not counted. Example:
			// logTime 12345 with two rows already in second 12 gives count 2, so the row is stored
			// with logTime 12347. lastUpdateTime gets the same offset so the comparison with
			// oldBase.lastUpdateTime uses shifted times.
			int count = getSingleChatTimeCount(singlechat.logTime);
			basechat.lastUpdateTime += count;
			
			if (oldBase != null)
			{
				// A call-record message is still filed under the creator's one-to-one basechat
				// from the cache. If none is cached, the creator's stored one (hidden, or left by a
				// Clear) is written, or one inserted, with state 2, an empty subject and zero unread.
				if(singlechat.callRecord != null){
					BaseChat siglebaseChat = BaseChatCache.getBaseChatByCreateId(basechat.createId, (short) 1);
					if(siglebaseChat == null){
						basechat.state = BaseChat.STATE_NOT_SHOW;
						basechat.subject = "";
						basechat.unReadNum = 0;
						BaseChat stored = bcDb.findSingleBaseChat(basechat.createId);
						if (stored == null) {
							bcDb.insertBaseChat(basechat);
						} else {
							basechat.id = stored.id;
							bcDb.updateBaseChatById(basechat);
						}
						singlechat.baseChatId = basechat.id;
					}else{
						singlechat.baseChatId = siglebaseChat.id;
					}
					
				}else{
					singlechat.baseChatId = oldBase.id;
				}
				
				if (basechat.lastUpdateTime > oldBase.lastUpdateTime)
				{
					oldBase.subject = basechat.subject;
					oldBase.lastUpdateTime = basechat.lastUpdateTime;
					oldBase.lastPersonInfo = basechat.lastPersonInfo;
				}
				// A pushed-back message newer than the stored maxRecvSid clears the unread count.
				// Any other message adds the incoming unread count.
				if (isPushback&& singlechat.rev_sid > oldBase.maxRecvSid
						)
				{
					oldBase.unReadNum = 0;
				}
				else
				{
					oldBase.unReadNum += basechat.unReadNum;
				}

				oldBase.state = BaseChat.STATE_NORMAL;

				// 更新currentUser
				if (singlechat.rev_sid > oldBase.maxRecvSid)
				{
					oldBase.currentPartner = basechat.currentPartner;
				}
				bcDb.updateBaseChatById(oldBase);
				basechat.id = oldBase.id;
				ZzyUtil.printMessage("basechatid:" + basechat.id);
			}
			else
			{
				basechat.state = BaseChat.STATE_NORMAL;
				long baseId = bcDb.insertBaseChat(basechat);
				singlechat.baseChatId = baseId;
			}

			// 加上同一秒内已有的消息数作为时间偏移，保持消息先后顺序
			singlechat.logTime += count;
			ContentValues cv = convertSingleChatChat(singlechat);
			singleChatId = db.insert(TABLE_NAME, null, cv);
			singlechat.id = singleChatId;
			
			if (singlechat.fileTrans != null)
			{
				FileTranslationDB ftDb = new FileTranslationDB();
				singlechat.fileTrans.chatId = singleChatId;
				singlechat.fileTrans.baseChatId = singlechat.baseChatId;
				ftDb.insert(singlechat.fileTrans);
			}
			if (singlechat.callRecord != null)
			{
				CallRecordDB crDb = new CallRecordDB();
				singlechat.callRecord.chatId = singleChatId;
				// The call record's basechat id is looked up again by createId rather than copied
				// from singlechat.baseChatId.
				singlechat.callRecord.baseChatId = bcDb.findSingleBaseChat(basechat.createId).id;
				singlechat.callRecord.sender = basechat.lastPersonInfo;
				singlechat.callRecord.rev_sid = singlechat.rev_sid;
				singlechat.callRecord.send_sid = singlechat.send_sid;
				singlechat.callRecord.logTime = singlechat.logTime;
				// The row was inserted above in this transaction, so it is found whenever
				// db.insert succeeded.
				if (findSingleChatById(singleChatId) != null)
				{
					crDb.updateCallRecord(singlechat.callRecord);
				}
				else
				{
					crDb.insertCallRecord(singlechat.callRecord);
				}
			}
			if (singlechat.positionInfo != null)
			{
				PositionInfoDB pd = new PositionInfoDB();
				singlechat.positionInfo.chatid = singleChatId;
				singlechat.positionInfo.bashchatid = singlechat.baseChatId;
				pd.insert(singlechat.positionInfo);
			}
			if(singlechat.receiptRemind != null){
				ReceiptRemindDB rrd = new ReceiptRemindDB();
				singlechat.receiptRemind.chatid = singleChatId;
				singlechat.receiptRemind.bashchatid = singlechat.baseChatId;
				rrd.insertReceiptRemind(singlechat.receiptRemind);
			}
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			db.endTransaction();
		}
		return singleChatId;
	}
	/**
	 * (discription 插入图片聊天)
	 */
	public long insertPicSingleChat(SingleChat singlechat, BaseChat basechat){
		
		SinglePicMessageDB spmdb = new SinglePicMessageDB();
		if(spmdb.findSinglePicMessageById(singlechat.getSpm().getSid()) == null){
			ContentValues cv = convertSingleChatChat(singlechat);
			long id = db.insert(TABLE_NAME, null, cv);
			singlechat.id = id;
			//如果是已读，则未读数量不加；未读，则加。
			long unReadCound = singlechat.getSpm().isRead() ? 0 : 1;
			basechat.unReadNum += unReadCound;
			singlechat.getSpm().saveToDb(id, spmdb);
			if (singlechat.logTime > basechat.lastUpdateTime)
			{
				basechat.subject = singlechat.getShowContent();
				basechat.lastUpdateTime = singlechat.logTime;
				basechat.state = BaseChat.STATE_NORMAL;
			}
			BaseChatDB bdb = new BaseChatDB();
			bdb.updateBaseChatById(basechat);
			return id;
		}
		return -1;
	}

	public long insertBQDataLinkChat(BaseChat basechat, SingleChat singlechat,
			final boolean isPushback)
	{
		ZzyUtil.printMessage("start save SingleChat..." + singlechat);
		long singleChatId = 0;
		BaseChatDB bcDb = new BaseChatDB();
		try
		{
			db.beginTransaction();
			BaseChat oldBase = bcDb.findBQDataLinkChat();
			
			ZzyUtil.printMessage("old basechat:" + oldBase);

			int count = getSingleChatTimeCount(singlechat.logTime);
			basechat.lastUpdateTime = basechat.lastUpdateTime + count;
			
			if (oldBase != null)
			{
				singlechat.baseChatId = oldBase.id;
				if (basechat.lastUpdateTime > oldBase.lastUpdateTime)
				{
					oldBase.subject = basechat.subject;
					oldBase.lastUpdateTime = basechat.lastUpdateTime;
					oldBase.lastPersonInfo = basechat.lastPersonInfo;
				}
				if (isPushback&& singlechat.rev_sid > oldBase.maxRecvSid
						)
				{
					oldBase.unReadNum = 0;
				}
				else
				{
					oldBase.unReadNum += basechat.unReadNum;
				}

				oldBase.state = BaseChat.STATE_NORMAL;

				// 更新currentUser
				if (singlechat.rev_sid > oldBase.maxRecvSid)
				{
					oldBase.currentPartner = basechat.currentPartner;
				}
				bcDb.updateBaseChatById(oldBase);
				basechat.id = oldBase.id;
				ZzyUtil.printMessage("basechatid:" + basechat.id);
			}
			else
			{
				basechat.state = BaseChat.STATE_NORMAL;
				long baseId = bcDb.insertBaseChat(basechat);
				singlechat.baseChatId = baseId;
			}

			// 加上同一秒内已有的消息数作为时间偏移，保持消息先后顺序
			singlechat.logTime += count;
			ContentValues cv = convertSingleChatChat(singlechat);
			singleChatId = db.insert(TABLE_NAME, null, cv);
			singlechat.id = singleChatId;
			
			if (singlechat.fileTrans != null)
			{
				FileTranslationDB ftDb = new FileTranslationDB();
				singlechat.fileTrans.chatId = singleChatId;
				singlechat.fileTrans.baseChatId = singlechat.baseChatId;
				ftDb.insert(singlechat.fileTrans);
			}
			if (singlechat.positionInfo != null)
			{
				PositionInfoDB pd = new PositionInfoDB();
				singlechat.positionInfo.chatid = singleChatId;
				singlechat.positionInfo.bashchatid = singlechat.baseChatId;
				pd.insert(singlechat.positionInfo);
			}
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			db.endTransaction();
		}
		return singleChatId;
	}
	/**
	 * Unlike insertSingleChat, the same-second offset shifts only the message logTime, not
	 * lastUpdateTime. Pushback clears unread unconditionally.
	 */
	public long insertGroupChat(BaseChat basechat, SingleChat singlechat,
			final boolean isPushback)
	{
		ZzyUtil.printMessage("start save GroupChat..." + singlechat);
		long groupchatId = 0;
		BaseChatDB bcDb = new BaseChatDB();
		try
		{
			db.beginTransaction();
			BaseChat oldBase = bcDb.findGroupBaseChat(basechat.createId);
			ZzyUtil.printMessage("old basechat:" + oldBase);

			int count = getSingleChatTimeCount(singlechat.logTime);
			singlechat.logTime += count;
			if (oldBase != null)
			{
				singlechat.baseChatId = oldBase.id;
				if (basechat.lastUpdateTime > oldBase.lastUpdateTime)
				{
					oldBase.subject = basechat.subject;
					oldBase.lastUpdateTime = basechat.lastUpdateTime;
					oldBase.lastPersonInfo = basechat.lastPersonInfo;
				}
				if (isPushback)
				{
					oldBase.unReadNum = 0;
				}
				else
				{
					oldBase.unReadNum += basechat.unReadNum;
				}

				oldBase.state = BaseChat.STATE_NORMAL;

				// 群 客户端自己维护currentUser
				oldBase.currentPartner = basechat.currentPartner;
				bcDb.updateBaseChatById(oldBase);
				basechat.id = oldBase.id;
				ZzyUtil.printMessage("basechatid:" + basechat.id);
			}
			else
			{
				basechat.state = BaseChat.STATE_NORMAL;
				long baseId = bcDb.insertBaseChat(basechat);
				singlechat.baseChatId = baseId;
			}

			ContentValues cv = convertSingleChatChat(singlechat);
			groupchatId = db.insert(TABLE_NAME, null, cv);
			singlechat.id = groupchatId;

			if (singlechat.fileTrans != null)
			{
				FileTranslationDB ftDb = new FileTranslationDB();
				singlechat.fileTrans.chatId = groupchatId;
				singlechat.fileTrans.baseChatId = singlechat.baseChatId;
				ftDb.insert(singlechat.fileTrans);
			}

			if (singlechat.positionInfo != null)
			{
				PositionInfoDB pd = new PositionInfoDB();
				singlechat.positionInfo.chatid = groupchatId;
				singlechat.positionInfo.bashchatid = singlechat.baseChatId;
				pd.insert(singlechat.positionInfo);
			}
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			db.endTransaction();
		}
		return groupchatId;
	}
	/**
	 * The same-second offset is applied only when the basechat already exists. The subject is
	 * always overwritten. partner is copied back from the stored basechat so the caller sees the
	 * stored member list.
	 */
	public long insertMultiChat(BaseChat basechat, SingleChat singlechat,
			final boolean isPushback)
	{
		ZzyUtil.printMessage("start save MultiChat..." + singlechat);
		long groupchatId = 0;
		BaseChatDB bcDb = new BaseChatDB();
		try
		{
			db.beginTransaction();
			BaseChat oldBase = bcDb.findMultiBaseChat(basechat.createId,
					basechat.chatId);

			ZzyUtil.printMessage("old basechat:" + oldBase);
			
			if (oldBase != null)
			{
				singlechat.baseChatId = oldBase.id;
				oldBase.subject = basechat.subject;
				
				int count = getSingleChatTimeCount(singlechat.logTime);
				singlechat.logTime += count;
				if (basechat.lastUpdateTime >= oldBase.lastUpdateTime)
				{
					oldBase.lastUpdateTime = basechat.lastUpdateTime;
					oldBase.lastPersonInfo = basechat.lastPersonInfo;
					oldBase.currentPartner = basechat.currentPartner;
				}
				if (isPushback)
				{
					oldBase.unReadNum = 0;
				}
				else
				{
					oldBase.unReadNum += basechat.unReadNum;
				}
				oldBase.state = BaseChat.STATE_NORMAL;
				bcDb.updateBaseChatById(oldBase);
				basechat.id = oldBase.id;
				basechat.partner = oldBase.partner;
				ZzyUtil.printMessage("basechatid:" + basechat.id);

			}
			else
			{
				basechat.state = BaseChat.STATE_NORMAL;
				basechat.partner = basechat.currentPartner;//创建时，当前用户是包含他的
				long baseId = bcDb.insertBaseChat(basechat);
				singlechat.baseChatId = baseId;
			}

			ContentValues cv = convertSingleChatChat(singlechat);
			groupchatId = db.insert(TABLE_NAME, null, cv);
			singlechat.id = groupchatId;

			if (singlechat.fileTrans != null)
			{
				FileTranslationDB ftDb = new FileTranslationDB();
				singlechat.fileTrans.chatId = groupchatId;
				singlechat.fileTrans.baseChatId = singlechat.baseChatId;
				ftDb.insert(singlechat.fileTrans);
			}
 
			if (singlechat.positionInfo != null)
			{
				PositionInfoDB pd = new PositionInfoDB();
				singlechat.positionInfo.chatid = groupchatId;
				singlechat.positionInfo.bashchatid = singlechat.baseChatId;
				pd.insert(singlechat.positionInfo);
			}
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			db.endTransaction();
		}
		return groupchatId;
	}
	
	/**
	 * Dependent file, call and position rows go first, then the message. It returns the number of
	 * rows deleted: 0 or 1.
	 */
	public int deleteSingleChatById(long id)
	{
		int ret = 0;
		SingleChat sc = findSingleChatById(id);
		if (sc != null)
		{
			FileTranslationDB ftDb = new FileTranslationDB();
			CallRecordDB crDb = new CallRecordDB();
			PositionInfoDB pd = new PositionInfoDB();
			ftDb.deleteFileTranslationByChatId(sc.id);
			crDb.deleteCallRecordByChatId(sc.id);
			pd.deletePositionInfoByChatId(sc.id);
		}
		ret = db.delete(TABLE_NAME, ID + "=?", new String[]
		{ id + "" });

		return ret;
	}
	
	public void deleteAllSingleChat()
	{
		db.execSQL("delete from " + TABLE_NAME);
		// No column list is given, so the values must follow basechat's column order exactly.
		db.execSQL("insert into basechat values(null,'','',0,0,0,'',11,0,0,0,1);");
		db.execSQL("insert into basechat values(null,'','',0,0,0,'',12,0,0,0,1);");
		db.execSQL("insert into basechat values(null,'','',0,0,0,'',13,0,0,0,1);");
	}
	
	public void deleteSCTimeBefore(final long time)
	{
		// This filters on the type column, not chat type.
		db.execSQL("delete from " + TABLE_NAME + " where " + LOGTIME + " < "
				+ time+" and "+TYPE+" < 10");
	}
	
	public void deleteFriendSCWithoutVoip(final long baseId)
	{
		db.execSQL("delete from " + TABLE_NAME + " where " + BASECHAT_ID + " = "
				+ baseId + " and " + CHAT_TYPE + " !=6"
				+" and " + CHAT_TYPE + "!=10");
	}

	public List<Long> getRelativeFileIDTimeBefore(final long time)
	{
		List<Long> ids = new ArrayList<Long>();
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "
				+ LOGTIME + " < " + time, null);
		while (cursor.moveToNext())
		{
			ids.add(cursor.getLong(cursor.getColumnIndex(ID)));
		}
		cursor.close();
		return ids;
	}

	public int deleteSingleChatByBaseChatId(long baseChatId)
	{
		return db.delete(TABLE_NAME, BASECHAT_ID + "=?", new String[]
		{ baseChatId + "" });
	}
	/**
	 * Each id is a basechat id; all messages of that conversation are deleted.
	 */
	public void deleteSingleChatByIds(List<Long> ids){
		for(Long id:ids){
			deleteSingleChatByBaseChatId(id);
		}
	}
	
	public void updateFailureChat(long id)
	{
		db.execSQL("update " + TABLE_NAME + " set " + STATE + " = 0"
				+ " where " + ID + "=" + id);
	}

	public void setChatTime(long id, long logtime)
	{
		db.execSQL("update " + TABLE_NAME + " set  logTime = " + logtime
				+ " where " + ID + "=" + id);
	}

	public void setChatSidAndTime(long id, long sidsid, long logtime)
	{
		db.execSQL("update " + TABLE_NAME + " set " + SEND_SID + " = "
				+ sidsid + ", logTime = " + logtime + " where " + ID + "=" + id);
	}
	
	public void updateSuccessChat(long id)
	{
		db.execSQL("update " + TABLE_NAME + " set " + STATE + " = 1"
				+ " where " + ID + "=" + id);
	}

	public void updateFailureChatBySendSid(long send_sid)
	{
		db.execSQL("update " + TABLE_NAME + " set " + STATE + " = 0"
				+ " where " + SEND_SID + "="
				+ send_sid);
	}

	public void updateFailureChatByRecvSid(long recv_sid)
	{
		db.execSQL("update " + TABLE_NAME + " set " + STATE + " = 0"
				+ " where " + REV_SID + "="
				+ recv_sid);
	}

	/**
	 * Matches by send sid, so every row sharing that send sid is updated.
	 */
	public void updateRecvSidBySendSid(long send_sid, long recv_sid)
	{
		db.execSQL("update " + TABLE_NAME + " set " + REV_SID + " = "
				+ recv_sid + " where " + SEND_SID + "=" + send_sid);
	}

	/**
	 * Overwrites every mapped column of the row whose id is sc.id. It returns the number of rows
	 * changed.
	 */
	public int updateSingleChatById(SingleChat sc)
	{
		ContentValues cv = convertSingleChatChat(sc);
		return db.update(TABLE_NAME, cv, ID + "=?", new String[]
		{ sc.id + "" });
	}

	/**
	 * ID is not written. Inserts get a new id from SQLite, and updates keep the existing one.
	 */
	protected ContentValues convertSingleChatChat(SingleChat singlechat)
	{
		ContentValues cv = new ContentValues();
		cv.put(BASECHAT_ID, singlechat.baseChatId);
		cv.put(REV_SID, singlechat.rev_sid);
		cv.put(SEND_SID, singlechat.send_sid);
		cv.put(CONTENT, singlechat.content);
		cv.put(LOGTIME, singlechat.logTime);
		cv.put(STATE, singlechat.state ? 1 : 0);
		cv.put(STYLE, singlechat.style);
		cv.put(CHAT_TYPE, singlechat.chatType);
		cv.put(TYPE, singlechat.type);
		cv.put(SENDER, singlechat.sender);
		cv.put(ATSTRING,singlechat.getAtString());
		cv.put(IS_TIP_MSG,singlechat.isTipMsg);
		
		return cv;
	}

	/**
	 * Columns are found by name, so the query must select them all. state and isTipMsg are true
	 * only for the stored value 1.
	 */
	protected SingleChat convertCursorToSingleChat(Cursor cursor)
	{
		SingleChat sc = new SingleChat();
		sc.baseChatId = cursor.getLong(cursor.getColumnIndex(BASECHAT_ID));
		sc.content = cursor.getString(cursor.getColumnIndex(CONTENT));
		sc.id = cursor.getLong(cursor.getColumnIndex(ID));
		sc.rev_sid = cursor.getLong(cursor.getColumnIndex(REV_SID));
		sc.send_sid = cursor.getLong(cursor.getColumnIndex(SEND_SID));
		sc.logTime = cursor.getLong(cursor.getColumnIndex(LOGTIME));
		sc.state = cursor.getShort(cursor.getColumnIndex(STATE)) == 1 ? true : false;
		sc.style = cursor.getString(cursor.getColumnIndex(STYLE));
		sc.chatType = cursor.getShort(cursor.getColumnIndex(CHAT_TYPE));
		sc.type = cursor.getShort(cursor.getColumnIndex(TYPE));
		sc.sender = cursor.getLong(cursor.getColumnIndex(SENDER));
		sc.setAtString(cursor.getString(cursor.getColumnIndex(ATSTRING)));
		sc.isTipMsg = cursor.getShort(cursor.getColumnIndex(IS_TIP_MSG)) == 1 ? true : false;

		return sc;
	}

	public static String getCreateSQL()
	{
		// The declared type long gives the sid columns numeric affinity, so whole numbers are
		// stored as integers.
		String sql = "create table if not exists " + TABLE_NAME + "(" + ID
				+ " integer primary key," + BASECHAT_ID + " integer,"
				+ CHAT_TYPE + " integer," + CONTENT + " varchar," + LOGTIME
				+ " integer," + STATE + " integer," + SENDER + " integer,"
				+ STYLE + " varchar, " + IS_TIP_MSG + " integer," + TYPE + " integer,"
				+ REV_SID + " long," + ATSTRING+ " varchar,"
				+ SEND_SID
				+ " long);";
		return sql;
	}

	public static String getDestroySQL()
	{
		String sql = "drop table if exists " + TABLE_NAME + ";";
		return sql;
	}
}
