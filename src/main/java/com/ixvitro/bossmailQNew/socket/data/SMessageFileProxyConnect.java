/*
 * Request that asks a file proxy to start a transfer. initSend fills it for sending a local file:
 * it reads the current account from GlobalData and hashes the file with MD5. initRec fills it for
 * receiving a file described by a FileTranslation, with an empty checksum. After either,
 * setSubByte writes version, ids, sizes, start offset, user name, password, checksum, type and
 * source type in that order.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.util.MD5;
import com.ixvitro.bossmailQNew.util.MD5Util;
import com.ixvitro.bossmailQNew.util.StringUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.data.Message;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class SMessageFileProxyConnect extends Message {

    private static final Logger logger = Logger
            .getLogger(SMessageFileProxyConnect.class);

    public long mVersion;

    // 当前人AccountId
    public long mFrom;
    // 接收人的AccountId
    public long mto;
    // 文件的ID
    public long mId;
    // 文件大小
    public long mFileSizeHigh;
    public long mFileSizeLow;
    // 起始上传点
    public long mStartFileSizeHigh;
    public long mStartFileSizeLow;
    // 用户名称
    public String userName;
    // 密码，非试用账号发送时md5加密
    public String password;
    // 附件类型
    public short mType;
    // 附件来源
    public short mSourcetype;
    // 文件md5
    public String mcheckSum;

    public SMessageFileProxyConnect(short mFileAction) {
        super();
        mCmd = mFileAction;
        // Version is written first on every send; 0x12 is 18.
        mVersion = 0x12L;
    }

    public void initSend(String attachPath, String mMailboxto, long mMailFileId,
                         long sendFileSize, boolean isCorrectFile)
            throws IOException {
        this.mId = mMailFileId;
        this.mSeqNum = 0L;
        this.mFrom = GlobalData.currentAccount.person.personId;
        // Derived by StringUtil.getSplitStrArrayLen from the recipient string split on commas.
        this.mto = StringUtil.getSplitStrArrayLen(mMailboxto.split(","));
        this.mFileSizeLow = sendFileSize;
        // The high field gets size >> 32 and the low field keeps the full size, as in
        // SMessageFile.
        this.mFileSizeHigh = sendFileSize >> 32;
        this.userName = GlobalData.currentAccount.singleName;
        this.password = GlobalData.currentAccount.password;
        if (isCorrectFile) {
            // Type 5 marks a corrected file when sending, otherwise 1; initRec uses 4 and 1
            // instead.
            this.mType = 5;
        } else {
            this.mType = 1;
        }
        this.mSourcetype = 4;

        File sendFile = new File(attachPath);
        long value1 = System.currentTimeMillis();
        // Hashing reads the whole file, so this step grows with file size; the elapsed
        // milliseconds are logged.
        this.mcheckSum = MD5Util.getFileMD5(sendFile);
        logger.info("md5 time:" + (System.currentTimeMillis() - value1));
        ZzyUtil.printMessage("mFileSizeLow:" + mFileSizeLow);
        ZzyUtil.printMessage("mFileSizeHigh:" + mFileSizeHigh);
    }

    public void initRec(long accountid, FileTranslation fileTranslation,
                        boolean iscorrect) {
        this.mSeqNum = 0L;
        this.mFrom = accountid;
        // Receiving reverses the roles: the other account is the sender and the current person is
        // the receiver.
        this.mto = GlobalData.currentAccount.person.personId;
        this.mId = fileTranslation.fileid;
        this.mFileSizeLow = fileTranslation.size;
        this.mFileSizeHigh = fileTranslation.size >> 32;
        this.userName = GlobalData.currentAccount.singleName;
        this.password = GlobalData.currentAccount.password;
        if (iscorrect) {
            this.mType = 4;
        } else {
            this.mType = 1;
        }
        this.mSourcetype = 4;

        // No checksum when receiving, so the 33-wide checksum field goes out empty.
        this.mcheckSum = "";
    }

    @Override
    protected void setSubByte(SendMessageBuilder builder) throws IOException {
        builder.addNode(mVersion);
        builder.addNode(mFrom);
        builder.addNode(mto);
        builder.addNode(mId);
        builder.addNode(mFileSizeHigh);
        builder.addNode(mFileSizeLow);
        // Neither init method sets the start offset, so it goes out as 0 unless a caller assigns
        // it.
        builder.addNode(mStartFileSizeHigh);
        builder.addNode(mStartFileSizeLow);
        builder.addNode(userName, 260);
        // Trial accounts send the password as stored, other accounts send its MD5 hash, both in a
        // 36-wide field.
        if (GlobalData.isFreeTrialAccount) {
            builder.addNode(password, 36);
        } else {
            builder.addNode(MD5.md5(password), 36);
        }
        builder.addNode(mcheckSum, 33);
        builder.addNode(mType);
        builder.addNode(mSourcetype);
    }

    @Override
    public String toString() {
        // The password is printed as asterisks, so this method never puts it into a log line.
        return "SMessageFileProxyConnect [mVersion=" + mVersion + ", mFrom="
                + mFrom + ", mto=" + mto + ", mId=" + mId + ", mFileSizeHigh="
                + mFileSizeHigh + ", mFileSizeLow=" + mFileSizeLow
                + ", mStartFileSizeHigh=" + mStartFileSizeHigh
                + ", mStartFileSizeLow=" + mStartFileSizeLow + ", userName="
                + userName + ", password=******" + ", mcheckSum="
                + mcheckSum + ", mlen=" + mlen + ", mCmd=" + mCmd
                + ", mSeqNum=" + mSeqNum + ", mSessionID=" + mSessionID + "]";
    }
}
