/*
 * Maps Feed objects to rows of a local SQLite "feed" table and back, and answers the feed screens'
 * queries against it. Every read goes through cursorToItem and every insert or full update through
 * itemToContentValues. cursorToItem caches column indexes in static fields that all instances
 * share. Every list query shows a row only if it is not marked deleted (state 1) and not
 * forbidden, and only if it is the current account's own, has recv_type 0, or lists the account's
 * department in recv_dept; GlobalData.currentAccount is read at each call, so it must be set
 * before these run. The "Down" variants also fill each feed's attachments and comments from
 * FeedAttachDB and FeedCommentDB, and the paging queries step backwards through update_time.
 */
package com.ixvitro.bossmailQNew.feedDatabase;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.Feed;
import com.ixvitro.bossmailQNew.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Concrete FeedAbstractDB for Feed; every statement here runs on the inherited sdb, and
 * getTableName returns the "feed" table for the base class.
 */
public class FeedDB extends FeedAbstractDB<Feed> {

    /**
     * Also used directly by removeItem, delItem and the create and drop SQL, which do not go
     * through getTableName.
     */
    protected static final String TABLE_NAME = "feed";

    /**
     * Local row id, declared integer primary key in getCreateSQL; itemToContentValues never puts
     * it, so SQLite assigns it on insert.
     */
    protected static final String ID  = "id";
    /**
     * Most lookups, updates and removeItem match on this column rather than on the local ID.
     */
    protected static final String FEEDID  = "feedid";
    protected static final String SOURCE_TYPE  = "source_type";
    protected static final String SOURCE_FEED_ID  = "source_feed_id";
    protected static final String SOURCE_PERSON_ID  = "source_person_id";
    protected static final String PERSON_ID  = "person_id";
    protected static final String CONTENT = "content";
    protected static final String ATID = "atid";
    protected static final String RECV_TYPE = "recv_type";
    /**
     * Matched as a comma-separated list of department ids by the four LIKE patterns of the
     * visibility filter, so a department only counts as a whole element.
     */
    protected static final String RECV_DEPT = "recv_dept";
    protected static final String XPOSITION = "xposition";
    protected static final String YPOSITION = "yposition";
    protected static final String LOCATIONSTR = "locationstr";
    /**
     * Values used in this class: 1 marks a row deleted and hides it from every list query,
     * setStateSendFail turns 2 into 3, delFailureItem only deletes rows in 3, and
     * setStateSendSuccess writes 0.
     */
    protected static final String STATE = "state";
    protected static final String UPDATE_TIME = "update_time";
    /**
     * Must be nonzero for a row to appear in any of the "Down" queries; written by setIsDown,
     * updateFeedDown and full updates.
     */
    protected static final String ISDOWN = "isdown";
    protected static final String ISHADAUTH = "ishadauth";
    /**
     * Any nonzero value hides a row from every list query and from both Show lookups;
     * updatePersonFeedForbidden sets it for all feeds of one person.
     */
    protected static final String ISFORBIDDEN = "isforbidden";

    /**
     * Cached cursor column indexes, static so shared by every FeedDB instance; 0 means not looked
     * up yet, and only isForbiddenPos is tested for that.
     */
    protected static int idPos = 0;
    protected static int feedIdPos = 0;
    protected static int sourceTypePos = 0;
    protected static int sourceFeediIdPos = 0;
    protected static int sourcePersonIdPos = 0;
    protected static int personIdPos = 0;
    protected static int contentPos = 0;
    protected static int atIdPos = 0;
    protected static int recvTypePos = 0;
    protected static int recvDeptPos = 0;
    protected static int xPositionPos = 0;
    protected static int yPositionPos = 0;
    protected static int locationStrPos = 0;
    protected static int updateTimePos = 0;
    protected static int statePos = 0;
    protected static int isDownPos = 0;
    protected static int isHadAuthPos = 0;
    protected static int isForbiddenPos = 0;

    @Override
    public long addItem(Feed item) {
        // Inserts the feed without an id, so SQLite gives the new row its own local id, and
        // returns what sdb.insert reports.
        return sdb.insert(getTableName(), null,  itemToContentValues(item));
    }

