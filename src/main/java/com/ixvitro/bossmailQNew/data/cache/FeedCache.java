/*
 * Keeps an in-memory list of displayed feed posts, shared by every instance through a static
 * field, and keeps it in step with the feed, attachment and comment tables. Loaders read pages
 * from the database and wrap each row in a FeedItem, then either return the result, replace the
 * cache or append to it. State changes from sending, failing, commenting and praising are applied
 * to the cached items while the list is locked. Registered IFeedNotice listeners are then told,
 * and the cache is trimmed to its maximum by dropping the smallest ids. Failed comments, praises
 * and cover uploads stored in the database are resent from here.
 */
package com.ixvitro.bossmailQNew.data.cache;

import com.ixvitro.bossmailQNew.activity.feed.callback.CreateNewCommentCallback;
import com.ixvitro.bossmailQNew.activity.feed.callback.CreateNewPraiseCallback;
import com.ixvitro.bossmailQNew.activity.feed.callback.DelCommentCallback;
import com.ixvitro.bossmailQNew.activity.feed.callback.DelPraiseCallback;
import com.ixvitro.bossmailQNew.activity.feed.item.FeedCommentItem;
import com.ixvitro.bossmailQNew.activity.feed.item.FeedItem;
import com.ixvitro.bossmailQNew.activity.iupdate.IMainNotice;
import com.ixvitro.bossmailQNew.activity.iupdate.feed.IFeedNotice;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.Feed;
import com.ixvitro.bossmailQNew.data.entity.FeedAttach;
import com.ixvitro.bossmailQNew.data.entity.FeedBGData;
import com.ixvitro.bossmailQNew.data.entity.FeedComment;
import com.ixvitro.bossmailQNew.feedDatabase.FeedAttachDB;
import com.ixvitro.bossmailQNew.feedDatabase.FeedBGDataDB;
import com.ixvitro.bossmailQNew.feedDatabase.FeedCommentDB;
import com.ixvitro.bossmailQNew.feedDatabase.FeedDB;
import com.ixvitro.bossmailQNew.manage.feed.FeedHandlerManager;
import com.ixvitro.bossmailQNew.manage.feed.FeedMessageCache;
import com.ixvitro.bossmailQNew.socket.attach.FeedBGFileMsg;
import com.ixvitro.bossmailQNew.util.FileUtil;
import com.ixvitro.comm.thread.core.BQQueueManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class FeedCache {
	private static final Logger logger = Logger.getLogger("");
	private static FeedCache instance;
	/**
	 * Static, so every FeedCache instance shares the same cached items; each method here that
	 * changes it does so while holding the list object's own monitor, and getFeedList hands out
	 * this same list.
	 */
	private static List<FeedItem> feedList = new ArrayList<FeedItem>();
	public static long lastUpdateTime = 0;
	public static int currentShowNum = 0;
	private List<IFeedNotice> iNoticeList = new ArrayList<IFeedNotice>();
	/**
	 * Holds the page most recently loaded by loadLocalMoreData or getLoadFeedItem; each of those
	 * replaces it with a new list, so getAddFeedList returns only the latest page, which has
	 * already been appended to feedList.
	 */
	private List<FeedItem> addFeedList = new ArrayList<FeedItem>();
	/**
	 * Upper bound enforced only by addFeeds and addNewFeed; the loaders that clear or append to
	 * feedList do not trim it.
	 */
	private static final int MAX_FEED_NUM = 100;
	/**
	 * Set from outside; reSetUnreadFeed uses it, when non-null, to clear the main screen's feed
	 * mark.
	 */
	public IMainNotice iMainNotice = null;

	/**
	 * True when any of the ten newest rows is not yet downloaded; set by checkFeedNotice and
	 * cleared by reSetUnreadFeed.
	 */
	public boolean isFeedNoticeShow = false;

	/**
	 * The constructor queries the database through checkFeedNotice, so the first getInstance call
	 * does a read.
	 */
	public FeedCache() {
		checkFeedNotice();
	}

	/**
	 * Each candidate runs checkFeedNotice's query in its constructor, even one that is then
	 * discarded.
	 */
	public static FeedCache getInstance() {
		if (instance == null) {
			// Threads racing here all get the one instance that is kept (the main screen's notice
			// set on a lost one never showed).
			FeedCache created = new FeedCache();
			synchronized (FeedCache.class) {
				if (instance == null)
					instance = created;
			}
		}
		return instance;
	}

	/**
	 * 初始化时判断标题固定提示的显示
	 */
	public void checkFeedNotice() {
		// Reads the ten newest feeds; if the read throws, the empty list stays and the notice ends
		// false. Example: isDown values 1, 1, 0 set the flag true at the third row.
		List<Feed> feedShowList = new ArrayList<Feed>();
		FeedDB feedDB = new FeedDB();
		feedDB.beginTransaction();
		try {
			feedShowList = feedDB.getLastestFeed(10);
			feedDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			feedDB.endTransaction();
		}
		// 有未下载数据
		isFeedNoticeShow = false;
		for (Feed feed : feedShowList) {
			if (feed.isDown != 1) {
				isFeedNoticeShow = true;
				break;
			}
		}
	}

	/**
	 * 初始化数据
	 */
	public List<Feed> initData(int num) {
		logger.info("initData");
		List<Feed> feedShowList = new ArrayList<Feed>();
		FeedDB feedDB = new FeedDB();
		// Follows the begin, mark successful, end pattern used through this class: an exception is
		// printed, not thrown, and the method returns whatever the variable held, here the empty
		// list.
		feedDB.beginTransaction();
		try {
			// Returns the rows to the caller without touching feedList; initLocalData is the
			// variant that fills the cache.
			feedShowList = feedDB.getLastestFeed(num);
			feedDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			feedDB.endTransaction();
		}
		return feedShowList;
	}

	/**
	 * 初始化数据
	 */
	public void initLocalData(int num) {
		logger.info("initLocalData");
		List<Feed> feedShowList = new ArrayList<Feed>();
		FeedDB feedDB = new FeedDB();
		feedDB.beginTransaction();
		try {
			// Uses the Down query; a failed read leaves the empty list, so the cache below is then
			// cleared to nothing.
			feedShowList = feedDB.getLastestFeedDown(num);
			feedDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			feedDB.endTransaction();
		}
		// The list is cleared and refilled in place, so a list obtained earlier from
		// getFeedList() sees the new contents.
		synchronized (feedList) {
			feedList.clear();
			for (Feed item : feedShowList) {
				feedList.add(new FeedItem(item));
			}
		}

	}

	/**
	 * 加载本地更多数据
	 */
	public void loadLocalMoreData(long minId, int num) {
		// 取更多数据
		List<Feed> feedNewShowList = new ArrayList<Feed>();
		FeedDB feedDB;
		// minId and num go straight to the query. A fresh addFeedList is built under the lock of
		// the old one, then appended to feedList in a separate locked block.
		synchronized (addFeedList) {
			addFeedList = new ArrayList<FeedItem>();
			feedDB = new FeedDB();
			feedDB.beginTransaction();
			try {
				feedNewShowList = feedDB.getCountFeedDown(minId, num);
				feedDB.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				feedDB.endTransaction();
			}
			for (Feed item : feedNewShowList) {
				addFeedList.add(new FeedItem(item));
			}

		}
		// Appended at the end without sorting or trimming, so items keep the query's order and
		// feedList can grow past MAX_FEED_NUM.
		synchronized (feedList) {
			feedList.addAll(addFeedList);
		}

	}

	/**
	 * 加载更多数据
	 */
	public List<Feed> loadMoreData(long minId, int num) {
		// 取更多数据
		List<Feed> feedNewShowList = new ArrayList<Feed>();
		FeedDB feedDB = new FeedDB();
		feedDB.beginTransaction();
		try {
			// Like initData, returns rows without changing the cache.
			feedNewShowList = feedDB.getCountFeed(minId, num);
			feedDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			feedDB.endTransaction();
		}
		return feedNewShowList;
	}

	/**
	 * 按人获取
	 */
	public List<Feed> getFriendFeedList(long contactId, int num) {
		List<Feed> feedShowList = new ArrayList<Feed>();
		FeedDB feedDB = new FeedDB();
		feedDB.beginTransaction();
		try {
			// Same pattern keyed by contactId; the caller gets raw Feed rows.
			feedShowList = feedDB.getLastestFeedByPersonId(contactId, num);
			feedDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			feedDB.endTransaction();
		}
		return feedShowList;
	}

	/**
	 * 按人获取
	 */
	public List<FeedItem> getFriendFeedListDown(long contactId, int num) {
		List<FeedItem> feedShowList = new ArrayList<FeedItem>();
		List<Feed> feedListTemp = new ArrayList<Feed>();
		FeedDB feedDB = new FeedDB();
		feedDB.beginTransaction();
		try {
			// The Down variants wrap each row in a new FeedItem. These items are not added to
			// feedList, so cached state changes made later do not reach them.
			feedListTemp = feedDB.getLastestFeedDownByPersonId(contactId, num);
			feedDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			feedDB.endTransaction();
		}
		for (Feed feed : feedListTemp) {
			feedShowList.add(new FeedItem(feed));
		}
		return feedShowList;
	}

	/**
	 * 获取更多
	 */
	public List<Feed> getMoreFriendFeedList(long contactId, long minId, int num) {
		List<Feed> feedShowList = new ArrayList<Feed>();
		FeedDB feedDB = new FeedDB();
		feedDB.beginTransaction();
		try {
			feedShowList = feedDB.getCountFeedByPersonId(contactId, minId, num);
			feedDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			feedDB.endTransaction();
		}
		return feedShowList;
	}

	/**
	 * 获取更多
	 */
	public List<FeedItem> getMoreFriendFeedListDown(long contactId, long minId,
	        int num) {
		List<FeedItem> feedShowList = new ArrayList<FeedItem>();
		List<Feed> feedListTemp = new ArrayList<Feed>();
		FeedDB feedDB = new FeedDB();
		feedDB.beginTransaction();
		try {
			feedListTemp = feedDB.getCountFeedDownByPersonId(contactId, minId,
			        num);
			feedDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			feedDB.endTransaction();
		}
		for (Feed feed : feedListTemp) {
			feedShowList.add(new FeedItem(feed));
		}
		return feedShowList;
	}

	/**
	 * Returns the live shared list itself; the methods here iterate and modify it only while
	 * holding its monitor.
	 */
	public List<FeedItem> getFeedList() {
		return feedList;
	}

	public List<FeedItem> getAddFeedList() {
		return addFeedList;
	}

	/**
	 * 加入更新前数据
	 */
	public void addFeeds(List<FeedItem> feedList, boolean isAddToTop) {
		// 添加
		synchronized (this.feedList) {
			// The parameter feedList shadows the static field, hence this.feedList. The new items
			// are appended unsorted, then the item with the smallest getId() is removed until the
			// size is back to MAX_FEED_NUM; ties keep the first index because the comparison is
			// strict. Example: 98 cached plus 5 new gives 103, so three passes each scan the whole
			// list and drop the current minimum.
			this.feedList.addAll(feedList);
			// 删除旧数据
			while (this.feedList.size() > MAX_FEED_NUM) {
				int size = this.feedList.size();
				long minID = Long.MAX_VALUE;
				int clickNum = 0;
				for (int i = 0; i < size; i++) {
					FeedItem feedItem = this.feedList.get(i);
					if (feedItem.getId() < minID) {
						minID = feedItem.getId();
						clickNum = i;
					}
				}
				// 删除点击队列中最早的数据
				this.feedList.remove(clickNum);
			}
		}
	}

	/**
	 * 加入更新前数据
	 */
	public void addNewFeed(FeedItem feedItem) {
		// 添加
		synchronized (this.feedList) {
			logger.info("FeedCache addNewFeed " + feedItem.getFeed());
			// Sorts in FeedItem's natural order after each insert, then removes at most one item.
			// Example: 100 cached plus one new gives 101, and the item with the smallest getId()
			// is dropped, which may be the new one.
			this.feedList.add(feedItem);
			Collections.sort(this.feedList);
			// 删除旧数据
			if (this.feedList.size() > MAX_FEED_NUM) {
				int size = this.feedList.size();
				long minID = Long.MAX_VALUE;
				int clickNum = 0;
				for (int i = 0; i < size; i++) {
					FeedItem feedItemTemp = this.feedList.get(i);
					if (feedItemTemp.getId() < minID) {
						minID = feedItemTemp.getId();
						clickNum = i;
					}
				}
				// 删除点击队列中最早的数据
				this.feedList.remove(clickNum);
			}
		}
	}

	/**
	 * 将消息update情况更新
	 */
	public void changeFeedFailById(long id) {
		// Matches on the local id fi.getFeed().id, not getId(), and sets state 3, the value for
		// which the loaders below fetch attachments by local id. Listeners are notified even when
		// nothing matched, and while feedList is still locked.
		synchronized (feedList) {
			for (FeedItem fi : feedList) {
				if (fi.getFeed().id == id) {
					fi.getFeed().state = 3;
					break;
				}
			}
			noticeUpdateFeed();
		}
	}

	/**
	 * 将消息update情况更新
	 */
	public void changeFeedSendById(long id) {
		// Resets state to 0 for the item with that local id; unlike the failure path, no listener
		// is notified.
		synchronized (feedList) {
			for (FeedItem fi : feedList) {
				if (fi.getFeed().id == id) {
					fi.getFeed().state = 0;
					break;
				}
			}
		}
	}

	/**
	 * 将消息update情况更新
	 */
	public void changeFeedSuccessById(Feed feedNew) {
		// feedNew must carry both the local id and the new feedId, since both are used for
		// matching. isExist runs outside any transaction. If a row with that feedId is already
		// stored, the local failed copy is removed through deleteFailureFeed instead of being
		// updated.
		FeedDB feedDB = new FeedDB();
		FeedAttachDB feedAttachDB = new FeedAttachDB();
		// 说说是否已经接收了
		if (feedDB.isExist(feedNew.feedId) < 1) {
			// 未接收外部说说
			feedDB.beginTransaction();
			try {
				// Marking the row sent and moving attachments keyed by the local id over to the
				// new feedId both run inside the same transaction.
				feedDB.setStateSendSuccess(feedNew);
				// 更新附件中的id
				feedAttachDB.updateFeedIdByIdInFeed(feedNew.feedId, feedNew.id);
				feedDB.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				feedDB.endTransaction();
			}

			synchronized (feedList) {
				for (FeedItem fi : feedList) {
					// The cached copy is patched to match the row: state 0, the new feedId and
					// updateTime, and each attachment's feedId. Later lookups by feedId then agree
					// with the database.
					if (fi.getFeed().id == feedNew.id) {
						fi.getFeed().state = 0;
						fi.getFeed().feedId = feedNew.feedId;
						fi.getFeed().updateTime = feedNew.updateTime;
						// 重新设置附件的feedid
						List<FeedAttach> attachList = fi.getFeedAttachs();
						for (FeedAttach feedAttach : attachList) {
							feedAttach.feedId = feedNew.feedId;
						}
						break;
					}
				}
				// 重新排序
				Collections.sort(feedList);
				// Listeners run while feedList is still locked.
				noticeUpdateFeed();
			}
		} else {
			// 已接收外部说说
			deleteFailureFeed(feedNew.id);
		}
	}

	/**
	 * 添加新评论 新添加的评论就是文本评论直接添加到内存中本人删除和添加，外部的等待接收解析进行添加
	 */
	public void addNewCommentById(FeedComment feedComment) {
		// Matches the feed by getId() against the comment's feedId, appends a wrapped comment and
		// re-sorts only that feed's comment list; with no cached match the call does nothing.
		synchronized (feedList) {
			for (FeedItem fi : feedList) {
				if (fi.getId() == feedComment.feedId) {
					// 评论 FeedCommentType.COMMENT
					fi.getCommentComments().add(new FeedCommentItem(
					        feedComment));
					// 重新排序
					Collections.sort(fi.getCommentComments());
					break;
				}
			}
		}
	}

	/**
	 * 添加新赞 新添加的赞就直接添加到内存中本人的取消和添加，外部的由解析进行添加
	 */
	public void addNewPraiseById(FeedComment feedComment) {
		// The isHadPraise check makes a second praise on an already praised feed a no-op.
		// initPraisePersons is called after each change to the praise list, here and in
		// delFailPraiseById.
		synchronized (feedList) {
			for (FeedItem fi : feedList) {
				// 判断新赞是否已经添加
				if (fi.getId() == feedComment.feedId && !fi.isHadPraise()) {
					// 赞 FeedCommentType.PRAISE
					fi.getPraiseComments().add(feedComment);
					fi.initPraisePersons();
					break;
				}
			}
		}
	}

	/**
	 * 文本评论发送成功
	 */
	public void changeCommentSuccessById(FeedComment feedComment) {
		// Copies updateTime, commentId and state from the given comment onto the cached one with
		// the same local id, then re-sorts, since updateTime may have changed.
		synchronized (feedList) {
			for (FeedItem fi : feedList) {
				if (fi.getId() == feedComment.feedId) {
					List<FeedCommentItem> commentComments = fi
					        .getCommentComments();
					for (FeedCommentItem feedCommentItem : commentComments) {
						FeedComment fc = feedCommentItem.getFeedComment();
						if (fc.id == feedComment.id) {
							fc.updateTime = feedComment.updateTime;
							fc.commentId = feedComment.commentId;
							fc.state = feedComment.state;
							break;
						}
					}
					// 重新排序
					Collections.sort(fi.getCommentComments());
					break;
				}
			}

		}
	}

	/**
	 * 赞发送成功
	 */
	public void changePraiseSuccessById(FeedComment feedComment) {
		// Same update for praises, matched by id; the praise list is not re-sorted.
		synchronized (feedList) {
			for (FeedItem fi : feedList) {
				if (fi.getId() == feedComment.feedId) {
					List<FeedComment> praiseComments = fi.getPraiseComments();
					for (FeedComment feedCommentTemp : praiseComments) {
						if (feedCommentTemp.id == feedComment.id) {
							feedCommentTemp.updateTime = feedComment.updateTime;
							feedCommentTemp.commentId = feedComment.commentId;
							feedCommentTemp.state = feedComment.state;
							break;
						}
					}
					break;
				}
			}

		}
	}

	/**
	 * 删除失败的评论
	 */
	public void delFailCommentById(FeedComment feedComment) {
		// The break right after remove keeps the for-each from taking another step on the modified
		// list, which would throw ConcurrentModificationException.
		synchronized (feedList) {
			for (FeedItem fi : feedList) {
				if (fi.getId() == feedComment.feedId) {
					List<FeedCommentItem> commentComments = fi
					        .getCommentComments();
					for (FeedCommentItem feedCommentItem : commentComments) {
						FeedComment fc = feedCommentItem.getFeedComment();
						if (fc.id == feedComment.id) {
							fi.getCommentComments().remove(feedCommentItem);
							break;
						}
					}
					break;
				}
			}

		}
	}

	/**
	 * 删除失败的赞
	 */
	public void delFailPraiseById(FeedComment feedComment) {
		// Same removal for praises, followed by initPraisePersons so the praise data matches the
		// shortened list.
		synchronized (feedList) {
			for (FeedItem fi : feedList) {
				if (fi.getId() == feedComment.feedId) {
					List<FeedComment> praiseComments = fi.getPraiseComments();
					for (FeedComment feedCommentTemp : praiseComments) {
						if (feedCommentTemp.id == feedComment.id) {
							fi.getPraiseComments().remove(feedCommentTemp);
							fi.initPraisePersons();
							break;
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * 发送所有的失败的操作
	 */
	public void sendAllFailComment() {
		// Loads every stored failed comment and praise, then retries each by its state:
		// STATE_SEND_FAILURE resends the create request, STATE_DEL_FAILURE resends the delete. The
		// connection is checked again before each record, so records met while offline are
		// skipped, not queued.
		FeedCommentDB feedCommentDB = new FeedCommentDB();
		List<FeedComment> feedCommentFailList = new ArrayList<FeedComment>();
		feedCommentDB.beginTransaction();
		try {
			feedCommentFailList = feedCommentDB.getAllFailComment();
			feedCommentDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			feedCommentDB.endTransaction();
		}
		// 未发送的评论发送
		for (FeedComment feedComment : feedCommentFailList) {
			// 网络判断
			if (isConnectedFeedServer()) {
				if (feedComment.state == FeedComment.STATE_SEND_FAILURE) {
					// 未发送成功，添加失败
					if (feedComment.type == FeedComment.TYPE_COMMENT) {
						// 评论
						FeedHandlerManager feedManager = new FeedHandlerManager();
						CreateNewCommentCallback callback = new CreateNewCommentCallback(
						        feedComment, null);
						try {
							// An IOException stops only this record; the loop goes on with the
							// next.
							feedManager.sendFeedCommentRequest(feedComment,
							        callback);
						} catch (IOException e) {
							e.printStackTrace();
							continue;
						}
					} else {
						// 赞
						FeedHandlerManager feedManager = new FeedHandlerManager();
						CreateNewPraiseCallback callback = new CreateNewPraiseCallback(
						        feedComment, null);
						try {
							feedManager.sendGoodRequest(feedComment, callback);
						} catch (IOException e) {
							e.printStackTrace();
							continue;
						}
					}
				} else if (feedComment.state == FeedComment.STATE_DEL_FAILURE
				        && feedComment.commentId > 0) {
					// 未发送成功，删除失败
					if (feedComment.type == FeedComment.TYPE_COMMENT) {
						// 评论
						FeedHandlerManager feedManager = new FeedHandlerManager();
						// Deletes are sent by commentId, and the commentId > 0 check leaves out
						// records without one, so nothing is sent for them.
						DelCommentCallback callback = new DelCommentCallback(
						        feedComment.commentId);
						try {
							feedManager.sendCancelComment(feedComment.commentId,
							        callback);
						} catch (Exception e) {
							e.printStackTrace();
							continue;
						}
					} else {
						// 赞
						FeedHandlerManager feedManager = new FeedHandlerManager();
						DelPraiseCallback callback = new DelPraiseCallback(
						        feedComment.commentId);
						try {
							feedManager.sendCancelPraise(feedComment.commentId,
							        callback);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * 删除对应说说
	 */
	public void delFeed(long feedId) {
		// Removes the first cached item whose getId() matches; the database and listeners are not
		// touched.
		synchronized (feedList) {
			for (FeedItem fi : feedList) {
				if (fi.getId() == feedId) {
					feedList.remove(fi);
					break;
				}
			}
		}
	}

	/**
	 * 批量添加评论
	 */
	public void addFeedComments(long feedId, List<FeedCommentItem> comments) {
		synchronized (feedList) {
			// getFeedById locks feedList again, which Java's reentrant monitors allow. On a cache
			// miss, though, its database read happens while feedList is held. Returns silently
			// when the feed is found nowhere.
			Feed feed = getFeedById(feedId);
			if (feed == null)
				return;
			feed.feedCommonComments.addAll(comments);
			// 重新排序
			Collections.sort(feed.feedCommonComments);
		}
	}

	/**
	 * 添加评论
	 */
	public void addFeedComment(long feedId, FeedCommentItem feedCommentItem) {
		synchronized (feedList) {
			// Requires the feed to exist in the cache or the database, since the result is used
			// without a null check.
			Feed feed = getFeedById(feedId);
			feed.feedCommonComments.add(feedCommentItem);
			// 重新排序
			Collections.sort(feed.feedCommonComments);
		}
	}

	/**
	 * 根据id获取说说(先获取缓存无则数据库)
	 */
	public Feed getFeedById(long feedId) {
		// A cache hit returns the cached Feed itself, so changes to it show in the cache. On a
		// miss a Feed is assembled from the three tables and is not added to feedList. Attachments
		// come by feedId unless state is 3; then they are looked up by local id, matching
		// changeFeedSuccessById, which moves them to the feedId on success.
		synchronized (feedList) {
			for (FeedItem fi : feedList) {
				if (fi.getId() == feedId) {
					return fi.getFeed();
				}
			}
		}

		Feed feed = null;
		FeedDB feedDB = new FeedDB();
		FeedAttachDB feedAttachDB = new FeedAttachDB();
		FeedCommentDB feedCommentDB = new FeedCommentDB();
		feedDB.beginTransaction();
		try {
			feed = feedDB.getFeedbyId(feedId);
			if (feed != null) {
				// 说说对应内容处理
				if (feed.state != 3)
					feed.setAttachList(feedAttachDB.getFeedAttachsbyId(feedId));
				else
					feed.setAttachList(feedAttachDB
					        .getFeedAttachsbyIdInFeed(feed.id));
				feed.setPraiseComments(feedCommentDB
				        .getFeedPraiseCommentsbyId(feedId));
				feed.setCommonComments(feedCommentDB
				        .getFeedTextCommentTextsbyId(feedId));
			}

			feedDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			feedDB.endTransaction();
		}
		return feed;
	}

	/**
	 * 根据id获取显示数据(先获取缓存,并刷新数据库保证赞评数据)
	 */
	public FeedItem getFeedByIdAndRefresh(long feedId) {
		FeedItem feedItem = null;
		// There is no break, so if two items shared a getId() the last one found would be
		// returned.
		synchronized (feedList) {
			for (FeedItem fi : feedList) {
				if (fi.getId() == feedId) {
					feedItem = fi;
				}
			}
		}

		FeedDB feedDB = new FeedDB();
		FeedAttachDB feedAttachDB = new FeedAttachDB();
		FeedCommentDB feedCommentDB = new FeedCommentDB();
		// A cached hit keeps its attachments but has its praise and comment lists replaced from
		// the database; a miss builds a new FeedItem that is returned but not cached.
		if (feedItem != null) {
			feedDB.beginTransaction();
			try {
				// 替换赞评数据
				feedItem.getFeed().setPraiseComments(
				        feedCommentDB.getFeedPraiseCommentsbyId(feedId));
				feedItem.getFeed().setCommonComments(
				        feedCommentDB.getFeedTextCommentTextsbyId(feedId));
				feedDB.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				feedDB.endTransaction();
			}
		} else {
			feedDB.beginTransaction();
			try {
				Feed feed = feedDB.getFeedbyId(feedId);
				if (feed != null) {
					// 说说对应内容处理
					if (feed.state != 3)
						feed.setAttachList(feedAttachDB
						        .getFeedAttachsbyId(feedId));
					else
						feed.setAttachList(feedAttachDB
						        .getFeedAttachsbyIdInFeed(feed.id));
					feed.setPraiseComments(feedCommentDB
					        .getFeedPraiseCommentsbyId(feedId));
					feed.setCommonComments(feedCommentDB
					        .getFeedTextCommentTextsbyId(feedId));
					feedItem = new FeedItem(feed);
				}
				feedDB.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				feedDB.endTransaction();
			}
		}

		return feedItem;
	}

	/**
	 * 更新数据
	 */
	public void getUpdateFeedItem(List<Feed> feedList) {
		// Clears the cache and rebuilds it from the given rows, reloading each one from the
		// database rather than using the passed object. Rows that are gone, have state 1 or have
		// isDown other than 1 are skipped. The parameter shadows the static field, and every
		// database read runs while feedList is locked.
		synchronized (this.feedList) {
			this.feedList.clear();
			for (Feed f : feedList) {
				Feed feed = getFeedItemByIdInDB(f.feedId, f.id);
				// 查出为空，则此条已删除跳过
				if (feed != null && feed.state != 1
				        && feed.isDown == 1) {
					this.feedList.add(new FeedItem(feed));
				}
			}
		}
	}

	/**
	 * 刷新数据
	 */
	public void getLoadFeedItem(List<Feed> feedList) {
		// Same filter as getUpdateFeedItem, but the result replaces addFeedList and is appended to
		// feedList instead of replacing it.
		synchronized (addFeedList) {
			addFeedList = new ArrayList<FeedItem>();
			for (Feed f : feedList) {
				Feed feed = getFeedItemByIdInDB(f.feedId, f.id);
				// 查出为空，则数据已删除跳过
				if (feed != null && feed.state != 1
				        && feed.isDown == 1) {
					this.addFeedList.add(new FeedItem(feed));
				}
			}
		}
		// add并给feedlist赋值
		synchronized (this.feedList) {
			this.feedList.addAll(addFeedList);
		}
	}

	/**
	 * 根据id获取说说DB对应的对象
	 */
	public Feed getFeedItemByIdInDB(long feedId, long feedDBId) {
		FeedDB feedDB = new FeedDB();
		FeedAttachDB feedAttachDB = new FeedAttachDB();
		FeedCommentDB feedCommentDB = new FeedCommentDB();
		Feed feed = null;
		feedDB.beginTransaction();
		try {
			// With feedId 0 the row is looked up by its database id instead.
			if(feedId!=0) {
				feed = feedDB.getFeedShowbyId(feedId);
			} else {
				feed = feedDB.getFeedShowbyDBId(feedDBId);
			}
			if (feed != null) {
				if (feed.state != 3)
					feed.setAttachList(feedAttachDB.getFeedAttachsbyId(feedId));
				else
					feed.setAttachList(feedAttachDB
					        .getFeedAttachsbyIdInFeed(feed.id));
				feed.setPraiseComments(feedCommentDB
				        .getFeedPraiseCommentsbyId(feedId));
				feed.setCommonComments(feedCommentDB
				        .getFeedTextCommentTextsbyId(feedId));
			}
			feedDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			feedDB.endTransaction();
		}
		return feed;
	}

	/**
	 * 获取对象实体类，原始
	 */
	public Feed getFeedByIdInDB(long feedId) {
		FeedDB feedDB = new FeedDB();
		Feed feed = null;
		feedDB.beginTransaction();
		try {
			// Plain row only: attachments and comments are not loaded.
			feed = feedDB.getFeedbyId(feedId);
			feedDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			feedDB.endTransaction();
		}
		return feed;
	}

	/**
	 * 获取表中事例最大id
	 */
	public long getFeedAttachMaxId() {
		// Returns the larger of the current time in seconds and the table's max id. Example: now
		// 5000 with max id 5200 returns 5200; now 6000 returns 6000.
		long currentTime = System.currentTimeMillis() / 1000;
		FeedAttachDB feedAttachDB = new FeedAttachDB();
		long constValue = feedAttachDB.getMaxId();
		if (currentTime > constValue) {
			return currentTime;
		}
		return constValue;
	}

	/**
	 * 删除说说
	 */
	public void deleteFeed(long feedId) {
		synchronized (feedList) {
			for (FeedItem fi : feedList) {
				if (fi.getId() == feedId) {
					feedList.remove(fi);
					break;
				}
			}
		}
	}

	/**
	 * 好友删除
	 */
	public void deletePersonsFeed(List<Long> personIds) {
		// Deletes database rows only; the cache and listeners are untouched, unlike
		// deletePersonsFeedAndComment.
		FeedDB feedDB = new FeedDB();
		feedDB.beginTransaction();
		try {
			feedDB.delItemByPersonIds(personIds);
			feedDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			feedDB.endTransaction();
		}
	}

	/**
	 * 删除说说信息及评论
	 */
	public void deletePersonsFeedAndComment(List<Long> personIds) {
		FeedDB feedDB = new FeedDB();
		FeedCommentDB feedCommentDB = new FeedCommentDB();
		// Both deletes run in feedDB's transaction. Listeners are told to refresh these persons
		// even when an exception was caught.
		feedDB.beginTransaction();
		try {
			feedDB.delItemByPersonIds(personIds);
			feedCommentDB.delItemByPersonIds(personIds);
			feedDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			feedDB.endTransaction();
		}
		// 发通知消息
		noticeUpdateAll(personIds);
	}

	/**
	 * 删除说说信息及评论
	 */
	public void deletePersonFeedAndComment(long ownerId) {
		FeedDB feedDB = new FeedDB();
		FeedCommentDB feedCommentDB = new FeedCommentDB();
		feedDB.beginTransaction();
		try {
			feedDB.delItemByPersonId(ownerId);
			feedCommentDB.delItemByPersonId(ownerId);
			feedDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			feedDB.endTransaction();
		}
		// 发通知消息
		List<Long> personIds = new ArrayList<Long>();
		// The single id is wrapped in a list to reuse the batch notification.
		personIds.add(ownerId);
		noticeUpdateAll(personIds);
	}

	/**
	 * 发送失败的未成功的说说删除
	 */
	public void deleteFailureFeed(long feedId) {
		FeedDB feedDB = new FeedDB();
		FeedAttachDB feedAttachDB = new FeedAttachDB();
		// Deletes the failed row and its attachments by local id. The cached item is removed, and
		// listeners told, only if isSend() is true; otherwise it stays cached.
		feedDB.beginTransaction();
		try {
			feedDB.delFailureItem(feedId);
			feedAttachDB.delFailureItem(feedId);
			feedDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			feedDB.endTransaction();
		}
		// 明细中完全删除
		synchronized (feedList) {
			for (FeedItem fi : feedList) {
				if (fi.getFeed().id == feedId) {
					if (fi.isSend()) {
						feedList.remove(fi);
						noticeUpdateFeed();
						break;
					}
				}
			}
		}
	}

	/**
	 * 修改封面
	 */
	public void updateFeedBgData(long picSize, String picPath) {
		FeedBGDataDB feedBGDataDB = new FeedBGDataDB();
		FeedBGData feedBgData = new FeedBGData();
		// Needs GlobalData.currentAccount to be set. The record is written as STATE_UNSEND before
		// sending, so if the send does not complete sendFailFeedBgSet can find and resend it. The
		// file name joins contact id, file id and milliseconds, e.g. bg_42_7_123456.
		feedBgData.contactid = GlobalData.currentAccount.person.personId;
		feedBgData.picSize = picSize;
		feedBgData.fileId = FileUtil.getAvailableFileId();
		feedBgData.picPath = picPath;
		feedBgData.state = FeedBGData.STATE_UNSEND;
		feedBgData.updatetime = 0;
		// 先数据库
		feedBGDataDB.setFeedBGData(feedBgData);

		// 再发送
		String filename = "bg_" + feedBgData.contactid + "_" + feedBgData.fileId
		        + "_" + System.currentTimeMillis();
		FeedBGFileMsg.sendFeedBg(feedBgData, filename);
	}

	/**
	 * 登录时检验数据，发送数据
	 */
	public void sendFailFeedBgSet() {
		// 判断
		FeedBGDataDB feedBGDataDB = new FeedBGDataDB();
		// Only the current account's record is checked, and only a STATE_UNSEND one is resent,
		// under a new name because the millisecond part changes.
		FeedBGData feedBgData = feedBGDataDB
		        .getFeedBGDatabyContactId(GlobalData.currentAccount.person.personId);
		// 发送
		if (feedBgData != null
		        && feedBgData.state == FeedBGData.STATE_UNSEND) {
			String filename = "bg_" + GlobalData.currentAccount.person.personId
			        + "_" + feedBgData.fileId + "_"
			        + System.currentTimeMillis();
			FeedBGFileMsg.sendFeedBg(feedBgData, filename);

		}
	}

	/**
	 * 判断连接状态
	 */
	public boolean isConnectedFeedServer() {
		// True only when the send queue named AppServer reports a connection.
		return BQQueueManager.getInstance()
		        .getSendMessageList("AppServer").isConnected();
	}

	/**
	 * 刷新说说界面（本人未成功时，调用）
	 */
	public void noticeUpdateFeed() {
		// Iterates over GroupCache.copyOf(iNoticeList) rather than the list itself, as
		// noticeUpdateFeedComments and noticeUpdateAll also do.
		for (IFeedNotice iNotice : GroupCache.copyOf(iNoticeList)) {
			iNotice.notifyUpdateFeed();
		}
	}

	/**
	 * 刷新说说界面（说说内容更新）
	 */
	public void noticeUpdateFeeds(List<Feed> feedListUpdate) {
		for (IFeedNotice iNotice : iNoticeList) {
			iNotice.notifyUpdateFeeds(feedListUpdate);
		}
	}

	/**
	 * 刷新说说界面（赞评）
	 */
	public void noticeUpdateFeedComments(long feedid,
	        List<FeedComment> commentsList, short status) {
		for (IFeedNotice iNotice : GroupCache.copyOf(iNoticeList)) {
			iNotice.notifyUpdateFeedComment(feedid, commentsList, status);
		}
	}

	/**
	 * 刷新说说界面（赞评）
	 */
	public void noticeDelFeedComments(long feedid, List<FeedComment> commentsList) {
		for (IFeedNotice iNotice : iNoticeList) {
			iNotice.notifyDelFeedComment(feedid, commentsList);
		}
	}

	/**
	 * 刷新整条说说界面
	 */
	public void noticeUpdateAll(List<Long> personIds) {
		for (IFeedNotice iNotice : GroupCache.copyOf(iNoticeList)) {
			iNotice.notifyRefreshFeed(personIds);
		}
	}

	/**
	 * 刷新整条说说界面
	 */
	public void noticeDelFeed(List<Feed> feedListDel) {
		for (IFeedNotice iNotice : iNoticeList) {
			iNotice.notifyDeleteFeeds(feedListDel);
		}
	}

	public void removeINotice(IFeedNotice iNotice) {
		synchronized (iNoticeList) {
			// ArrayList.remove drops only the first equal entry, so a listener registered twice
			// stays registered once.
			iNoticeList.remove(iNotice);
		}
	}

	public void registerINotice(IFeedNotice iNotice) {
		// Duplicates are not checked, so registering the same listener twice makes it receive each
		// notice twice.
		synchronized (iNoticeList) {
			iNoticeList.add(iNotice);
		}
	}

	/**
	 * 底部显示的未读说说的数量
	 */
	public int getAllMyUnreadCount() {
		// The unread "my feed" messages (comments, praises, @ and reposts about my posts).
		return FeedMessageCache.getInstance().getUnreadCount();
	}

	/**
	 * 判断是否显示有未读说说
	 */
	public int isHadUnReadFeed() {
		return 0;
	}

	/**
	 * 更新说说阅读时间
	 */
	public void reSetUnreadFeed() {
		// The feeds are read from now on: relative times count from here, the new-feed notice is
		// cleared and the main screen's mark is refreshed.
		GlobalData.feedCurrentShowTime = System.currentTimeMillis();
		isFeedNoticeShow = false;
		if (iMainNotice != null) {
			iMainNotice.updateFeed(false);
		}
	}
}
