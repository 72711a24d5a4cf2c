/*
 * Turns chat traffic into stored conversations. Incoming packets are decoded field by field,
 * outgoing messages are saved before being queued, and both paths meet in saveMessage, which
 * writes message rows, updates the conversation caches and raises notifications. execute reads the
 * packet header and passes the remaining bytes to executeLogic, which builds a BaseChatMessage and
 * calls saveMessage with its PC-sent flag as the self-sent flag. saveMessage branches on message
 * type: types 1, 2, 5 and 7 to 9 are split into SingleChat pieces by transToSingleChats and may
 * start attachment downloads, while types 3 and 4 go through saveBroadCast and saveSysChat. The
 * inherited sendsuccess field is shared state: sendRequest and sendTipRequest set it, and
 * initSingleChat copies it into every piece it builds.
 */
package com.ixvitro.bossmailQNew.manage.chat;

import com.ixvitro.bossmailQNew.activity.at.AtItem;
import com.ixvitro.bossmailQNew.activity.chat.BaseChatMessageFactory;
import com.ixvitro.bossmailQNew.activity.chatManager.item.ChatManagerItemFactory;
import com.ixvitro.bossmailQNew.data.BaseChatMessage;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.SendChatMessage;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.ChatManagerCache;
import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.data.cache.IgnoreAutoReplyPersonCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.BroadCast;
import com.ixvitro.bossmailQNew.data.entity.CallRecord;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.data.entity.SystemChat;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.database.BroadCastDB;
import com.ixvitro.bossmailQNew.database.SingleChatDb;
import com.ixvitro.bossmailQNew.database.SysChatDB;
import com.ixvitro.bossmailQNew.manage.ContactSingleManager;
import com.ixvitro.bossmailQNew.manage.readstate.ChatReadStateManager;
import com.ixvitro.bossmailQNew.media.ZzyPlayer;
import com.ixvitro.bossmailQNew.socket.attach.AttachRecvManage;
import com.ixvitro.bossmailQNew.util.NetUtil;
import com.ixvitro.bossmailQNew.util.OfflineRingTimeHelper;
import com.ixvitro.bossmailQNew.util.StringUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.SMessagePacket;
import com.ixvitro.comm.thread.data.SendPacket;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends MessageManager, whose sendsuccess, dp, smp and logger fields this class reads and
 * writes; execute, executeLogic, sendRequest and saveMessage override it.
 */
public class ChatMessageManager extends MessageManager {

    public void updateVoipMessage() {

    }

    /**
     * Stores a local tip line in the conversation of group pGroupId at the given time. The
     * factory's type 5 message is saved with isSendSelf false, so saveMessage takes the received
     * path: it needs the group in GroupCache and splits the content with transToSingleChats.
     */
    public void saveGroupMsg(long pGroupId,String content,long time) {
        BaseChatMessage baseChatMessage = BaseChatMessageFactory.getInstance().createSingleBaseChatMessage(5, pGroupId, content);
        baseChatMessage.setSendTime(time);
        baseChatMessage.setTipText(true);
        this.saveMessage(baseChatMessage, false);
        
    }

    /**
     * Stores an outgoing message locally, then queues it. sendsuccess must be set before
     * saveMessage because initSingleChat copies it into the stored piece's state, so a message
     * saved while offline is stored with state false. saveMessage runs while recvIds still holds
     * the sender; the sender is removed only afterwards, before the packet is queued, and type 8
     * keeps it.
     */
    @Override
    public BaseChat sendRequest(SendPacket packet) throws IOException {
        SendChatMessage sendMsg = (SendChatMessage) packet;
        // The account counts as online only when IS_ACCOUNT_ONLINE equals 0.
        sendsuccess = GlobalData.IS_ACCOUNT_ONLINE == 0;
        System.out.println(" manager sendRequest basechatmessage:" + sendMsg.getChatMessage());
        BaseChat b = this.saveMessage(sendMsg.getChatMessage(), true);

        BaseChatMessage baseChatMessage = sendMsg.getChatMessage();
        // 类型8以外的消息发送时要从接收列表中去除自己
        if (sendMsg.getChatMessage().getMsgType() != 8) {
            baseChatMessage.setRecvIds(StringUtil.deletePersonStr(baseChatMessage.getRecvIds(), baseChatMessage.getSendPersonId()));
        }

        if (sendsuccess) {
            // Online messages go onto the send list named "QServer"; offline ones are only marked
            // with sendflag false and remain stored locally.
            BQQueueManager.getInstance().getSendMessageList("QServer").putMessage(sendMsg);
        } else {
            sendMsg.getChatMessage().setSendflag(false);
        }

        return b;
    }
    
    /**
     * Same local save as sendRequest, but nothing is queued, and the sender is removed from
     * recvIds for every type, including 8. It still overwrites sendsuccess, which later pieces
     * built by initSingleChat copy.
     */
    public BaseChat sendTipRequest(SendChatMessage sendMsg) throws IOException {
        sendsuccess = GlobalData.IS_ACCOUNT_ONLINE == 0;
        BaseChat b = this.saveMessage(sendMsg.getChatMessage(), true);

        BaseChatMessage baseChatMessage = sendMsg.getChatMessage();
        baseChatMessage.setRecvIds(StringUtil.deletePersonStr(baseChatMessage.getRecvIds(), baseChatMessage.getSendPersonId()));

        return b;
    }

    /**
     * 从网络或者离线消息缓存读取数据进行本地化操作
     */
    @Override
    public void execute(byte[] data, boolean isOffline) throws ConvertDataException {
        // Each call replaces the inherited parser and packet fields; smp.fromBytes is handed dp
        // before the sid and time are read from that same parser, so this order must stay.
        dp = new DataParser(data);
        smp = new SMessagePacket();

        smp.fromBytes(dp);
        ZzyUtil.printMessage("命令总长度:" + dp.getData().length);

        // 网络消息收取之后设置本地状态
        long revSid = dp.parseLongLong();
        // The wire time is in seconds and is converted to milliseconds, e.g. 1700 becomes 1700000;
        // the 1000L keeps the product in long arithmetic.
        long sendTime = dp.parseLong() * 1000L;

        // Until MessageSyncManager.hasReceived is set, filterRecvSid is lowered to the smallest
        // sid seen, e.g. sids 50 then 42 leave it at 42; a larger later sid never raises it.
        if (!MessageSyncManager.hasReceived && MessageSyncManager.filterRecvSid > revSid) {
            // 设置本次收到的最小sid
            MessageSyncManager.filterRecvSid = revSid;
        }

        // Network packets carry no send sid and are never pre-marked read, so 0 and false are
        // passed.
        executeLogic(dp, isOffline, 0, revSid, sendTime, false);
    }