    /**
     * Reads the current row of a select * cursor into a new Feed; the caller positions the cursor
     * before the call and closes it afterwards.
     */
    @Override
    public Feed cursorToItem(Cursor cursor) {
        Feed item = new Feed();
        // column indexes are looked up once and cached
        if(isForbiddenPos == 0) {
            // Testing isForbiddenPos works because isforbidden is the last column in getCreateSQL,
            // index 17 of a select * cursor, so it is nonzero once the lookup has run; all queries
            // in this class use select *, so the cached indexes match each of their cursors.
            idPos = cursor.getColumnIndex(ID);
            feedIdPos = cursor.getColumnIndex(FEEDID);
            sourceTypePos = cursor.getColumnIndex(SOURCE_TYPE);
            sourceFeediIdPos = cursor.getColumnIndex(SOURCE_FEED_ID);
            sourcePersonIdPos = cursor.getColumnIndex(SOURCE_PERSON_ID);
            personIdPos = cursor.getColumnIndex(PERSON_ID);
            contentPos = cursor.getColumnIndex(CONTENT);
            atIdPos = cursor.getColumnIndex(ATID);
            recvTypePos = cursor.getColumnIndex(RECV_TYPE);
            recvDeptPos = cursor.getColumnIndex(RECV_DEPT);
            xPositionPos = cursor.getColumnIndex(XPOSITION);
            yPositionPos = cursor.getColumnIndex(YPOSITION);
            locationStrPos = cursor.getColumnIndex(LOCATIONSTR);
            statePos = cursor.getColumnIndex(STATE);
            updateTimePos = cursor.getColumnIndex(UPDATE_TIME);
            isDownPos = cursor.getColumnIndex(ISDOWN);
            isHadAuthPos = cursor.getColumnIndex(ISHADAUTH);
            isForbiddenPos = cursor.getColumnIndex(ISFORBIDDEN);
        }

        // Numeric columns are read with getLong or getShort to match the Feed field types; text
        // columns such as content or recv_dept come back null when stored as null.
        item.id = cursor.getLong(idPos);
        item.feedId = cursor.getLong(feedIdPos);
        item.sourceType = cursor.getLong(sourceTypePos);
        item.sourceFeedId = cursor.getLong(sourceFeediIdPos);
        item.sourcePersonId = cursor.getLong(sourcePersonIdPos);
        item.personId = cursor.getLong(personIdPos);
        item.content = cursor.getString(contentPos);
        item.atId = cursor.getString(atIdPos);
        item.recv_type = cursor.getShort(recvTypePos);
        item.recv_department = cursor.getString(recvDeptPos);
        item.xPosition = cursor.getString(xPositionPos);
        item.yPosition = cursor.getString(yPositionPos);
        item.locationStr = cursor.getString(locationStrPos);
        item.updateTime = cursor.getLong(updateTimePos);
        item.state = cursor.getShort(statePos);
        item.isDown = cursor.getShort(isDownPos);
        item.isHadAuth = cursor.getShort(isHadAuthPos);
        item.isForbidden = cursor.getShort(isForbiddenPos);

        return item;
    }

    @Override
    public ContentValues itemToContentValues(Feed item) {
        // Holds every column except id, so updateItem never changes a row's local id and addItem
        // leaves it to SQLite.
        ContentValues value = new ContentValues();
        value.put(FEEDID, item.feedId);
        value.put(SOURCE_TYPE, item.sourceType);
        value.put(SOURCE_FEED_ID, item.sourceFeedId);
        value.put(SOURCE_PERSON_ID, item.sourcePersonId);
        value.put(PERSON_ID, item.personId);
        value.put(CONTENT, item.content);
        value.put(ATID, item.atId);
        value.put(RECV_TYPE, item.recv_type);
        value.put(RECV_DEPT, item.recv_department);
        value.put(XPOSITION, item.xPosition);
        value.put(YPOSITION, item.yPosition);
        value.put(LOCATIONSTR, item.locationStr);
        value.put(STATE, item.state);
        value.put(UPDATE_TIME, item.updateTime);
        value.put(ISDOWN, item.isDown);
        value.put(ISHADAUTH, item.isHadAuth);
        value.put(ISFORBIDDEN, item.isForbidden);

        return value;
    }

    public Feed getFeedbyId(long id) {
        Feed feed= null;
        // Matches on feedid with no state, forbidden or visibility condition; returns the first
        // matching row, or null when none matches.
        Cursor mcursor = sdb.rawQuery("select * from " + getTableName() + " where "+FEEDID+" = "+id+"", null);
        if (mcursor.moveToNext()) {
            feed = cursorToItem(mcursor);
        }
        mcursor.close();
        return feed;
    }

