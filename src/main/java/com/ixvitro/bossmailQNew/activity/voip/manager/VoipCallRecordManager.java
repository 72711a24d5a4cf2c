/*
 * Records VoIP calls as call records and chat entries for a single peer. Each entry point first
 * finds the peer's type 1 BaseChat in the cache, then in the database, and otherwise builds a new
 * unsaved one, but only if the person is known. It then inserts a new CallRecord, or reads the
 * current one, through the VoipAudioModel singleton. If a SingleChat already exists for the
 * record's chatId, that chat and the BaseChat of local type 15 are updated inside a SingleChatDb
 * transaction and the caches are notified. Otherwise a BaseChatMessage is built and saved through
 * ChatMessageManager.
 */
package com.ixvitro.bossmailQNew.activity.voip.manager;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.chat.BaseChatMessageFactory;
import com.ixvitro.bossmailQNew.activity.voip.comm.VoipConstant;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipAudioModel;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipQServerCommunication;
import com.ixvitro.bossmailQNew.data.BaseChatMessage;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.cache.VoipSingleChatCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.CallRecord;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.database.BaseChatDB;
import com.ixvitro.bossmailQNew.database.SingleChatDb;
import com.ixvitro.bossmailQNew.manage.ContactSingleManager;
import com.ixvitro.bossmailQNew.manage.VoipManager;
import com.ixvitro.bossmailQNew.manage.chat.ChatMessageManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Holds no state besides the logger. Every call reads or writes the shared VoipAudioModel,
 * VoipQServerCommunication and GlobalData singletons, so callers must keep the call order those
 * singletons expect.
 */
public class VoipCallRecordManager {

	private Logger logger = Logger.getLogger("");

	/**
	 * Builds the chat message for an outgoing call and returns it without saving it, leaving
	 * sending or storing to the caller. Returns null, after a toast, when toCall has no BaseChat
	 * and no cached Person.
	 */
	public BaseChatMessage recordVoipForOutCall(long toCall) {
		// Lookup order is cache, then database, then a fresh BaseChat with type 1, the same type
		// value the cache lookup uses.
		BaseChat basechat = BaseChatCache.getBaseChatByCreateId(toCall,
				(short) 1);
		if (basechat == null) {
			basechat = new BaseChatDB().findBaseChatBySingleCreateId(toCall);
			// 如果有聊天的话，就应该需要判断是否已经产生基础聊天.没有产生基础聊天，有可能是这个所产生的聊天。
			if (basechat == null) {
				// 具体的好友不存在不准发起聊天
				Person p = PersonCache.getPersonById(toCall);
				if (p == null) {
					AndroidUtil.showShortToastNotUi(GlobalData.globalContext,
							R.string.chat_person_is_not_exist);
					return null;
				}
				basechat = new BaseChat();
				basechat.createId = toCall;
				basechat.type = 1;
			}
		}

		final CallRecord cr = new CallRecord();
		cr.isout = true;
		cr.isanswer = false;
		// Outgoing records start with state 0, while incoming ones in this class start with 1. The
		// finish methods treat state 1 as unread.
		cr.state = 0L;
		cr.telno = String.valueOf(toCall);
		cr.baseChatId = basechat.id;
		cr.logTime = System.currentTimeMillis();

		// The record must be inserted before cr.starttime is read below, because this method never
		// assigns starttime itself.
		VoipAudioModel.getInstance().insertCallRecord(cr);

		// 产生聊天信息
		BaseChatMessage bcm = BaseChatMessageFactory.getInstance()
				.createVoipSingleBaseChatMessage(1, toCall,
						cr.starttime,// 发起电话的时间
						VoipAudioModel.getInstance().getCallRecordStateStrById(
								GlobalData.globalContext, cr, true));

		// isout was just set to true, so issend is always 1 here and the sender is the current
		// account's person.
		int issend = 0;
		if (cr.isout) {
			issend = 1;
		}
		long sendPersonId = issend == 1 ? GlobalData.currentAccount.person.personId
				: toCall;
		bcm.setSendPersonId(sendPersonId);
		bcm.setCallRecord(cr);
		// The send time is the current clock, not the call's starttime, which is used only for the
		// message body.
		bcm.setSendTime(System.currentTimeMillis());
		return bcm;
	}