    /**
     * 解析收取到的消息数据并保存
     * 
     * @param sendTime 转为毫秒的时间戳
     * @param isRead 是否处理已读状态
     * @throws ConvertDataException
     */
    @Override
    public BaseChat executeLogic(DataParser dp, boolean isOffLine, long sendSid, long revSid, long sendTime, boolean isRead)
            throws ConvertDataException {
        // Fields are read strictly in wire order: type, sender, receiver count, the optional type
        // 2 extras, receiver ids or type 4 notice fields, the extra sequence, text, attachments
        // and, except for types 3 and 4, @ items. Reordering any read shifts every later one. Each
        // early return of null drops the message before anything is stored.
        logger.info("isOffline:" + isOffLine + " send_sid:" + sendSid + " rev_sid:" + revSid + " sendTime:" + sendTime + " isRead:"
                + isRead);

        // The type arrives as a long and is narrowed to short, so only its low 16 bits survive.
        long iType = dp.parseLong();
        short recvShortType = (short) iType; // 接收类型
        int sendPersonId = (int) dp.parseLong();

        BaseChatMessage baseChatMessage;

        if (isOffLine) {
            OfflineRingTimeHelper.getInstance().ring();
        }

        // For type 2 this count includes the two extra values read next, not only receiver ids.
        int recvCount = (int) dp.parseLong();

        int weekOrMonth = 0;
        int monthDay = 0;

        // 类型2在接收列表前带两个附加参数
        if (recvShortType == 2) {
            // Type 2 needs a count of at least 3 because two counted values are the extras; e.g. a
            // count of 5 leaves 3 receiver ids after the subtraction.
            if (recvCount < 3) {
                logger.error("data error---recvCount:" + recvCount);
                return null;
            }
            weekOrMonth = (int) dp.parseLong();
            monthDay = (int) dp.parseLong();
            recvCount -= 2;
        }

        // 接收列表
        String recvPersonIds = "";
        // Type 4 reads no receiver ids: one value is skipped and a notice type is read, and only
        // notice types 0 and 3 continue, so recvPersonIds stays empty for this type.
        if (recvShortType == 4) {
            dp.parseLong();
            int noticeType = (int) dp.parseLong();
            if (noticeType != 0 && noticeType != 3)
                return null;
        } else {
            ZzyUtil.printMessage("recvCount:" + recvCount);
            StringBuilder sb = new StringBuilder("");

            // Ids are joined with commas; e.g. a count of 3 with ids 10, 11 and 12 gives
            // "10,11,12" once the trailing comma is cut below, and a count of 0 leaves the string
            // empty.
            for (int i = 0; i < recvCount; i++) {
                sb.append(dp.parseLong());
                sb.append(",");
            }

            if (recvCount > 0)
                recvPersonIds = sb.toString().substring(0, sb.length() - 1);
        }

        // 附加消息序列长度
        int antoLen = (int) dp.parseLong();
        String syschatContent = "";
        boolean isAntoReply = false;

        // Type 4 with a non-empty extra sequence carries a system payload instead of a reply flag:
        // a message id (only 0 and 18 are kept), an expiry, a show time and a length-prefixed JSON
        // text. Type 4 with length 0 falls to the else branch, which reads zero bytes.
        if (recvShortType == 4 && antoLen > 0) { // 系统消息
            int msgId = (int) dp.parseLong();
            if (msgId != 0 && msgId != 18)
                return null; // 只支持这两种类型的消息

            ZzyUtil.printMessage("version:" + msgId);

            long isNeedSaveTime = dp.parseLong();
            // An expiry of 0 never expires; any other value is compared in seconds against the
            // current time, and a value already in the past drops the message.
            if (isNeedSaveTime != 0 && isNeedSaveTime < System.currentTimeMillis() / 1000l) // 是否过期
                return null;

            int showTime = (int) dp.parseLong();
            ZzyUtil.printMessage("showtime:" + showTime);

            int len = (int) dp.parseLong();
            String json = dp.parseString(len);
            // The last character of the JSON text is cut, e.g. a text of length 10 keeps its first
            // 9 characters; an empty text makes substring throw StringIndexOutOfBoundsException.
            syschatContent = json.substring(0, json.length() - 1); // 去掉最后一个字符
             
        } else {
            // The extra bytes are consumed for every type, even those that ignore them, so the
            // parser stays aligned with the next field.
            byte[] antoBuf = dp.parseByte(antoLen);
            if (antoLen > 0
                    && (recvShortType == 1 || recvShortType == 2
                            || recvShortType == 5 || recvShortType == 7)) {
                // 附加消息序列首字节为1表示自动回复
                if (antoBuf[0] == 1) {
                    isAntoReply = true;
                } else {
                    isAntoReply = false;
                }
                // An auto-reply from a person in IgnoreAutoReplyPersonCache, or from the current
                // user, is dropped before anything is stored.
                if (isAntoReply) {
                    long userid = sendPersonId;
                    if (IgnoreAutoReplyPersonCache.isInIgnorePersonIds(userid) || userid == GlobalData.currentPersonId) {
                        return null;
                    }
                }
            }
            ZzyUtil.printMessage("antoReply:" + isAntoReply);
        }

        // 消息内容长度
        int msgLen = (int) dp.parseLong();
        // 读取文本消息
        String content = dp.parseString(msgLen);

        List<FileTranslation> fileTranslations = new ArrayList<FileTranslation>();
        // 是否有附件信息 有则读取
        int attachSize = (int) dp.parseLong();
        // Types 3 and 4 read a length-prefixed name and discard it. Other types read one value
        // into attachNameLen, which the second length read below replaces, and then a file id.
        for (int i = 0; i < attachSize; i++) {

            int attachNameLen = (int) dp.parseLong();
            int fileid = 0;
            if (recvShortType == 4 || recvShortType == 3) {
                dp.parseString(attachNameLen);
            } else {
                fileid = (int) dp.parseLong();
            }

            int fileLen = (int) dp.parseLong();

            // Types 4 and 3 stop after their first attachment: the type 4 body, minus its last
            // character, replaces the text content, and the type 3 body is read and discarded. Any
            // further attachments are left unread.
            if (recvShortType == 4) {
                // 类型4的附件内容作为消息内容
                String tempSyschatTheme = dp.parseString(fileLen);
                content = tempSyschatTheme.substring(0, tempSyschatTheme.length() - 1); // 去掉最后一个字符
                break;
            } else if (recvShortType == 3) {
                dp.parseString(fileLen);
                break;
            }

            // Only types other than 3 and 4 reach here, reading the real name length and name of
            // the attachment.
            attachNameLen = (int) dp.parseLong();
            ZzyUtil.printMessage("attachNameLen:" + attachNameLen);
            // 附加文件名
            String attachName = dp.parseString(attachNameLen);
            FileTranslation fileTranslation = new FileTranslation();
            ZzyUtil.printMessage("attachName:" + attachName);
            fileTranslation.name = attachName;
            fileTranslation.fileid = fileid;

            // The attachment type comes from the markers in the message text, not from the
            // attachment, so every attachment of one message gets the same type; e.g. text holding
            // a picture marker gives "1" for each.
            fileTranslation.type = getAttachType(content) + "";
            fileTranslation.filePath = "";
            fileTranslation.size = fileLen;
            fileTranslation.chatId = 0L;
            fileTranslation.isread = false;
            fileTranslations.add(fileTranslation);
        }
        List<AtItem> atItemList = new ArrayList<AtItem>();
        // @ items are present only for types other than 3 and 4; each is a short position followed
        // by a user id.
        if (recvShortType != 4 && recvShortType != 3) {
            int atNum = (int) dp.parseLong();
            atItemList = new ArrayList<AtItem>();
            for (int i = 0; i < atNum; i++) {
                short pos = dp.parseShort();
                long userIdValue = dp.parseLong();
                atItemList.add(new AtItem(pos, userIdValue));
            }
        }

        boolean isPCSend = false;
        // 如果发送者是自己并且消息类型不是7和4，表示是PC端发送的消息
        if (sendPersonId == GlobalData.currentPersonId && recvShortType != 7
                && recvShortType != 4) {
            // isPCSend becomes saveMessage's isSendSelf, so a message echoed from the user's own
            // account is stored as self-sent, yet still split into pieces and its attachments
            // fetched.
            isPCSend = true;
        }
        String localRecvPersonIds = "";

        // Types 3, 4 and 5 and PC-sent messages keep the wire list, and only a PC-sent type 2 adds
        // the sender. Every other message appends the sender, e.g. "10,11" from sender 20 becomes
        // "10,11,20".
        if (recvShortType == 4 || recvShortType == 3
                || recvShortType == 5 || isPCSend) {
            localRecvPersonIds = recvPersonIds;
            if (recvShortType == 2) {
                localRecvPersonIds += "," + sendPersonId;
            }
        } else {
            localRecvPersonIds = recvPersonIds + "," + sendPersonId;
        }

        // recvCount here is the value after the type 2 subtraction.
        baseChatMessage = new BaseChatMessage(recvShortType, sendPersonId, localRecvPersonIds, recvCount, content, fileTranslations,
                sendTime, isAntoReply, weekOrMonth, monthDay, syschatContent, revSid, sendSid);
        // 设置是否已读
        baseChatMessage.setRead(isRead);
        // 设置是否pc发送
        baseChatMessage.setPCSend(isPCSend);
        // The offline flag makes saveMessage skip piece notifications and the main screen refresh.
        baseChatMessage.setOffline(isOffLine);
        baseChatMessage.setAtItems(atItemList);
        // 记录到数据库
        BaseChat b = saveMessage(baseChatMessage, isPCSend);

        /** 收到消息之后进行铃声的控制 */
        ringAfterSaveMessage(baseChatMessage, b, isPCSend, isRead, isOffLine, recvShortType == 7);

        // Type 7 is never PC-sent here, so it is always stored as received. The highest rev sid
        // stored for that conversation is then sent with state code 18, and a send failure is only
        // printed while the message stays saved.
        if (recvShortType == 7) {// 收到后把最后一条消息设置已读
            try {
                ChatReadStateManager readStateManager = new ChatReadStateManager();
                List<Long> list = new ArrayList<Long>();
                list.add(BaseChatCache.getMaxRevSidById(b.id));
                readStateManager.sendStateSetRequest(18, list, b);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return b;
    }

    // 对数据库的操作以base为主
    @Override
    public BaseChat saveMessage(BaseChatMessage baseChatMessage, boolean isSendSelf) {
        // Builds a BaseChat row and dispatches on the type. The result is whatever the cache
        // update returns, null for a type 5 group missing from GroupCache, or the unsaved baseChat
        // for unlisted types.
        short type = (short) baseChatMessage.getMsgType();
        String content = baseChatMessage.getContent();
        String recvIds = baseChatMessage.getRecvIds();
        String syschatTheme = baseChatMessage.getSyschatTheme();

        BaseChat baseChat = new BaseChat();

        baseChat.type = type;
        baseChat.lastUpdateTime = baseChatMessage.getSendTime();
        baseChat.logTime = baseChatMessage.getSendTime();

        // 消息未读和非自己的数量加1
        baseChat.unReadNum = (isSendSelf || baseChatMessage.isRead()) ? 0 : 1;
        baseChat.chatId = baseChatMessage.getChatId();
        // 消息收取列表
        baseChat.partner = recvIds;
        // 消息发给指定人包含自己
        baseChat.currentPartner = recvIds;

        // Type 1 is keyed by the other person: the single receiver id when sent from this side,
        // otherwise the sender. Long.valueOf needs recvIds to be one plain number, and a comma
        // list throws NumberFormatException.
        if (type == 1) {// 单聊 对方的ID
            if (isSendSelf) { // 自己发的消息
                baseChat.createId = Long.valueOf(recvIds);
            } else {// 对方发的消息
                baseChat.createId = baseChatMessage.getSendPersonId();
            }
        } else if (type == 8 || type == 7
                || type == 9) {// 聊天内容的所有者createId为当前用户id
            // Types 7, 8 and 9 belong to the current account and are stored as conversation type
            // 6, which is why they share one case below.
            baseChat.createId = GlobalData.currentAccount.person.personId;
            baseChat.type = 6;
        } else if (type == 2) {// 多人会话
            baseChat.createId = baseChatMessage.getCreateId();
        } else if (type == 5) {// 群组
            // The group id is taken from recvIds, so that string must be a single number here as
            // well.
            baseChat.createId = Long.valueOf(recvIds);
        } else {
            baseChat.createId = baseChatMessage.getSendPersonId();
        }

        // 系统消息等不用查询发送者
        if (type != 4 && type != 8 && type != 7
                && type != 9) {
            // 判断如果数据库没有发送者信息 要进行查询
            if (PersonCache.getPersonById(baseChat.createId) == null) {
                // An unknown creator gets an empty placeholder person; a known one whose deptId is
                // -1 triggers a contact request to fill in details. Types 4 and 7 to 9 skip this
                // lookup.
                PersonCache.insertEmptyNewPersonById(baseChat.createId, 0, "");
            } else {
                if (PersonCache.getPersonById(baseChat.createId).deptId == -1) {
                    ContactSingleManager manager = new ContactSingleManager();
                    try {
                        manager.sendRequest(baseChat.createId);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // These locals serve case 1, and later cases declare their own copies. chatType, declared
        // in case 1, stays in scope for the later cases, which assign it before use.
        List<FileTranslation> fileTrans = baseChatMessage.getFileTrans();
        SingleChatDb singleChatDB = new SingleChatDb();
        CallRecord callRecord = baseChatMessage.getCallRecord();
        List<SingleChat> singleChats = new ArrayList<SingleChat>();
        switch (type) {
        case 1:
            // When sent from this side, the last person shown is the receiver; Integer.valueOf has
            // the same single-number requirement as above.
            if (!isSendSelf) {// 对方发的消息
                baseChat.lastPersonInfo = baseChatMessage.getSendPersonId();
            } else {
                baseChat.lastPersonInfo = Integer.valueOf(recvIds);
            }

            short chatType;
            // Only messages typed on this device take this path. One piece holds the whole text,
            // with its type from getRecvMessageAttachType and the first attachment, if any.
            if (isSendSelf && !baseChatMessage.isPCSend()) {// 本端自己发送的消息
                // 判断消息类型
                short rType = getRecvMessageAttachType(baseChatMessage);

                SingleChat singleChat = initSingleChat((short) 0, rType, content, baseChatMessage.getSendTime(), isSendSelf,
                        baseChatMessage.getSendPersonId(), baseChatMessage.getAtItems());
                singleChat.isTipMsg = baseChatMessage.isTipText();
                singleChat.fileTrans = fileTrans.size() == 0 ? null : fileTrans.get(0);
                singleChat.callRecord = callRecord;
                singleChat.rev_sid = baseChatMessage.getRevSid();
                singleChat.send_sid = baseChatMessage.getSendSid();

                baseChat.subject = singleChat.getShowContent();

                // For attachment types "2" and "3", the duration is read from the local file
                // through ZzyPlayer before the row is inserted.
                if (singleChat.fileTrans != null) {
                    if (singleChat.fileTrans.type.equals("2")) {
                        ZzyPlayer mp = new ZzyPlayer(null);
                        mp.setFilePath(singleChat.fileTrans.filePath);
                        singleChat.fileTrans.filelen = mp.getMediaDuration();
                    } else if (singleChat.fileTrans.type.equals("3")) {
                        ZzyPlayer mp = new ZzyPlayer(null);
                        mp.setFilePath(singleChat.fileTrans.filePath);
                        singleChat.fileTrans.filelen = mp.getMediaDuration();
                    }
                }

                // The insert's result becomes the message's mid. The duration is appended to the
                // message content only after the insert, so the stored piece keeps the original
                // text; e.g. a duration of 12 gives "...[12]", the suffix the audio branch of
                // transToSingleChats parses.
                baseChatMessage.setMid(singleChatDB.insertSingleChat(baseChat, singleChat, isSendSelf));
                if(rType == 2)
                {
                    baseChatMessage.setContent(baseChatMessage.getContent() + "[" + singleChat.fileTrans.filelen  + "]");
                }
                singleChats.add(singleChat);
                chatType = singleChat.chatType;
            } else { // 收到的消息或PC端发送的消息，拆分后存入数据库
                // Received and PC-sent messages are split into pieces. The subject is the last
                // piece's display text, and chatType is the largest piece type, which picks the
                // download mode below. The list is never empty, since every branch of
                // transToSingleChats adds a piece.
                singleChats = transToSingleChats(baseChatMessage);
                baseChat.subject = singleChats.get(singleChats.size() - 1).getShowContent();
                chatType = 0;
                for (SingleChat item : singleChats) {
                    item.isTipMsg = baseChatMessage.isTipText();
                    item.isAutoReply = baseChatMessage.isAntoReply();
                    item.rev_sid = baseChatMessage.getRevSid();
                    item.send_sid = baseChatMessage.getSendSid();

                    if (item.chatType > chatType) {
                        chatType = item.chatType;
                    }
                    singleChatDB.insertSingleChat(baseChat, item, isSendSelf);
                }
            }

            // 收到的附件或PC端发送的附件自动接收
            if ((fileTrans.size() > 0 && !isSendSelf) || baseChatMessage.isPCSend()) {
                // Downloads start only for piece types 1 and 2. Type 2 attachments are always
                // fetched with recv; type 1 attachments are fetched as small pictures when the
                // auto-receive setting is on or the device is on Wi-Fi. All attachments of the
                // message use the single mode chosen from the largest type.
                if (chatType == 2 || chatType == 1) {
                    if (chatType == 2 || SystemSetting.getInstance().isAutoReceivePic
                            || (chatType == 1 && NetUtil.isWifi(GlobalData.globalContext))) {
                        for (FileTranslation fTItem : fileTrans) {
                            // 非音频则为图片 按小图接收
                            if (chatType == 2) {
                                AttachRecvManage.getAttachInstance().recv(fTItem, baseChatMessage.getSendPersonId());
                            } else {
                                logger.info("recv small pic...");
                                AttachRecvManage.getAttachInstance().recvSmallPic(fTItem, baseChatMessage.getSendPersonId());
                            }
                        }
                    }
                }
            }

            BaseChat newBaseChat;
            // 处理VoIP消息
            if (baseChatMessage.getCallRecord() != null) {
                // A message with a call record is stored as conversation type 15 through
                // updateSingleBaseChat, skipping the chat-manager updates and piece notifications
                // of the else branch.
                baseChat.type = 15;
                newBaseChat = BaseChatCache.updateSingleBaseChat(baseChat);
            } else {
                // 更新会话 跟新cache基类 主页 看到信息
                newBaseChat = BaseChatCache.updateBaseChatList(baseChat, isSendSelf);
                // 跟新聊天管理cache
                ChatManagerCache.getInstance().addChatItem(ChatManagerItemFactory.createBaseChatManagerItem(baseChat));
                // 更新聊天管理记录
                ChatManagerCache.getInstance().noticeUpdateChatItem(baseChat);
                // Offline messages never notify here, and they never refresh the main screen
                // below.
                if ((!isSendSelf || baseChatMessage.getRevSid() != 0) && singleChats.size() > 0 && !baseChatMessage.isOffline()) {
                    // 自己发的消息没有收到服务器返回的sid 则不通知notice
                    BaseChatCache.notifySingleChat(newBaseChat, singleChats, isSendSelf, baseChatMessage.isRead());
                }

            }

            // 刷新主界面
            if ((!isSendSelf || baseChatMessage.getRevSid() != 0) && BaseChatCache.iMainNotice != null && singleChats.size() > 0 && !baseChatMessage.isOffline()) {
                BaseChatCache.iMainNotice.update(true);
            }
            return newBaseChat;
        // Same flow as case 1, using insertMultiChat. Only type "2" attachments get a duration,
        // pieces that @ the current user are counted on the conversation, and the download type
        // comes from getLargestChatType.
        case 2:// 多人会话 处理格式同单聊
            baseChat.lastPersonInfo = baseChatMessage.getSendPersonId();

            List<FileTranslation> fileTrans1 = baseChatMessage.getFileTrans();
            SingleChatDb singleChatDB1 = new SingleChatDb();
            List<SingleChat> singleChats1 = new ArrayList<SingleChat>();

            if (isSendSelf && !baseChatMessage.isPCSend()) {// 本端自己发送的消息
                short rType = getRecvMessageAttachType(baseChatMessage);
                SingleChat singleChat = initSingleChat((short) 0, rType, content, baseChatMessage.getSendTime(), isSendSelf,
                        baseChatMessage.getSendPersonId(), baseChatMessage.getAtItems());
                singleChat.fileTrans = fileTrans1.size() == 0 ? null : fileTrans1.get(0);

                singleChat.isTipMsg = baseChatMessage.isTipText();
                singleChat.rev_sid = baseChatMessage.getRevSid();
                singleChat.send_sid = baseChatMessage.getSendSid();

                baseChat.subject = singleChat.getShowContent();

                if (singleChat.fileTrans != null) {
                    if (singleChat.fileTrans.type.equals("2")) {
                        ZzyPlayer mp = new ZzyPlayer(null);
                        mp.setFilePath(singleChat.fileTrans.filePath);
                        singleChat.fileTrans.filelen = mp.getMediaDuration();
                    }
                }

                baseChatMessage.setMid(singleChatDB1.insertMultiChat(baseChat, singleChat, isSendSelf));
                singleChats1.add(singleChat);
                if(rType == 2)
                {
                    baseChatMessage.setContent(baseChatMessage.getContent() + "[" + singleChat.fileTrans.filelen  + "]");
                }
            } else {
                singleChats1 = transToSingleChats(baseChatMessage);
                baseChat.subject = singleChats1.get(singleChats1.size() - 1).getShowContent();
                for (SingleChat item : singleChats1) {
                    item.isTipMsg = baseChatMessage.isTipText();
                    item.isAutoReply = baseChatMessage.isAntoReply();
                    item.rev_sid = baseChatMessage.getRevSid();
                    item.send_sid = baseChatMessage.getSendSid();

                    singleChatDB1.insertMultiChat(baseChat, item, isSendSelf);
                    // At-me pieces are recorded on baseChat before updateBaseChatList, so the
                    // cache receives them together with the conversation.
                    if (item.hasAtMe()) {
                        baseChat.addUnreadAtMsg(item);
                    }
                }
            }
            // 收到的附件或PC端发送的附件自动接收
            if ((fileTrans1.size() > 0 && !isSendSelf) || baseChatMessage.isPCSend()) {
                chatType = getLargestChatType(singleChats1);
                if (GlobalData.isWriteMoreLog)
                    logger.info("isAutoReceivePic:" + SystemSetting.getInstance().isAutoReceivePic + " isWifi:" + NetUtil.isWifi(GlobalData.globalContext));

                if (chatType == 2 || chatType == 1) {
                    if (chatType == 2 || SystemSetting.getInstance().isAutoReceivePic
                            || (chatType == 1 && NetUtil.isWifi(GlobalData.globalContext))) {
                        for (FileTranslation fTItem : fileTrans1) {
                            // 非音频则为图片 按小图接收
                            if (chatType == 2)
                                AttachRecvManage.getAttachInstance().recv(fTItem, baseChatMessage.getSendPersonId());
                            else {
                                if (GlobalData.isWriteMoreLog)
                                    logger.info("recv small pic...");
                                AttachRecvManage.getAttachInstance().recvSmallPic(fTItem, baseChatMessage.getSendPersonId());
                            }
                        }
                    }

                }
            }
            // 更新会话
            // 跟新cache基类 主页 看到信息
            BaseChat newBaseChat1 = BaseChatCache.updateBaseChatList(baseChat, isSendSelf);
            // 跟新聊天管理cache
            ChatManagerCache.getInstance().addChatItem(ChatManagerItemFactory.createBaseChatManagerItem(baseChat));
            // 更新聊天管理记录
            ChatManagerCache.getInstance().noticeUpdateChatItem(baseChat);
            // Unlike case 1, there is no piece-count check, since the piece list is non-empty on
            // both paths.
            if ((!isSendSelf || baseChatMessage.getRevSid() != 0) && !baseChatMessage.isOffline()) {
                BaseChatCache.notifySingleChat(newBaseChat1, singleChats1, isSendSelf, baseChatMessage.isRead());
            }

            // 刷新主界面
            if ((!isSendSelf || baseChatMessage.getRevSid() != 0) && !baseChatMessage.isOffline() && BaseChatCache.iMainNotice != null) {
                BaseChatCache.iMainNotice.update(true);
            }
            return newBaseChat1;
        // Broadcasts are stored through saveBroadCast, which also sets subject and currentPartner
        // on baseChat. A self-sent broadcast has no unread count, and the main screen refreshes
        // only for received, non-offline broadcasts.
        case 3:// 广播
            BroadCast broadCast = saveBroadCast(baseChat, baseChatMessage, isSendSelf);
            if (isSendSelf)
                baseChat.unReadNum = 0;
            // 更新会话
            BaseChat newBaseChat2 = BaseChatCache.updateSingleBaseChat(baseChat);
            ChatManagerCache.getInstance().addChatItem(ChatManagerItemFactory.createBaseChatManagerItem(baseChat));
            // 更新聊天管理记录
            ChatManagerCache.getInstance().noticeUpdateChatItem(baseChat);

            if (!baseChatMessage.isOffline()) {
                BaseChatCache.notifyBroadcast(newBaseChat2, broadCast, isSendSelf, baseChatMessage.isRead());
            }
            // 刷新主界面
            if (BaseChatCache.iMainNotice != null && !isSendSelf && !baseChatMessage.isOffline())
                BaseChatCache.iMainNotice.update(true);
            return newBaseChat2;
        // The system subject is the theme text that executeLogic filled from the JSON payload. The
        // main screen refreshes for any non-offline system message, whether sent or received.
        case 4:// 系统消息
            SystemChat systemChat = saveSysChat(baseChat, baseChatMessage, isSendSelf, syschatTheme);
            // 更新会话
            BaseChat newBaseChat3 = BaseChatCache.updateSingleBaseChat(baseChat);
            ChatManagerCache.getInstance().addChatItem(ChatManagerItemFactory.createBaseChatManagerItem(baseChat));
            // 更新聊天管理记录
            ChatManagerCache.getInstance().noticeUpdateChatItem(baseChat);

            if (!baseChatMessage.isOffline()) {
                BaseChatCache.notifySysChat(newBaseChat3, systemChat, baseChatMessage.isRead());
            }

            // 刷新主界面
            if (BaseChatCache.iMainNotice != null && !baseChatMessage.isOffline())
                BaseChatCache.iMainNotice.update(true);
            return newBaseChat3;
        case 5:// 群组
            baseChat.lastPersonInfo = baseChatMessage.getSendPersonId();

            // A group message is stored only when the group is in GroupCache; otherwise null is
            // returned before any row is written.
            if (GroupCache.getInstance().findGroupById(baseChat.createId) == null) {
                return null;
            }

            List<FileTranslation> fileTrans3 = baseChatMessage.getFileTrans();
            SingleChatDb singleChatDb3 = new SingleChatDb();
            List<SingleChat> singleChats3 = new ArrayList<SingleChat>();

            if (isSendSelf && !baseChatMessage.isPCSend()) {// 本端自己发送的消息
                short rType = getRecvMessageAttachType(baseChatMessage);
                SingleChat singleChat = initSingleChat((short) 0, rType, content, baseChatMessage.getSendTime(), isSendSelf,
                        baseChatMessage.getSendPersonId(), baseChatMessage.getAtItems());
                singleChat.fileTrans = fileTrans3.size() == 0 ? null : fileTrans3.get(0);

                singleChat.isTipMsg = baseChatMessage.isTipText();
                singleChat.rev_sid = baseChatMessage.getRevSid();
                singleChat.send_sid = baseChatMessage.getSendSid();

                baseChat.subject = singleChat.getShowContent();

                if (singleChat.fileTrans != null) {
                    if (singleChat.fileTrans.type.equals("2")) {
                        ZzyPlayer mp = new ZzyPlayer(null);
                        mp.setFilePath(singleChat.fileTrans.filePath);
                        singleChat.fileTrans.filelen = mp.getMediaDuration();
                    }
                }

                baseChatMessage.setMid(singleChatDb3.insertGroupChat(baseChat, singleChat, isSendSelf));
                singleChats3.add(singleChat);
                if(rType == 2)
                {
                    baseChatMessage.setContent(baseChatMessage.getContent() + "[" + singleChat.fileTrans.filelen  + "]");
                }
            } else {
                singleChats3 = transToSingleChats(baseChatMessage);
                baseChat.subject = singleChats3.get(singleChats3.size() - 1).getShowContent();
                for (SingleChat item : singleChats3) {
                    item.isTipMsg = baseChatMessage.isTipText();
                    item.isAutoReply = baseChatMessage.isAntoReply();
                    item.rev_sid = baseChatMessage.getRevSid();
                    item.send_sid = baseChatMessage.getSendSid();

                    singleChatDb3.insertGroupChat(baseChat, item, isSendSelf);
                    if (item.hasAtMe()) {
                        baseChat.addUnreadAtMsg(item);
                    }
                }
            }

            // 收到的附件或PC端发送的附件自动接收
            if ((fileTrans3.size() > 0 && !isSendSelf) || baseChatMessage.isPCSend()) {
                chatType = getLargestChatType(singleChats3);
                if (GlobalData.isWriteMoreLog)
                    logger.info("isAutoReceivePic:" + SystemSetting.getInstance().isAutoReceivePic + " isWifi:" + NetUtil.isWifi(GlobalData.globalContext));

                if (chatType == 2 || chatType == 1) {
                    if (chatType == 2 || SystemSetting.getInstance().isAutoReceivePic
                            || (chatType == 1 && NetUtil.isWifi(GlobalData.globalContext))) {
                        for (FileTranslation fTItem : fileTrans3) {
                            // 非音频则为图片 按小图接收
                            if (chatType == 2)
                                AttachRecvManage.getAttachInstance().recv(fTItem, baseChatMessage.getSendPersonId());
                            else {
                                if (GlobalData.isWriteMoreLog)
                                    logger.info("recv small pic...");
                                AttachRecvManage.getAttachInstance().recvSmallPic(fTItem, baseChatMessage.getSendPersonId());
                            }
                        }
                    }

                }
            }

            // 更新会话
            BaseChat newBaseChat3_1 = BaseChatCache.updateBaseChatList(baseChat, isSendSelf);
            ChatManagerCache.getInstance().addChatItem(ChatManagerItemFactory.createBaseChatManagerItem(baseChat));
            // 更新聊天管理记录
            ChatManagerCache.getInstance().noticeUpdateChatItem(baseChat);

            // 自己发的消息没有收到服务器返回的sid 则不通知notice
            if ((!isSendSelf || baseChatMessage.getRevSid() != 0) && !baseChatMessage.isOffline()) {
                BaseChatCache.notifySingleChat(newBaseChat3_1, singleChats3, isSendSelf, baseChatMessage.isRead());
            }

            // 刷新主界面
            if ((!isSendSelf || baseChatMessage.getRevSid() != 0) && !baseChatMessage.isOffline() && BaseChatCache.iMainNotice != null) {
                BaseChatCache.iMainNotice.update(true);
            }
            return newBaseChat3_1;

        // Types 7 to 9 take the self-sent path whenever isSendSelf is set, without checking
        // isPCSend. They are stored through insertBQDataLinkChat and never touch ChatManagerCache.
        case 7:
        case 8:
        case 9:
            baseChat.lastPersonInfo = GlobalData.currentAccount.person.personId;

            List<FileTranslation> fileTrans5 = baseChatMessage.getFileTrans();
            SingleChatDb singleChatDB5 = new SingleChatDb();
            CallRecord callRecord2 = baseChatMessage.getCallRecord();
            List<SingleChat> singleChats5 = new ArrayList<SingleChat>();

            if (isSendSelf) {// 自己发送的消息
                // 判断消息类型
                short rType = getRecvMessageAttachType(baseChatMessage);

                SingleChat singleChat = initSingleChat((short) 0, rType, content, baseChatMessage.getSendTime(), isSendSelf,
                        baseChatMessage.getSendPersonId(), baseChatMessage.getAtItems());
                singleChat.isTipMsg = baseChatMessage.isTipText();
                singleChat.fileTrans = fileTrans5.size() == 0 ? null : fileTrans5.get(0);
                singleChat.callRecord = callRecord2;
                singleChat.rev_sid = baseChatMessage.getRevSid();
                singleChat.send_sid = baseChatMessage.getSendSid();

                baseChat.subject = singleChat.getShowContent();

                if (singleChat.fileTrans != null) {
                    if (singleChat.fileTrans.type.equals("2")) {
                        ZzyPlayer mp = new ZzyPlayer(null);
                        mp.setFilePath(singleChat.fileTrans.filePath);
                        singleChat.fileTrans.filelen = mp.getMediaDuration();
                    } else if (singleChat.fileTrans.type.equals("3")) {
                        ZzyPlayer mp = new ZzyPlayer(null);
                        mp.setFilePath(singleChat.fileTrans.filePath);
                        singleChat.fileTrans.filelen = mp.getMediaDuration();
                    }
                }

                // 解析消息存入数据库
                baseChatMessage.setMid(singleChatDB5.insertBQDataLinkChat(baseChat, singleChat, isSendSelf));
                if(rType == 2)
                {
                    baseChatMessage.setContent(baseChatMessage.getContent() + "[" + singleChat.fileTrans.filelen  + "]");
                }
                singleChats5.add(singleChat);
                chatType = singleChat.chatType;
            } else { // 收到的消息，拆分后存入数据库
                singleChats5 = transToSingleChats(baseChatMessage);
                baseChat.subject = singleChats5.get(singleChats5.size() - 1).getShowContent();
                chatType = 0;
                for (SingleChat item : singleChats5) {
                    item.isTipMsg = baseChatMessage.isTipText();
                    item.isAutoReply = baseChatMessage.isAntoReply();
                    item.rev_sid = baseChatMessage.getRevSid();
                    item.send_sid = baseChatMessage.getSendSid();

                    if (item.chatType > chatType) {// 取最大的chatType作为附件处理类型
                        chatType = item.chatType;
                    }
                    singleChatDB5.insertBQDataLinkChat(baseChat, item, isSendSelf);
                }
            }

            // 收到的附件或PC端发送的附件自动接收
            if ((fileTrans5.size() > 0 && !isSendSelf) || baseChatMessage.isPCSend()) {
                if (chatType == 2 || chatType == 1) {
                    if (chatType == 2 || SystemSetting.getInstance().isAutoReceivePic
                            || (chatType == 1 && NetUtil.isWifi(GlobalData.globalContext))) {
                        for (FileTranslation fTItem : fileTrans5) {
                            // 非音频则为图片 按小图接收
                            if (chatType == 2)
                                AttachRecvManage.getAttachInstance().recv(fTItem, baseChatMessage.getSendPersonId());
                            else {
                                logger.info("recv small pic...");
                                AttachRecvManage.getAttachInstance().recvSmallPic(fTItem, baseChatMessage.getSendPersonId());
                            }
                        }
                    }

                }
            }
            // 更新会话
            // 跟新cache基类 主页 看到信息
            BaseChat newBaseChat5 = BaseChatCache.updateBaseChatList(baseChat, isSendSelf);

            // 自己发的消息没有收到服务器返回的sid 则不通知notice
            if ((!isSendSelf || baseChatMessage.getRevSid() != 0) && singleChats5.size() > 0 && !baseChatMessage.isOffline()) {
                BaseChatCache.notifySingleChat(newBaseChat5, singleChats5, isSendSelf, baseChatMessage.isRead());
            }

            // 刷新主界面
            if ((!isSendSelf || baseChatMessage.getRevSid() != 0) && BaseChatCache.iMainNotice != null && singleChats5.size() > 0 && !baseChatMessage.isOffline())
                BaseChatCache.iMainNotice.update(true);
            return newBaseChat5;
        // Any other type is returned as built, with no cache or database write.
        default:
            return baseChat;
        }
    }

    /** 处理广播消息 */
    private BroadCast saveBroadCast(BaseChat baseChat, BaseChatMessage baseChatMessage, boolean isSendSelf) {
        // Content must contain a newline: the text before the first one becomes currentPartner,
        // and the rest becomes the broadcast body and subject. E.g. "10,11\nhello" gives "10,11"
        // and "hello". Without a newline, indexOf returns -1 and substring throws.
        String content = baseChatMessage.getContent();

        baseChat.lastPersonInfo = baseChatMessage.getSendPersonId();

        int i = content.indexOf("\n");
        baseChat.currentPartner = content.substring(0, i);

        BroadCast broadCast = new BroadCast();
        broadCast.baseChatId = 0;
        broadCast.content = content.substring(i + 1, content.length());
        broadCast.logTime = baseChatMessage.getSendTime();
        broadCast.rev_sid = baseChatMessage.getRevSid();
        broadCast.send_sid = baseChatMessage.getSendSid();

        // state records whether this side sent the broadcast.
        broadCast.state = isSendSelf;

        broadCast.style = "";
        baseChat.subject = broadCast.content;
        // 存入数据库
        BroadCastDB broadCastDB = new BroadCastDB();
        baseChatMessage.setMid(broadCastDB.insertBroadcast(baseChat, broadCast));
        return broadCast;
    }

    /** 处理系统消息 */
    private SystemChat saveSysChat(BaseChat baseChat, BaseChatMessage baseChatMessage, boolean isSendSelf, String theme) {
        // Unlike broadcasts, the subject is the theme passed in rather than the content, and
        // currentPartner is the whole receiver list.
        String content = baseChatMessage.getContent();

        baseChat.lastPersonInfo = baseChatMessage.getSendPersonId();
        baseChat.currentPartner = baseChatMessage.getRecvIds();

        SystemChat systemChat = new SystemChat();
        systemChat.baseChatId = 0;
        systemChat.rev_sid = baseChatMessage.getRevSid();
        systemChat.send_sid = baseChatMessage.getSendSid();
        systemChat.content = content;
        systemChat.logTime = baseChatMessage.getSendTime();
        systemChat.state = isSendSelf;
        systemChat.style = theme;

        baseChat.subject = systemChat.style;
        // 存入数据库
        SysChatDB SysChatDB = new SysChatDB();
        baseChatMessage.setMid(SysChatDB.insertSysChat(baseChat, systemChat));
        return systemChat;
    }

    /**
     * Splits the text by the first marker kind found, checking picture, audio, video, file, voice
     * call and video call in that order. Only picture markers split the text; every other kind
     * makes a single piece of the whole content.
     */
    private List<SingleChat> transToSingleChats(BaseChatMessage baseChatMessage) {
        List<SingleChat> singleChats = new ArrayList<SingleChat>();
        String content = baseChatMessage.getContent();
        int start;
        int end;
        int index = 0;
        List<AtItem> atItemList = baseChatMessage.getAtItems();
        if (content.indexOf("[\\INSPICID:", index) > -1) {
            int inset = 0;
            // Each pass emits the text before the next picture marker (when non-empty) and then
            // the marker itself as a picture piece, then moves index past the closing bracket.
            while ((start = content.indexOf("[\\INSPICID:", index)) > -1) {
                String text = content.substring(index, start);
                if ((!text.equals(""))) {
                    SingleChat singleChat = initSingleChat((short) 1, (short) 0, text, baseChatMessage.getSendTime(), false,
                            baseChatMessage.getSendPersonId(), baseChatMessage.getAtItems());
                    singleChat.rev_sid = baseChatMessage.getRevSid();
                    singleChat.send_sid = baseChatMessage.getSendSid();

                    singleChats.add(singleChat);
                    // An @ item joins this text piece when its position is at most the text length
                    // plus inset, where inset counts earlier text plus one slot per picture.
                    // Matching items are removed from atItemList and shifted by inset, and i--
                    // keeps the loop from skipping the item that follows a removal.
                    List<AtItem> partAtItemList = new ArrayList<AtItem>();
                    for (int i = 0; i < atItemList.size(); i++) {
                        AtItem atItem = atItemList.get(i);
                        if (atItem.getPosition() <= text.length() + inset) {
                            atItem.position -= inset;
                            atItemList.remove(atItem);
                            partAtItemList.add(atItem);
                            i--;
                        }
                    }
                    singleChat.setAtItems(partAtItemList);
                }

                // The picture piece spans the marker through its ] and gets its attachment by id;
                // with no matching attachment it falls back to chat type 0.
                end = content.indexOf("]", start);
                index = end + 1;
                String pic = content.substring(start, index);
                SingleChat singleChat = initSingleChat((short) 1, (short) 1, pic, baseChatMessage.getSendTime(), false,
                        baseChatMessage.getSendPersonId(), null);
                singleChat.rev_sid = baseChatMessage.getRevSid();
                singleChat.send_sid = baseChatMessage.getSendSid();

                singleChat.fileTrans = getFileTranslation(pic, baseChatMessage.getFileTrans());
                if (singleChat.fileTrans == null)
                    singleChat.chatType = 0;
                singleChats.add(singleChat);

                // Example: "ab[\INSPICID:5]cd" gives the pieces "ab", the marker and "cd"; inset
                // becomes 3 after the marker, so an @ item at position 4 lands at 1 in "cd".
                inset += text.length() + 1;
            }

            // All remaining @ items go to the trailing text, shifted by inset; if that text is
            // empty, they are attached to no piece.
            String lastText = content.substring(index, content.length());
            if (!lastText.equals("")) {
                SingleChat singleChat = initSingleChat((short) 1, (short) 0, lastText, baseChatMessage.getSendTime(), false,
                        baseChatMessage.getSendPersonId(), null);
                singleChat.rev_sid = baseChatMessage.getRevSid();
                singleChat.send_sid = baseChatMessage.getSendSid();

                List<AtItem> partAtItemList = new ArrayList<AtItem>();
                for (AtItem atItem : atItemList) {
                    atItem.position -= inset;
                    partAtItemList.add(atItem);
                }
                singleChat.setAtItems(partAtItemList);
                singleChats.add(singleChat);
            }
            return singleChats;
        } else if (content.indexOf("[\\INSAUDIOID:", index) > -1) {
            // The whole content is one audio piece, and its duration is the number inside the last
            // [...]; e.g. "[\INSAUDIOID:7][12]" gives 12. A non-number there makes Integer.valueOf
            // throw NumberFormatException, and with no attachment the piece becomes type 0.
            SingleChat singleChat = initSingleChat((short) 1, (short) 2, content, baseChatMessage.getSendTime(), false,
                    baseChatMessage.getSendPersonId(), null);
            singleChat.rev_sid = baseChatMessage.getRevSid();
            singleChat.send_sid = baseChatMessage.getSendSid();

            singleChat.fileTrans = baseChatMessage.getFileTrans().size() != 0 ? baseChatMessage.getFileTrans().get(0) : null;
            int length = content.lastIndexOf("[");
            String length1 = content.substring(length + 1, content.length() - 1);
            if (singleChat.fileTrans == null) {
                singleChat.chatType = 0;
            } else {
                singleChat.fileTrans.filelen = Integer.valueOf(length1);
            }
            ZzyUtil.printMessage("audio len:" + length1);
            singleChats.add(singleChat);
        } else if (content.indexOf("[\\INSVIDEO:", index) > -1) {
            // 视频消息不拆分
            SingleChat singleChat = initSingleChat((short) 1, (short) 0, content, baseChatMessage.getSendTime(), false,
                    baseChatMessage.getSendPersonId(), null);
            singleChat.rev_sid = baseChatMessage.getRevSid();
            singleChat.send_sid = baseChatMessage.getSendSid();
            singleChats.add(singleChat);
        } else if (content.indexOf("[\\INSFILEID:", index) > -1) {
            // File pieces take the first attachment if there is one, and unlike pictures and audio
            // they keep type 4 even without one.
            SingleChat singleChat = initSingleChat((short) 1, (short) 4, content, baseChatMessage.getSendTime(), false,
                    baseChatMessage.getSendPersonId(), null);
            singleChat.fileTrans = baseChatMessage.getFileTrans().size() != 0 ? baseChatMessage.getFileTrans().get(0) : null;
            singleChat.rev_sid = baseChatMessage.getRevSid();
            singleChat.send_sid = baseChatMessage.getSendSid();

            singleChats.add(singleChat);
        } else if (content.indexOf("[\\INSVOIPID:", index) > -1) { // 通话信息
            // Voice and video call pieces carry the message's call record rather than an
            // attachment.
            SingleChat singleChat = initSingleChat((short) 1, (short) 6, content, baseChatMessage.getSendTime(), false,
                    baseChatMessage.getSendPersonId(), null);
            singleChat.callRecord = baseChatMessage.getCallRecord();
            singleChat.rev_sid = baseChatMessage.getRevSid();
            singleChat.send_sid = baseChatMessage.getSendSid();
            singleChats.add(singleChat);
        } else if (content.indexOf("[\\INSVOIPVIDEOID:", index) > -1) {
            SingleChat singleChat = initSingleChat((short) 1, (short) 10, content, baseChatMessage.getSendTime(), false,
                    baseChatMessage.getSendPersonId(), null);
            singleChat.callRecord = baseChatMessage.getCallRecord();
            singleChat.rev_sid = baseChatMessage.getRevSid();
            singleChat.send_sid = baseChatMessage.getSendSid();
            singleChats.add(singleChat);
        } else {
            SingleChat singleChat = initSingleChat((short) 1, (short) 0, content, baseChatMessage.getSendTime(), false,
                    baseChatMessage.getSendPersonId(), baseChatMessage.getAtItems());
            singleChat.rev_sid = baseChatMessage.getRevSid();
            singleChat.send_sid = baseChatMessage.getSendSid();
            singleChats.add(singleChat);
        }
        return singleChats;
    }

    /** 初始化singleChat */
    private SingleChat initSingleChat(short type, short chatType, String content, long sendTime, boolean isSendSelf, long sender,
            List<AtItem> atItems) {
        // Sids start at 0 and are overwritten by callers. state copies the inherited sendsuccess
        // field, so even pieces of received messages take whatever sendRequest or sendTipRequest
        // last set.
        SingleChat ret = new SingleChat();
        ret.rev_sid = 0;
        ret.send_sid = 0;
        ret.type = type;
        ret.chatType = chatType;
        ret.baseChatId = 0;
        ret.content = content;
        ret.logTime = sendTime;
        ret.state = sendsuccess;
        ret.style = "";
        ret.sender = sender;

        ret.setAtItems(atItems);
        return ret;
    }

    // 查找fileTranslation
    private FileTranslation getFileTranslation(String pic, List<FileTranslation> fileTrans) {

        // The id is the text between the 11-character "[\INSPICID:" prefix and the final ], e.g.
        // "[\INSPICID:42]" gives 42. It is compared with each attachment's fileid; the first match
        // wins, and no match returns null.
        long len = Long.valueOf(pic.substring(11, pic.length() - 1));
        for (FileTranslation item : fileTrans) {
            if (item.fileid == len) {
                return item;
            }
        }

        return null;
    }

    /**
     * The largest piece type of a message's pieces, as the single chat's receive loop takes it.
     */
    private short getLargestChatType(List<SingleChat> singleChats) {
        // Starting at 0 means an empty list, or one with only text pieces, gives 0, which starts
        // no download.
        short chatType = 0;
        for (SingleChat item : singleChats) {
            if (item.chatType > chatType) {
                chatType = item.chatType;
            }
        }
        return chatType;
    }

    private short getAttachType(String content) {
        // Markers are checked in a fixed order and the first found wins, e.g. text with both a
        // file and a picture marker gives 1. Video markers are not recognised and give 0.
        if (content.indexOf("[\\INSPICID:") >= 0) {
            return 1;
        } else if (content.indexOf("[\\INSAUDIOID:") >= 0) {
            return 2;
        } else if (content.indexOf("[\\INSFILEID:") >= 0) {
            return 4;
        } else if (content.indexOf("[\\INSVOIPID:") >= 0) {
            return 6;
        } else if (content.indexOf("[\\INSVOIPVIDEOID:") >= 0) {
            return 10;
        }
        return 0;
    }

    private short getRecvMessageAttachType(BaseChatMessage baseChatMessage) {
        short type;

        // The marker type counts only when the message has an attachment or a call record; a
        // marker with neither is logged, and the message is treated as type 0.
        if ((baseChatMessage.getFileTrans() != null && baseChatMessage.getFileTrans().size() >= 1) || baseChatMessage.getCallRecord() != null)
            type = getAttachType(baseChatMessage.getContent());
        else {
            // 没有附件信息时按文本处理
            if (getAttachType(baseChatMessage.getContent()) != 0) {
                logger.info("msg filetrans is empty:" + baseChatMessage);
            }
            type = 0;
        }

        return type;
    }
}