    public Feed getFeedShowbyId(long id) {
        Feed feed= null;
        // Same feedid lookup, but only for a row that is not forbidden and is visible to the
        // current account. The four LIKE arguments are deptId exactly, deptId then a comma, a
        // comma then deptId, and deptId between commas; with deptId 12, recv_dept "5,12,30"
        // matches the last pattern while "112" matches none. Rows in state 1 are still returned.
        Cursor mcursor = sdb.rawQuery("select * from " + getTableName() + " where "
                +FEEDID+" = "+id+" and "+ISFORBIDDEN+" = 0 and ( "+"person_id = "+ GlobalData.currentAccount.person.personId+" or "+"recv_type = 0 " +
                " or ( "+RECV_DEPT+" like ? escape '/' ) or ( "+RECV_DEPT+" like ? escape '/' )"+" or ( "+RECV_DEPT+" like ? escape '/' )"+" or ( "+RECV_DEPT+" like ? escape '/' )"+" )", new String[]{
                "" + GlobalData.currentAccount.person.deptId, GlobalData.currentAccount.person.deptId
                + ",%", "%," + GlobalData.currentAccount.person.deptId, "%," + GlobalData.currentAccount.person.deptId + ",%"});
        if (mcursor.moveToNext()) {
            feed = cursorToItem(mcursor);
        }
        mcursor.close();
        return feed;
    }

    public Feed getFeedShowbyDBId(long id) {
        Feed feed= null;
        // Same visibility and forbidden conditions as getFeedShowbyId, keyed on the local ID
        // instead of feedid.
        Cursor mcursor = sdb.rawQuery("select * from " + getTableName() + " where "
                +ID+" = "+id+" and "+ISFORBIDDEN+" = 0 and ( "+PERSON_ID+" = "+ GlobalData.currentAccount.person.personId+" or "+RECV_TYPE+" = 0 " +
                " or ( "+RECV_DEPT+" like ? escape '/' ) or ( "+RECV_DEPT+" like ? escape '/' )"+" or ( "+RECV_DEPT+" like ? escape '/' )"+" or ( "+RECV_DEPT+" like ? escape '/' )"+" )", new String[]{
                "" + GlobalData.currentAccount.person.deptId, GlobalData.currentAccount.person.deptId + ",%",
                "%," + GlobalData.currentAccount.person.deptId, "%," + GlobalData.currentAccount.person.deptId + ",%"});
        if (mcursor.moveToNext()) {
            feed = cursorToItem(mcursor);
        }
        mcursor.close();
        return feed;
    }

    public List<Feed> getLastestFeed(int number) {
        List<Feed> feeds = new ArrayList<Feed>();
        // Newest first by update_time, at most number rows. The LIMIT value is the fifth bound
        // argument after the four department patterns, so the array order must follow the order of
        // the ? marks in the SQL.
        Cursor mcursor = sdb.rawQuery("select * from " + getTableName()
                + " where "+STATE+" != 1 " + " and ( "+"person_id = "+ GlobalData.currentAccount.person.personId+" or "+"recv_type = 0 " +
                " or ( "+RECV_DEPT+" like ? escape '/' )"+" or ( "+RECV_DEPT+" like ? escape '/' )"+" or ( "+RECV_DEPT+" like ? escape '/' )"+" or ( "+RECV_DEPT+" like ? escape '/' )"+" )"+
                " and "+ISFORBIDDEN+" = 0 "+" order by " + UPDATE_TIME + " desc limit ?", new String[]{
                "" + GlobalData.currentAccount.person.deptId, GlobalData.currentAccount.person.deptId
                + ",%", "%," + GlobalData.currentAccount.person.deptId, "%," + GlobalData.currentAccount.person.deptId + ",%", "" + number});
        while (mcursor.moveToNext()) {
            feeds.add(cursorToItem(mcursor));
        }
        mcursor.close();
        return feeds;
    }