	/**
	 * 在后台线程中记录来电。
	 */
	public void recordVoipForInCome(final long toCall, final long revSid,
			final long updateTime) {
		// Runs the recording on a new unnamed thread so the caller returns at once. Any failure
		// there is not reported back to the caller.
		new Thread() {
			public void run() {
				recordVoipRecordForIncome(toCall, revSid, updateTime);
			};
		}.start();
	}

	/**
	 * 记录来电。
	 */
	public void recordVoipRecordForIncome(long toCall, long revSid,
			long updateTime) {
		// Same three-step lookup as for outgoing calls. An unknown person ends the method silently
		// after the toast.
		BaseChat basechat = BaseChatCache.getBaseChatByCreateId(toCall,
				(short) 1);
		if (basechat == null) {
			basechat = new BaseChatDB().findBaseChatBySingleCreateId(toCall);
			// 如果有聊天的话，就应该需要判断是否已经产生基础聊天.没有产生基础聊天，有可能是这个所产生的聊天。
			if (basechat == null) {
				// 具体的好友不存在不准发起聊天
				Person p = PersonCache.getPersonById(toCall);
				if (p == null) {
					AndroidUtil.showShortToastNotUi(GlobalData.globalContext,
							R.string.chat_person_is_not_exist);
					return;
				}
				basechat = new BaseChat();
				basechat.createId = toCall;
				basechat.type = 1;
			}
		}

		// 插入空数据
		CallRecord cr = new CallRecord();
		cr.isout = false;
		cr.isanswer = false;
		cr.state = 1L;
		cr.telno = String.valueOf(toCall);
		cr.baseChatId = basechat.id;
		// chatId is copied from the BaseChat and is used just below to decide between updating an
		// existing SingleChat and saving a new message.
		cr.chatId = basechat.chatId;
		VoipAudioModel.getInstance().insertCallRecord(cr);
		SingleChatDb db = new SingleChatDb();
		SingleChat singleChat = db.findSingleChatById(cr.chatId);
		if (singleChat != null) {
			try {
				// The update of the local type 15 BaseChat runs between beginTransaction and
				// setTransactionSuccessful on the SingleChatDb connection. If anything before
				// setTransactionSuccessful throws, the transaction is ended without being marked
				// successful.
				db.beginTransaction();
				String voipResult = VoipAudioModel.getInstance()
						.getCallRecordStateStrById(GlobalData.globalContext,
								cr, true);
				singleChat.callRecord = cr;
				singleChat.content = BaseChatMessage.getRecordContent(
						cr.starttime, 6)
						+ voipResult;
				// If no BaseChat of local type 15 is cached, bc is null and the next line throws.
				// The catch block below absorbs that exception, and the caches are not notified.
				BaseChat bc = BaseChatCache
						.getBasechatByLocalType((short) 15);
				BaseChatDB baseChatDb = new BaseChatDB();
				bc.subject = singleChat.getShowContent();

				if (cr.isout) {
					bc.lastPersonInfo = GlobalData.currentAccount.person.personId;
				} else {
					// telno was built with String.valueOf(toCall), so parsing it gives back the
					// caller's person id.
					bc.lastPersonInfo = Long.parseLong(cr.telno);
				}
				baseChatDb.updateBaseChatById(bc);
				db.setTransactionSuccessful();

				// Caches are notified only after the transaction is marked successful, so
				// listeners never see a change that was rolled into a failed update.
				List<SingleChat> chatLst = new ArrayList<SingleChat>();
				chatLst.add(singleChat);
				VoipSingleChatCache.getInstance().updateVoipSingleChat(bc,
						singleChat);
				BaseChatCache.notifySingleChat(bc, chatLst, false, false);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// endTransaction runs on every path, including after an exception that was caught
				// and only printed.
				db.endTransaction();
			}

		} else {

			// No SingleChat exists for this chatId, so a new message carrying the record is saved
			// instead.
			long time = cr.starttime;

			BaseChatMessage bcm = BaseChatMessageFactory.getInstance()
					.createVoipSingleBaseChatMessage(1,
							toCall, time,
							VoipAudioModel.getInstance()
									.getCallRecordStateStrById(
											GlobalData.globalContext, cr, true));

			// isout is false for incoming records, so the sender is always toCall.
			int issend = 0;
			if (cr.isout) {
				issend = 1;
			}
			long sendPersonId = issend == 1 ? GlobalData.currentAccount.person.personId
					: toCall;
			bcm.setSendPersonId(sendPersonId);
			bcm.setCallRecord(cr);
			ChatMessageManager csm = new ChatMessageManager();
			bcm.setRevSid(revSid);
			bcm.setSendTime(updateTime);
			// Incoming messages saved here are always marked read. finishCall, by contrast,
			// derives the read flag from the record's state.
			bcm.setRead(true);
			csm.saveMessage(bcm, cr.isout);
		}

	}

