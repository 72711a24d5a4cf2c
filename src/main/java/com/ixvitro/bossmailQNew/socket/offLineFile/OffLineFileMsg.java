/*
 * Uploads or downloads one offline file through a file proxy server over a dedicated socket,
 * resuming from the byte offset held in rate. The constructor picks the request command: 29 for a
 * download with no recipient list, 25 for an upload to the given recipients. sendFile sends the
 * request and the recipient ids, reads a connect ack, then streams the file and waits for a final
 * ack before notifying recipients and updating the database. recvFile sends the request with the
 * start offset, reads an ack, checks free storage and appends the data to the local file. An
 * IOException hands the object back to OffLineFileManage.sleep, and a finished or refused transfer
 * is removed from that manager.
 */
package com.ixvitro.bossmailQNew.socket.offLineFile;

import android.util.Log;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.database.BaseChatDB;
import com.ixvitro.bossmailQNew.database.FileTranslationDB;
import com.ixvitro.bossmailQNew.database.SingleChatDb;
import com.ixvitro.bossmailQNew.manage.chat.MultiOffLineFileManager;
import com.ixvitro.bossmailQNew.manage.chat.OffLineFileManager;
import com.ixvitro.bossmailQNew.service.CrashApplication;
import com.ixvitro.bossmailQNew.socket.attach.AbsFileMsg;
import com.ixvitro.bossmailQNew.socket.attach.AttachRecvManage;
import com.ixvitro.bossmailQNew.socket.data.SMessageAck;
import com.ixvitro.bossmailQNew.socket.data.SMessageFileProxyConnect;
import com.ixvitro.bossmailQNew.socket.data.SMessageFileProxyConnectAck;
import com.ixvitro.bossmailQNew.socket.data.chat.SMessageFileRecvRemind;
import com.ixvitro.bossmailQNew.util.DataUtil;
import com.ixvitro.bossmailQNew.util.FileUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.data.tool.SendByteBulider;
import com.ixvitro.comm.thread.qroute.ServerInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;

import org.apache.log4j.Logger;

public class OffLineFileMsg extends AbsFileMsg {
    /************************************************
     * 日志记录
     ********************************************************/
    private static final Logger logger = Logger.getLogger("");
    /**
     * Request message reused across attempts; initSend or initRec fills it each time, and sendFile
     * later reads the file size and id it holds.
     */
    private SMessageFileProxyConnect sm;
    private short mCmd;
    /**
     * Kept as a field so that the finally blocks and the restart-from-zero branches can close the
     * current connection.
     */
    private Socket socket;

    /**
     * No recipient list is given here, so command 29 is used, the download request that recvFile
     * sends.
     */
    public OffLineFileMsg(FileTranslation pFileTranslation, long pSenderId, boolean isBQDataLink) {
        super(pFileTranslation, pSenderId, isBQDataLink);
        this.mCmd = 29;
        this.sm = new SMessageFileProxyConnect(mCmd);
    }

    /**
     * With a recipient list, command 25 is used, the upload request that sendFile sends.
     */
    public OffLineFileMsg(FileTranslation pFileTranslation, long pSenderId, String pRecvIds, boolean isBQDataLink) {
        super(pFileTranslation, pSenderId, pRecvIds, isBQDataLink);
        this.mCmd = 25;
        this.sm = new SMessageFileProxyConnect(mCmd);
    }