    public List<Feed> getLastestFeedDown(int number) {
        // Like getLastestFeed but only for rows with isdown nonzero; each returned feed also gets
        // its attachments, praise comments and text comments, which costs three extra lookups per
        // row.
        FeedAttachDB attachsDB = new FeedAttachDB();
        FeedCommentDB commentsDB = new FeedCommentDB();
        List<Feed> feeds = new ArrayList<Feed>();
        Cursor mcursor = sdb.rawQuery("select * from " + getTableName() + " where "+ISDOWN+" != 0 " + " and "+STATE+" != 1 " +" and "+ISFORBIDDEN+" = 0 "+
                " and ( "+"person_id = "+ GlobalData.currentAccount.person.personId+" or "+"recv_type = 0 " +
                " or ( "+RECV_DEPT+" like ? escape '/' )"+" or ( "+RECV_DEPT+" like ? escape '/' )"+" or ( "+RECV_DEPT+" like ? escape '/' )"+" or ( "+RECV_DEPT+" like ? escape '/' )"+" )"+
                " order by " + UPDATE_TIME + " desc limit ?", new String[]{
                "" + GlobalData.currentAccount.person.deptId, GlobalData.currentAccount.person.deptId
                + ",%", "%," + GlobalData.currentAccount.person.deptId, "%," + GlobalData.currentAccount.person.deptId + ",%", "" + number});
        while(mcursor.moveToNext()) {
            Feed feed = cursorToItem(mcursor);

            // Rows in state 3 get their attachments by local id and all others by feedid;
            // setStateSendSuccess is what later writes a feedid into such a row by its local id.
            if(feed.state != 3)
                feed.setAttachList(attachsDB.getFeedAttachsbyId(feed.feedId));
            else
                feed.setAttachList(attachsDB.getFeedAttachsbyIdInFeed(feed.id));

            // Praise and text comments are always fetched by feedid, including for state 3 rows.
            feed.setPraiseComments(commentsDB.getFeedPraiseCommentsbyId(feed.feedId));
            feed.setCommonComments(commentsDB.getFeedTextCommentTextsbyId(feed.feedId));
            feeds.add(feed);
        }
        mcursor.close();
        return feeds;
    }

    /**
     * Runs the same query and the same filling as getLastestFeedDown, so both return the same list
     * for the same number.
     */
    public List<Feed> getLastestUpdateFeed(int number) {
        FeedAttachDB attachsDB = new FeedAttachDB();
        FeedCommentDB commentsDB = new FeedCommentDB();
        List<Feed> feeds = new ArrayList<Feed>();
        Cursor mcursor = sdb.rawQuery("select * from " + getTableName() + " where "+ISDOWN+" != 0 " + " and "+STATE+" != 1 " +" and "+ISFORBIDDEN+" = 0 "+
                " and ( "+"person_id = "+ GlobalData.currentAccount.person.personId+" or "+"recv_type = 0 " +
                " or ( "+RECV_DEPT+" like ? escape '/' )"+" or ( "+RECV_DEPT+" like ? escape '/' )"+" or ( "+RECV_DEPT+" like ? escape '/' )"+" or ( "+RECV_DEPT+" like ? escape '/' )"+" )"+
                " order by " + UPDATE_TIME + " desc limit ?", new String[]{
                "" + GlobalData.currentAccount.person.deptId, GlobalData.currentAccount.person.deptId
                + ",%", "%," + GlobalData.currentAccount.person.deptId, "%," + GlobalData.currentAccount.person.deptId + ",%", "" + number});
        while(mcursor.moveToNext()) {
            Feed feed = cursorToItem(mcursor);

            if(feed.state != 3)
                feed.setAttachList(attachsDB.getFeedAttachsbyId(feed.feedId));
            else
                feed.setAttachList(attachsDB.getFeedAttachsbyIdInFeed(feed.id));

            feed.setPraiseComments(commentsDB.getFeedPraiseCommentsbyId(feed.feedId));
            feed.setCommonComments(commentsDB.getFeedTextCommentTextsbyId(feed.feedId));
            feeds.add(feed);
        }
        mcursor.close();
        return feeds;
    }

    public List<Feed> getCountFeedDown(long updateTime, int number) {
        FeedAttachDB attachsDB = new FeedAttachDB();
        FeedCommentDB commentsDB = new FeedCommentDB();
        List<Feed> feeds = new ArrayList<Feed>();
        // Next page of downloaded feeds strictly older than updateTime; pass the update_time of
        // the last feed on the previous page. Example: if that page ended at 1000, rows at 999 and
        // below qualify, newest first, up to number of them.
        Cursor mcursor = sdb.rawQuery("select * from " + getTableName() + " where "+ISDOWN+" != 0 "
                +" and "+UPDATE_TIME+" < "+updateTime + " and "+STATE+" != 1 "+" and "+ISFORBIDDEN+" = 0 "+
                " and ( "+"person_id = "+ GlobalData.currentAccount.person.personId+" or "+"recv_type = 0 " +
                " or ( "+RECV_DEPT+" like ? escape '/' )"+" or ( "+RECV_DEPT+" like ? escape '/' )"+" or ( "+RECV_DEPT+" like ? escape '/' )"+" or ( "+RECV_DEPT+" like ? escape '/' )"+" )"+
                " order by " + UPDATE_TIME + " desc limit ?", new String[]{
                "" + GlobalData.currentAccount.person.deptId, GlobalData.currentAccount.person.deptId
                + ",%", "%," + GlobalData.currentAccount.person.deptId, "%," + GlobalData.currentAccount.person.deptId + ",%", "" + number});

        while(mcursor.moveToNext()) {
            Feed feed = cursorToItem(mcursor);

            if(feed.state != 3)
                feed.setAttachList(attachsDB.getFeedAttachsbyId(feed.feedId));
            else
                feed.setAttachList(attachsDB.getFeedAttachsbyIdInFeed(feed.id));

            feed.setPraiseComments(commentsDB.getFeedPraiseCommentsbyId(feed.feedId));
            feed.setCommonComments(commentsDB.getFeedTextCommentTextsbyId(feed.feedId));
            feeds.add(feed);
        }
        mcursor.close();
        return feeds;
    }