	/**
	 * Closes the current call. When updateCall is true, the times are written into the model's
	 * current record first, so the record read next already carries them. Resources are released
	 * or a delayed quit is scheduled according to the two flags.
	 */
	public void finishCall(boolean updateCall, boolean isanswer, long answertime,
			long hangUpTime, long starttime, long toCall, long revSid,
			long updateTime, boolean isMoreActivity,
			boolean finishDelayFlg) {
		logger.info("finishCall()");
		if (updateCall) {
			VoipAudioModel.getInstance().updateCallRecord(isanswer, answertime,
					hangUpTime, starttime);
		}

		// 获得通话记录！
		CallRecord cr = VoipAudioModel.getInstance().getCurCallRecordById();
		// A null record means there is nothing to store. Resources are released and the method
		// returns early, skipping the flag handling at the end.
		if (cr != null) {
			SingleChatDb db = new SingleChatDb();
			SingleChat singleChat = db.findSingleChatById(cr.chatId);
			if (singleChat != null) {
				try {
					db.beginTransaction();
					String voipResult = VoipAudioModel.getInstance()
							.getCallRecordStateStrById(
									GlobalData.globalContext, cr, true);
					singleChat.callRecord = cr;
					singleChat.content = BaseChatMessage.getRecordContent(
							cr.starttime, 6)
							+ voipResult;
					BaseChat bc = BaseChatCache
							.getBasechatByLocalType((short) 15);
					BaseChatDB baseChatDb = new BaseChatDB();
					bc.subject = singleChat.getShowContent();
					// The unread count grows only for records in state 1. For example, an incoming
					// record still in state 1 raises unReadNum from 2 to 3.
					if (cr.state == 1L) {
						bc.unReadNum += 1;
					}
					if (cr.isout) {
						bc.lastPersonInfo = GlobalData.currentAccount.person.personId;
					} else {
						bc.lastPersonInfo = Long.parseLong(cr.telno);
					}
					baseChatDb.updateBaseChatById(bc);
					db.setTransactionSuccessful();

					List<SingleChat> chats = new ArrayList<SingleChat>();
					chats.add(singleChat);
					VoipSingleChatCache.getInstance().updateVoipSingleChat(bc,
							singleChat);
					BaseChatCache.notifySingleChat(bc, chats, false, false);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			} else {
				long time = cr.starttime;

				BaseChatMessage bcm = BaseChatMessageFactory.getInstance()
						.createVoipSingleBaseChatMessage(1,
								toCall, time,
								VoipAudioModel.getInstance()
										.getCallRecordStateStrById(
												GlobalData.globalContext, cr, true));

				int issend = 0;
				if (cr.isout) {
					issend = 1;
				}
				long sendPersonId = issend == 1 ? GlobalData.currentAccount.person.personId
						: toCall;
				bcm.setSendPersonId(sendPersonId);
				bcm.setCallRecord(cr);
				ChatMessageManager csm = new ChatMessageManager();
				bcm.setRevSid(revSid);
				bcm.setSendTime(updateTime);
				// The message is unread only when the state is 1, the same case that raises
				// unReadNum in the other branch.
				bcm.setRead(!(cr.state == 1L));
				csm.saveMessage(bcm, cr.isout);

			}

		} else {
			logger.error("finishCall():VoipService is null");
			VoipQServerCommunication.newInstance().releaseResource();
			return;

		}

		// With isMoreActivity true and finishDelayFlg false, neither delayQuit nor releaseResource
		// is called.
		if (isMoreActivity) {
			if (finishDelayFlg) {
				VoipQServerCommunication.newInstance().delayQuit();
			}
		} else {
			VoipQServerCommunication.newInstance().releaseResource();
		}
	}

	/**
	 * Same storage steps as finishCall, but it never changes unReadNum, and on success it always
	 * ends with delayQuit rather than choosing by flags.
	 */
	public void finishCallForFailToNet(boolean updateCall, boolean isanswer,
			long answertime, long hangUpTime, long starttime, long toCall,
			long revSid, long updateTime) {
		logger.info("finishCallForFailToNet()");
		if (updateCall) {
			VoipAudioModel.getInstance().updateCallRecord(isanswer, answertime,
					hangUpTime, starttime);
		}

		// 获得通话记录！
		CallRecord cr = VoipAudioModel.getInstance().getCurCallRecordById();
		if (cr != null) {
			SingleChatDb db = new SingleChatDb();
			SingleChat singleChat = db.findSingleChatById(cr.chatId);
			if (singleChat != null) {
				try {
					db.beginTransaction();
					String voipResult = VoipAudioModel.getInstance()
							.getCallRecordStateStrById(
									GlobalData.globalContext, cr, true);
					singleChat.callRecord = cr;
					singleChat.content = BaseChatMessage.getRecordContent(
							cr.starttime, 6)
							+ voipResult;
					BaseChat bc = BaseChatCache
							.getBasechatByLocalType((short) 15);
					BaseChatDB baseChatDb = new BaseChatDB();

					bc.subject = singleChat.getShowContent();
					if (cr.isout) {
						bc.lastPersonInfo = GlobalData.currentAccount.person.personId;
					} else {
						bc.lastPersonInfo = Long.parseLong(cr.telno);
					}

					baseChatDb.updateBaseChatById(bc);
					db.setTransactionSuccessful();

					List<SingleChat> chatLst = new ArrayList<SingleChat>();
					chatLst.add(singleChat);
					VoipSingleChatCache.getInstance().updateVoipSingleChat(bc,
							singleChat);
					BaseChatCache.notifySingleChat(bc, chatLst, false, false);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			} else {
				long time = cr.starttime;

				BaseChatMessage bcm = BaseChatMessageFactory.getInstance()
						.createVoipSingleBaseChatMessage(1,
								toCall, time,
								VoipAudioModel.getInstance()
										.getCallRecordStateStrById(
												GlobalData.globalContext, cr, true));

				int issend = 0;
				if (cr.isout) {
					issend = 1;
				}
				long sendPersonId = issend == 1 ? GlobalData.currentAccount.person.personId
						: toCall;
				bcm.setSendPersonId(sendPersonId);
				bcm.setCallRecord(cr);
				ChatMessageManager csm = new ChatMessageManager();
				bcm.setRevSid(revSid);
				bcm.setSendTime(updateTime);
				bcm.setRead(!(cr.state == 1L));
				csm.saveMessage(bcm, cr.isout);

			}

		} else {
			// The log text names finishCall even though this is the network-failure path.
			logger.error("finishCall():VoipService is null");
			VoipQServerCommunication.newInstance().releaseResource();
			return;

		}

		// Reached only when a record existed, whichever storage branch ran.
		VoipQServerCommunication.newInstance().delayQuit();
	}

	/**
	 * Stores an incoming call as an unanswered record plus a saved message. The read and offline
	 * flags come from the caller, and the ring notification is optional.
	 */
	public void recordVoipForDisturb(boolean isHistMsg, boolean isRing,
			long toCall, long revSid, long updateTime, boolean readed) {
		logger.debug("recordVoipForDisturb():" + readed);
		// The model's current id is saved before insertCallRecord and restored afterwards, so this
		// record leaves the current id at its earlier value.
		long curId = VoipAudioModel.getInstance().getCurId();
		BaseChat basechat = BaseChatCache.getBaseChatByCreateId(toCall,
				(short) 1);
		// p is captured before the placeholder insert, so for a new person p stays null and the
		// contact request below is skipped.
		Person p = PersonCache.getPersonById(toCall);
		if (p == null) {
			PersonCache.insertEmptyNewPersonById(toCall, 0L, "");
		}
		// A known person whose deptId is -1 triggers a contact request. An IOException from that
		// request is only printed, and the call is still recorded.
		if (p != null && p.deptId == -1) {
			ContactSingleManager rfcspi = new ContactSingleManager();
			try {
				rfcspi.sendRequest(toCall);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (basechat == null) {
			basechat = new BaseChatDB().findBaseChatBySingleCreateId(toCall);
			// 如果有聊天的话，就应该需要判断是否已经产生基础聊天.没有产生基础聊天，有可能是这个所产生的聊天。
			if (basechat == null) {
				// 具体的好友不存在不准发起聊天
				if (PersonCache.getPersonById(toCall) == null) {
					// Unlike the other methods, this one uses showShortToast rather than
					// showShortToastNotUi.
					AndroidUtil
							.showShortToast(GlobalData.globalContext,
									R.string.chat_person_is_not_exist);
					logger.info("recordVoipForDisturb():联系人不存在...");
					return;
				}
				basechat = new BaseChat();
				basechat.createId = toCall;
				basechat.type = 1;
			}
		}
		// 插入空数据
		CallRecord cr = new CallRecord();
		cr.isout = false;
		cr.isanswer = false;
		cr.state = 1L;
		// isout is false, so issend stays 0 and sendPersonId is always toCall.
		int issend = 0;
		if (cr.isout) {
			issend = 1;
		}
		long sendPersonId = issend == 1 ? GlobalData.currentAccount.person.personId
				: toCall;
		cr.telno = String.valueOf(toCall);
		cr.baseChatId = basechat.id;
		cr.chatId = basechat.chatId;

		VoipAudioModel.getInstance().insertCallRecord(cr);

		long time = cr.starttime;

		BaseChatMessage bcm = BaseChatMessageFactory.getInstance()
				.createVoipSingleBaseChatMessage(1, toCall,
						time,
						VoipAudioModel.getInstance().getCallRecordStateStrById(
								GlobalData.globalContext, cr, true));

		bcm.setSendPersonId(sendPersonId);
		bcm.setCallRecord(cr);
		ChatMessageManager csm = new ChatMessageManager();

		bcm.setRevSid(revSid);
		bcm.setSendTime(updateTime);
		bcm.setRead(readed);
		bcm.setOffline(isHistMsg);
		csm.saveMessage(bcm, cr.isout);

		// Restores the id saved at the start of the method.
		VoipAudioModel.getInstance().setCurId(curId);

		// basechat is never null at this point, because every earlier branch either assigns it or
		// returns. The ring therefore depends only on isRing.
		if (basechat != null) {
			if (isRing) {
				VoipManager.getInstance().notifyRing(isHistMsg, basechat);
			}

		}
	}

	/**
	 * Refreshes the stored record while a call is in progress. toCall, revSid and updateTime are
	 * read from the VoipQServerCommunication singleton instead of being passed in.
	 */
	public void updateChatRecordState(boolean updateCall, boolean isanswer,
			long answertime, long hangUpTime, long starttime) {
		// With no active call, the activity is told to go to the back and no record is touched.
		if (!VoipQServerCommunication.newInstance().isCalling) {
			VoipQServerCommunication.newInstance().updateActivity(VoipConstant.TO_BACK);
			return;
		}
		if (updateCall) {
			VoipAudioModel.getInstance().updateCallRecord(isanswer, answertime,
					hangUpTime, starttime);
		}

		// 获得通话记录！
		CallRecord cr = VoipAudioModel.getInstance().getCurCallRecordById();
		if (cr != null) {
			SingleChatDb db = new SingleChatDb();
			SingleChat singleChat = db.findSingleChatById(cr.chatId);
			if (singleChat != null) {
				try {
					db.beginTransaction();
					String voipResult = VoipAudioModel.getInstance()
							.getCallRecordStateStrById(
									GlobalData.globalContext, cr, true);
					// Passing false gives a second state string. It becomes the BaseChat subject
					// in place of the SingleChat's show content used by the other methods.
					String voipRemind = VoipAudioModel.getInstance()
							.getCallRecordStateStrById(
									GlobalData.globalContext, cr, false);
					singleChat.callRecord = cr;
					singleChat.content = BaseChatMessage.getRecordContent(
							cr.starttime, 6)
							+ voipResult;
					BaseChat bc = BaseChatCache
							.getBasechatByLocalType((short) 15);
					BaseChatDB baseChatDb = new BaseChatDB();
					bc.subject = voipRemind;
					if (cr.isout) {
						bc.lastPersonInfo = GlobalData.currentAccount.person.personId;
					} else {
						bc.lastPersonInfo = Long.parseLong(cr.telno);
					}
					baseChatDb.updateBaseChatById(bc);
					db.setTransactionSuccessful();

					List<SingleChat> chatLst = new ArrayList<SingleChat>();
					chatLst.add(singleChat);
					VoipSingleChatCache.getInstance().updateVoipSingleChat(bc,
							singleChat);
					BaseChatCache.notifySingleChat(bc, chatLst, false, false);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			} else {
				long time = cr.starttime;

				// The peer id comes from the singleton's toCall field, because this method has no
				// toCall parameter.
				BaseChatMessage bcm = BaseChatMessageFactory.getInstance()
						.createVoipSingleBaseChatMessage(1,
								VoipQServerCommunication.newInstance().toCall, time,
								VoipAudioModel.getInstance()
										.getCallRecordStateStrById(
												GlobalData.globalContext, cr, true));

				int issend = 0;
				if (cr.isout) {
					issend = 1;
				}
				long sendPersonId = issend == 1 ? GlobalData.currentAccount.person.personId
						: VoipQServerCommunication.newInstance().toCall;
				bcm.setSendPersonId(sendPersonId);
				bcm.setCallRecord(cr);
				ChatMessageManager csm = new ChatMessageManager();
				bcm.setRevSid(VoipQServerCommunication.newInstance().revSid);
				bcm.setSendTime(VoipQServerCommunication.newInstance().updateTime);
				bcm.setRead(!(cr.state == 1L));
				csm.saveMessage(bcm, cr.isout);

			}

		} else {
			// With no current record, the view is asked to refresh, and nothing is released,
			// unlike the finish methods.
			VoipQServerCommunication.newInstance().updateActivity(VoipConstant.UPDATE_VIEW);
			return;
		}
	}
}