    @Override
    public void sendFile() {
        try {
            sm.initSend(ft.filePath, recvIds, ft.fileid, ft.size, isBQDataLink);
            ServerInfo serverInfo = BQQueueManager.getInstance().getServerInfo(2);
            socket = new Socket(serverInfo.getIp(), serverInfo.getPort());
            // Any blocking read waits at most ten seconds, then throws SocketTimeoutException, an
            // IOException that lands in the sleep path below.
            socket.setSoTimeout(10000);
            is = socket.getInputStream();
            os = socket.getOutputStream();
            byte[] bytes = sm.getByte();

            // 发送文件请求
            os.write(bytes);
            os.flush();
            SendByteBulider builder = new SendByteBulider();
            // Recipient ids are comma separated and blank entries are skipped, so "12,,34" adds
            // nodes 12 and 34. With no ids the method returns after the request, without reading
            // any ack.
            if (recvIds != null && !"".equals(recvIds)) {
                String[] recvIdsStr = recvIds.split(",");
                for (String recvIdStr : recvIdsStr) {
                    if (!recvIdStr.trim().equals("")) {
                        int recvId = Integer.valueOf(recvIdStr);
                        builder.addNode(recvId);
                    }
                }
            } else {
                return;
            }
            os.write(builder.getBytes());
            os.flush();
            SMessageFileProxyConnectAck ack = new SMessageFileProxyConnectAck();
            bytes = ack.getByte();
            // readFully blocks until the whole fixed-size ack arrives. An early close by the
            // server throws EOFException, which is handled as an IOException.
            new DataInputStream(is).readFully(bytes);
            startTime = System.currentTimeMillis();
            ack.convertByte(bytes);
            logger.info("SMessageFileProxyConnectAck:" + ack);
            // States 0 and 4 go on to stream the file. Every other state ends the upload here, and
            // only 2 and 10 tell the user why.
            if (ack.mState != 0 && ack.mState != 4) {
                if (ack.mState == 1) {
                    return;
                } else if (ack.mState == 2) {
                    // The 64-bit size is the high word shifted left by 32, OR the low word. For
                    // example, high 1 and low 5 give 4294967301 bytes, which is shown as the size
                    // limit.
                    long temp = ack.mFileSizeLow;
                    long size = (ack.mFileSizeHigh << 32) | temp;
                    ((CrashApplication) GlobalData.appContext.getApplication()).sendShowToastMessage(
                            GlobalData.globalContext.getResources().getString(R.string.file_cannot_bigger)
                                    + DataUtil.getShowFileSizeString(size));
                    // A file over the limit cannot succeed later, so it is dropped from the
                    // manager rather than slept.
                    OffLineFileManage.getOffLineFileManageInstance().remove(this);
                    AttachRecvManage.getAttachInstance().noticeUpdateFileView(ft);
                    return;
                } else if (ack.mState == 3) {
                    // State 3 closes this socket and restarts from byte zero with a fresh one. The
                    // inner call's finally closes that socket, so the outer finally finds it closed.
                    rate = 0;
                    socket.close();
                    sendFile();
                    return;
                } else if (ack.mState == 5) {
                    return;
                } else if (ack.mState == 10) {
                    ((CrashApplication) GlobalData.appContext.getApplication()).sendShowToastMessage(
                            GlobalData.globalContext.getResources().getString(R.string.chat_file_send_failure));
                    return;
                } else {
                    return;
                }
            }
            if (mCmd == 111) return;
            DataInputStream din = new DataInputStream(new BufferedInputStream(new FileInputStream(ft.filePath)));
            long low = ack.mFileSizeLow;
            // The resume offset comes from the ack, built the same way as the size above. Upload
            // then continues from the byte count the server already holds.
            rate = (ack.mFileSizeHigh << 32) | low;
            startTime = System.currentTimeMillis();
            boolean suc;
            try {
                // The inner finally closes the file stream even if sending throws. A false result
                // ends the method without waiting for the final ack.
                suc = sendSocketData(din);
            } finally {
                din.close();
            }
            if (!suc) return;

            // 文件发送成功后获得回应
            SMessageAck messageAck = new SMessageAck();
            bytes = messageAck.getByte();
            new DataInputStream(is).readFully(bytes);
            messageAck.convertBytes(bytes);
            // 如果有回应，则数据库状态发生变化
            if (messageAck.mAck > 0) {
                BaseChat bc = BaseChatCache.getBaseChatById(ft.baseChatId);
                if (bc.type == 1 || bc.type == 6) {
                    OffLineFileManager manager1 = new OffLineFileManager();
                    manager1.sendRequet(recvIds, sm.mFileSizeLow, ft.name, sm.mId, ft, isBQDataLink);
                } else if (bc.type == 2) {
                    MultiOffLineFileManager multiOffLineFileManager = new MultiOffLineFileManager();
                    multiOffLineFileManager.sendRequet(recvIds, sm.mFileSizeLow, ft.name, sm.mId, bc, ft);
                } else {
                    MultiOffLineFileManager multiOffLineFileManager = new MultiOffLineFileManager();
                    multiOffLineFileManager.sendRequet(recvIds, sm.mFileSizeLow, ft.name, sm.mId, bc, ft);
                }
                FileTranslationDB db = new FileTranslationDB();
                SingleChatDb scDb = new SingleChatDb();
                // Exceptions in the updates are only printed, so removal from the manager and the
                // view refresh still run afterwards.
                db.beginTransaction();
                try {
                    scDb.updateSuccessChat(ft.chatId);
                    ft.isDonwloaded = true;
                    db.updateFileTranslation(ft);
                    scDb.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    scDb.endTransaction();
                }
                OffLineFileManage.getOffLineFileManageInstance().remove(this);
                AttachRecvManage.getAttachInstance().noticeUpdateFileView(ft);
                ZzyUtil.printMessage("send file success");
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            logger.info(ZzyUtil.dumpThrowable(e));
            // A failed transfer is handed back to the manager to sleep instead of being removed,
            // keeping rate for a later resume.
            OffLineFileManage.getOffLineFileManageInstance().sleep(this);

        } catch (Exception e) {
            e.printStackTrace();
            logger.info(ZzyUtil.dumpThrowable(e));
            OffLineFileManage.getOffLineFileManageInstance().sleep(this);
            ZzyUtil.dumpThrowable(e);
        } finally {
            try {
                if (socket != null && !socket.isClosed()) {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                ZzyUtil.dumpThrowable(e);
            }
        }
    }

    @Override
    public void recvFile() throws IOException {
        DataOutputStream dout = null;
        try {
            ServerInfo serverInfo = BQQueueManager.getInstance().getServerInfo(2);
            socket = new Socket(serverInfo.getIp(), serverInfo.getPort());
            socket.setSoTimeout(10000);
            is = socket.getInputStream();
            os = socket.getOutputStream();
            sm.initRec(senderId, ft, isBQDataLink);
            // The resume offset is sent as two words. For example, rate 5000000000 gives a high
            // word of 1.
            sm.mStartFileSizeLow = rate;
            sm.mStartFileSizeHigh = rate >> 32;
            byte[] bytes = sm.getByte();

            // 发送文件请求
            os.write(bytes);
            os.flush();
            SMessageAck messageAck = new SMessageAck();

            bytes = messageAck.getByte();
            new DataInputStream(is).readFully(bytes);
            messageAck.convertBytes(bytes);
            // 获得文件接收回应后，状态发生变化
            if (messageAck.mAck == 0) {// 可以接收
                long sdsize = FileUtil.getExternalStorageRealSize();
                ZzyUtil.printMessage("sdcard size:" + sdsize);
                // Only the bytes still missing must fit. A 100 MB file with 40 MB received needs
                // 60 MB free.
                if (ft.size - rate > sdsize) {// 空间不足
                    ((CrashApplication) GlobalData.appContext.getApplication())
                            .sendShowToastMessage(GlobalData.globalContext.getString(R.string.sdcard_is_full));
                    OffLineFileManage.getOffLineFileManageInstance().remove(this);
                    AttachRecvManage.getAttachInstance().noticeUpdateFileView(ft);
                    return;
                }
                // The server-given name is reduced to its last path part before it is joined to
                // the download directory.
                ft.name = localFileName(ft.name);
                // Only a fresh download (rate 0) passes the name through FileUtil.getFileName with
                // the directory. A resume keeps the stored name so it appends to the same partial
                // file.
                if (rate == 0) {// 第一次必须获得文件名
                    ft.name = FileUtil.getFileName(ft.name, ft.getFileDir());
                }
                String filePath = ft.getFileDir() + File.separator + ft.name;
                ft.isDonwloaded = false;
                ft.filePath = filePath;
                FileTranslationDB db = new FileTranslationDB();
                db.updateFileTranslation(ft);
                // The file is opened in append mode, so bytes received after a resume follow the
                // ones already on disk.
                dout = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(filePath, true)));
                startTime = System.currentTimeMillis();
                boolean suc = super.writeSocketData(dout, ft.size);
                if (suc) { // 暂停不进行下面的操作
                    // 文件接收成功后计入数据库为true
                    ft.isDonwloaded = true;
                    db.updateFileTranslation(ft);
                    OffLineFileManage.getOffLineFileManageInstance().remove(this);
                    AttachRecvManage.getAttachInstance().noticeUpdateFileView(ft);
                    // 发送已接收文件的通知
                    sendFileRecvRemind();
                } else {
                    // A false result leaves isDonwloaded false and the item in the manager; the
                    // success log line below is still printed.
                    Log.e("AbsFileMsg", "暂时下载..." + this);
                }
                ZzyUtil.printMessage("receive file success");
            } else if (messageAck.mAck == 2) { // 不在服务器上
                FileTranslationDB db = new FileTranslationDB();
                ft.isOnServer = false;
                db.updateFileTranslation(ft);
                AttachRecvManage.getAttachInstance().noticeUpdateFileView(ft);
            } else if (messageAck.mAck == 3) {  // 从头重新接收
                rate = 0;
                socket.close();
                // The recursive call opens its own socket and closes it in its finally block, so
                // the outer finally finds the socket already closed.
                recvFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
            logger.info(ZzyUtil.dumpThrowable(e));
            OffLineFileManage.getOffLineFileManageInstance().sleep(this);
        } catch (Exception e) {
            logger.info(ZzyUtil.dumpThrowable(e));
            e.printStackTrace();
        } finally {
            // An IOException from closing the output file is not caught here and propagates to the
            // caller.
            if (dout != null) dout.close();
            try {
                if (socket != null && !socket.isClosed()) {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initStream() throws IOException {

    }

    /**
     * Backslashes become slashes first, so "a\\b\\c.txt" and "a/b/c.txt" both yield "c.txt". An
     * empty result, ".", or ".." throws an IOException, which sends the download to the sleep
     * path.
     */
    private static String localFileName(String name) throws IOException {
        String base = new File(name.replace('\\', '/')).getName();
        if (base.length() == 0 || ".".equals(base) || "..".equals(base)) {
            throw new IOException("invalid file name: " + name);
        }
        return base;
    }

    /**
     * The receipt notice is queued only for type-1 chats whose sender is not the current account.
     * A queueing failure is printed and not retried.
     */
    private void sendFileRecvRemind() {
        BaseChatDB dbCache = new BaseChatDB();
        BaseChat bChat = dbCache.findBaseChatById(ft.baseChatId);
        if (bChat.type == 1 && senderId != GlobalData.currentAccount.person.personId) {
            SMessageFileRecvRemind recvRemind = new SMessageFileRecvRemind(GlobalData.currentAccount.person.personId,
                    senderId, ft.fileid, ft.size, ft.name);
            try {
                BQQueueManager.getInstance().getSendMessageList("QServer").putMessage(recvRemind);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String toString() {
        return "OffLineFileMsg [sm=" + sm + ", mCmd=" + mCmd + ", socket=" + socket + ", ft=" + ft + ", rate=" + rate
                + ", senderId=" + senderId + ", recvIds=" + recvIds + ", toCount=" + toCount + ", realRate=" + realRate
                + ", is=" + is + ", os=" + os + ", isStop=" + isStop + ", startTime=" + startTime + ", sleepTime="
                + sleepTime + ", lastSleepTime=" + lastSleepTime + ", isSend=" + isRecv + "]";
    }
}