    public List<Feed> getCountFeed(long updateTime, int number) {
        List<Feed> feeds = new ArrayList<Feed>();
        // Same backward paging as getCountFeedDown, without the isdown condition and without
        // loading attachments or comments.
        Cursor mcursor = sdb.rawQuery("select * from " + getTableName()
                +" where "+UPDATE_TIME+" < "+updateTime + " and "+STATE+" != 1 "+" and "+ISFORBIDDEN+" = 0 "+
                " and ( "+"person_id = "+ GlobalData.currentAccount.person.personId+" or "+"recv_type = 0 " +
                " or ( "+RECV_DEPT+" like ? escape '/' )"+" or ( "+RECV_DEPT+" like ? escape '/' )"+" or ( "+RECV_DEPT+" like ? escape '/' )"+" or ( "+RECV_DEPT+" like ? escape '/' )"+" )"+
                " order by " + UPDATE_TIME + " desc limit ?", new String[]{
                "" + GlobalData.currentAccount.person.deptId, GlobalData.currentAccount.person.deptId
                + ",%", "%," + GlobalData.currentAccount.person.deptId, "%," + GlobalData.currentAccount.person.deptId + ",%", "" + number});
        while (mcursor.moveToNext()) {
            feeds.add(cursorToItem(mcursor));
        }
        mcursor.close();
        return feeds;
    }

    public List<Feed> getLastestFeedByPersonId(long personId, int number) {
        List<Feed> feeds = new ArrayList<Feed>();
        // Feeds posted by personId, still limited by the current account's visibility, so another
        // person's feed with nonzero recv_type and a recv_dept that lacks the account's department
        // is left out.
        Cursor mcursor = sdb.rawQuery("select * from " + getTableName() + " where " + PERSON_ID +" = " + personId + " and "+STATE+" != 1 "
                + " and ( "+"person_id = "+ GlobalData.currentAccount.person.personId+" or "+"recv_type = 0 " +
                " or ( "+RECV_DEPT+" like ? escape '/' )"+" or ( "+RECV_DEPT+" like ? escape '/' )"+" or ( "+RECV_DEPT+" like ? escape '/' )"+" or ( "+RECV_DEPT+" like ? escape '/' )"+" )"
                +" and "+ISFORBIDDEN+" = 0 "+" order by " + UPDATE_TIME + " desc limit ?", new String[]{
                "" + GlobalData.currentAccount.person.deptId, GlobalData.currentAccount.person.deptId
                + ",%", "%," + GlobalData.currentAccount.person.deptId, "%," + GlobalData.currentAccount.person.deptId + ",%", "" + number});
        while (mcursor.moveToNext()) {
            feeds.add(cursorToItem(mcursor));
        }
        mcursor.close();
        return feeds;
    }

    public List<Feed> getLastestFeedDownByPersonId(long personId, int number) {
        FeedAttachDB attachsDB = new FeedAttachDB();
        FeedCommentDB commentsDB = new FeedCommentDB();
        List<Feed> feeds = new ArrayList<Feed>();
        // Combines the personId condition with the isdown condition and the attachment and comment
        // filling of getLastestFeedDown.
        Cursor mcursor = sdb.rawQuery("select * from " + getTableName() + " where " + PERSON_ID +" = " + personId + " and "+ISDOWN+" != 0 "+" and "+STATE+" != 1 "
                + " and "+ISFORBIDDEN+" = 0 "+" and ( "+"person_id = "+ GlobalData.currentAccount.person.personId+" or "+"recv_type = 0 " +
                " or ( "+RECV_DEPT+" like ? escape '/' )"+" or ( "+RECV_DEPT+" like ? escape '/' )"+" or ( "+RECV_DEPT+" like ? escape '/' )"+" or ( "+RECV_DEPT+" like ? escape '/' )"+" )"
                + " order by " + UPDATE_TIME + " desc limit ?", new String[]{
                "" + GlobalData.currentAccount.person.deptId, GlobalData.currentAccount.person.deptId
                + ",%", "%," + GlobalData.currentAccount.person.deptId, "%," + GlobalData.currentAccount.person.deptId + ",%", "" + number});
        while(mcursor.moveToNext()) {
            Feed feed = cursorToItem(mcursor);

            if(feed.state != 3)
                feed.setAttachList(attachsDB.getFeedAttachsbyId(feed.feedId));
            else
                feed.setAttachList(attachsDB.getFeedAttachsbyIdInFeed(feed.id));

            feed.setPraiseComments(commentsDB.getFeedPraiseCommentsbyId(feed.feedId));
            feed.setCommonComments(commentsDB.getFeedTextCommentTextsbyId(feed.feedId));
            feeds.add(feed);
        }
        mcursor.close();
        return feeds;
    }

    public List<Feed> getCountFeedDownByPersonId(long personId, long updateTime, int number) {
        FeedAttachDB attachsDB = new FeedAttachDB();
        FeedCommentDB commentsDB = new FeedCommentDB();
        List<Feed> feeds = new ArrayList<Feed>();
        // Paged form of getLastestFeedDownByPersonId: only rows of personId whose update_time is
        // below updateTime, newest first.
        Cursor mcursor = sdb.rawQuery("select * from " + getTableName() + " where " + PERSON_ID +" = " + personId
                + " and "+ISDOWN+" != 0 "+" and "+UPDATE_TIME+" < "+updateTime + " and "+STATE+" != 1 "+" and "+ISFORBIDDEN+" = 0 "+
                " and ( "+"person_id = "+ GlobalData.currentAccount.person.personId+" or "+"recv_type = 0 " +
                " or ( "+RECV_DEPT+" like ? escape '/' )"+" or ( "+RECV_DEPT+" like ? escape '/' )"+" or ( "+RECV_DEPT+" like ? escape '/' )"+" or ( "+RECV_DEPT+" like ? escape '/' )"+" )"+
                " order by " + UPDATE_TIME + " desc limit ?", new String[]{
                "" + GlobalData.currentAccount.person.deptId, GlobalData.currentAccount.person.deptId
                + ",%", "%," + GlobalData.currentAccount.person.deptId, "%," + GlobalData.currentAccount.person.deptId + ",%", "" + number});

        while(mcursor.moveToNext()) {
            Feed feed = cursorToItem(mcursor);

            if(feed.state != 3)
                feed.setAttachList(attachsDB.getFeedAttachsbyId(feed.feedId));
            else
                feed.setAttachList(attachsDB.getFeedAttachsbyIdInFeed(feed.id));

            feed.setPraiseComments(commentsDB.getFeedPraiseCommentsbyId(feed.feedId));
            feed.setCommonComments(commentsDB.getFeedTextCommentTextsbyId(feed.feedId));
            feeds.add(feed);
        }
        mcursor.close();
        return feeds;
    }

    public List<Feed> getCountFeedByPersonId(long personId, long updateTime, int number) {
        List<Feed> feeds = new ArrayList<Feed>();
        // Paged personId query without the isdown condition and without attachments or comments.
        Cursor mcursor = sdb.rawQuery("select * from " + getTableName() + " where " + PERSON_ID +" = " + personId
                +" and "+UPDATE_TIME+" < "+updateTime + " and "+STATE+" != 1 "+" and "+ISFORBIDDEN+" = 0 "+
                " and ( "+"person_id = "+ GlobalData.currentAccount.person.personId+" or "+"recv_type = 0 " +
                " or ( "+RECV_DEPT+" like ? escape '/' )"+" or ( "+RECV_DEPT+" like ? escape '/' )"+" or ( "+RECV_DEPT+" like ? escape '/' )"+" or ( "+RECV_DEPT+" like ? escape '/' )"+" )"+
                " order by " + UPDATE_TIME + " desc limit ?", new String[]{
                "" + GlobalData.currentAccount.person.deptId, GlobalData.currentAccount.person.deptId
                + ",%", "%," + GlobalData.currentAccount.person.deptId, "%," + GlobalData.currentAccount.person.deptId + ",%", "" + number});
        while (mcursor.moveToNext()) {
            feeds.add(cursorToItem(mcursor));
        }
        mcursor.close();
        return feeds;
    }

    @Override
    public void removeItem(Feed item) {
        // Deletes by feedid, so every row with that feedid is removed; delItem instead deletes one
        // row by its local id.
        this.sdb.delete(TABLE_NAME, FEEDID + "=?", new String[]{item.feedId + ""});
    }

    public void delItem(long id) {
        this.sdb.delete(TABLE_NAME, ID + "=?", new String[]{id + ""});
    }

    public void delFailureItem(long id) {
        // Removes the row only while it is in state 3; a row whose state has since changed stays.
        sdb.execSQL("delete from " + getTableName() + " where "+ID+" = "+id+" and "+STATE+" = "+3);
    }

    public void deleteAllItem() {
        // Empties the table but keeps its schema.
        sdb.execSQL("delete from " + getTableName());
    }

    public void delItemByPersonIds(List<Long> personIds) {
        // Issues one delete per id as a separate statement; an empty list does nothing.
        for(Long personId:personIds) {
            delItemByPersonId(personId);
        }
    }

    public void delItemByPersonId(long personId) {
        // Removes every feed of that person, whatever its state or visibility.
        this.sdb.delete(getTableName(), " "+PERSON_ID+" = ? ", new String[]{personId + ""});
    }

    public void addOrUpdateItems(List<Feed> items, boolean isDown){
        // Merges a list into the table one feed at a time through coverItem; the single isDown
        // flag applies to every item.
        for(Feed item:items) {
            coverItem(item, isDown);
        }
    }

    public void coverItem(Feed item, boolean isDown){
        // isExist counts the rows with this feedid, and a count of zero means the whole feed is
        // inserted.
        if(isExist(item.feedId) < 1)//没有该feed
            addItem(item);
        else {
            // For an existing row, isDown true overwrites every column except id through
            // updateItem; otherwise setState changes only state, person_id and isforbidden and
            // keeps the stored content.
            if(isDown)
                updateItem(item);
            else
                setState(item);
        }
    }

    public void setFeedsStateDel(List<Long> feedIds) {
        // Marks each feed deleted (state 1) instead of removing the row, which hides it from every
        // list query.
        for(Long feedId:feedIds) {
            setStateDel(feedId);
        }
    }

    public void updateFeedDown(Feed item) {
        // Overwrites the content columns of the rows with this feedid but leaves state,
        // update_time, person_id and isforbidden as stored. The bound values follow the ? marks
        // one for one, fourteen in all, with feedId last for the WHERE clause.
        sdb.execSQL("update " + getTableName() + " set "+ISDOWN+" = ?,"
                + " " +SOURCE_TYPE+ " = ?,"
                + " " +SOURCE_PERSON_ID+ " = ?,"
                + " " +SOURCE_FEED_ID+ " = ?,"
                + " " +CONTENT+ " = ?,"
                + " " +ATID+ " = ?,"
                + " " +RECV_TYPE+ " = ?,"
                + " " +RECV_DEPT+ " = ?,"
                + " " +XPOSITION+ " = ?,"
                + " " +YPOSITION+ " = ?,"
                + " " +LOCATIONSTR+ " = ?,"
                + " " +ISDOWN +" = ?,"
                + " " +ISHADAUTH + " = ?"
                + " where "+FEEDID+"= ?", new Object[]{
                item.isDown, item.sourceType, item.sourcePersonId, item.sourceFeedId,
                item.content, item.atId, item.recv_type, item.recv_department,
                item.xPosition, item.yPosition, item.locationStr,
                item.isDown, item.isHadAuth, item.feedId});
    }

    public void setItemsIsDown(List<Feed> items) {
        // Copies each item's isDown onto its stored row, matched by feedid.
        for(Feed item:items) {
            setIsDown(item);
        }
    }

    public void setIsDown(Feed item) {
        sdb.execSQL("update " + getTableName() + " set "+ISDOWN+" = " + item.isDown
                + " where "+FEEDID+"=" + item.feedId);
    }

    public void setStateSendFail() {
        // Turns every row in state 2 into state 3 in one statement, whoever owns it.
        sdb.execSQL("update " + getTableName() + " set "+STATE+" = "+3
                +" where "+STATE+"= "+2);
    }

    public void setStateSendSuccess(Feed item) {
        // Sets the row with the given local id to state 0 and writes the item's update_time and
        // feedid into it; the person_id condition limits this to rows of the current account, so
        // nothing changes if the id belongs to another person.
        sdb.execSQL("update " + getTableName() + " set "+STATE+" = "+ 0
                +", "+UPDATE_TIME+" = "+item.updateTime+", "+FEEDID+" = "+item.feedId+" where "+ID+" = "+item.id
                +" and "+PERSON_ID+" = "+ GlobalData.currentAccount.person.personId);
    }

    /**
     * Returns how many rows carry this feedid, 0 if none; the count can exceed 1, and coverItem
     * treats anything below 1 as absent.
     */
    public int isExist(long feedId) {
        int result = 0;
        Cursor mcursor = sdb.rawQuery("select count("+FEEDID+") from " + getTableName()
                + " where "+FEEDID+" = "+feedId, null);
        if (mcursor.moveToNext()) {
            result = mcursor.getInt(0);
        }
        mcursor.close();
        return result;
    }

    public void setState(Feed item) {
        // Changes only state, person_id and isforbidden of the rows with the item's feedid; all
        // other columns keep their stored values.
        sdb.execSQL("update " + getTableName() + " set "+STATE+" = "+item.state +", "+PERSON_ID+" = " + item.personId +
                ", "+ISFORBIDDEN+" = " + item.isForbidden +" where "+FEEDID+"=" + item.feedId);
    }

    public void setStateDel(long feedId) {
        sdb.execSQL("update " + getTableName() + " set "+STATE+" = "+1 +" where "+FEEDID+"=" + feedId);
    }

    public void setIsHadAuth(long feedId, short isHadAuth) {
        // Sets ishadauth on the rows with this feedid and leaves every other column alone.
        sdb.execSQL("update " + getTableName() + " set "+ISHADAUTH+" = "+isHadAuth +" where "+FEEDID+"=" + feedId);
    }
    
    public void updatePersonFeedForbidden(long personId, int isForbidden) {
        // Applies isForbidden to every feed of personId; any nonzero value hides them from the
        // list queries, and 0 makes them visible again.
        sdb.execSQL("update " + getTableName() + " set "+ISFORBIDDEN+" = "+isForbidden +" where "+PERSON_ID+" = " + personId);
    }

    public void updatePersonsFeedForbidden(List<Long> personId, int isForbidden) {
        // One update per person id; an empty list changes nothing.
        for(Long per:personId) {
            updatePersonFeedForbidden(per, isForbidden);
        }
    }

    @Override
    public void updateItem(Feed item){
        // Full overwrite keyed by feedid; if no row has that feedid, nothing changes and nothing
        // is inserted.
        ContentValues values = itemToContentValues(item);
        sdb.update(getTableName(), values, FEEDID + "=?", new String[]{item.feedId + ""});
    }

    @Override
    public void updateItemField(Long id,String fieldName,String fieldStr){
        // Sets the one column named by fieldName to a string on the rows whose feedid equals id,
        // through the base class's updateItemByField; id must not be null, since toString is
        // called on it.
        ContentValues values = new ContentValues();
        values.put(fieldName, fieldStr);
        super.updateItemByField(FEEDID, id.toString(), values);
    }

    public static String getCreateSQL() {
        // id integer primary key lets SQLite assign row ids; under SQLite's type affinity rules,
        // the long and short columns get numeric affinity and the varchar columns text affinity.
        // isforbidden must stay the last column, since the cache check in cursorToItem depends on
        // its index being nonzero.
        return "create table if not exists " +TABLE_NAME+"("
                +ID+" integer primary key,"
                +FEEDID+" long,"
                +SOURCE_TYPE+" short,"
                +SOURCE_FEED_ID+" long,"
                +SOURCE_PERSON_ID+" long,"
                +PERSON_ID+" long,"
                +CONTENT+" varchar,"
                +ATID+" varchar,"
                +RECV_TYPE+" short,"
                +RECV_DEPT+" varchar,"
                +XPOSITION+" varchar,"
                +YPOSITION+" varchar,"
                +LOCATIONSTR+" varchar,"
                +STATE+" short,"
                +UPDATE_TIME+" long,"
                +ISDOWN+" short,"
                +ISHADAUTH+" short,"
                +ISFORBIDDEN+" short"+" );";
    }

    public static String getDestroySQL() {
        // Drops the table, with all its rows, if it exists.
        return "drop table if exists "+TABLE_NAME +";";
    }

    @Override
    protected String getTableName() {
        // Table name that the queries here and the base class use.
        return TABLE_NAME;
    }
}
