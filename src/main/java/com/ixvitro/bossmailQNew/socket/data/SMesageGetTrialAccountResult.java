/*
 * Requests a trial account from the trial server over UDP and parses the reply. TrialLogin sends
 * one SMessageGetTrialAccount datagram and waits for an answer with retries. It then hands the
 * received bytes to convertDataByDp, which fills the public fields in wire order. TrialLogin
 * returns null when no reply arrives or when any step throws, and the socket is closed in every
 * case.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.bossmailQNew.data.TrialServerInfo;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;
import com.ixvitro.comm.thread.util.BQLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

public class SMesageGetTrialAccountResult
{
    public int mLen;

    public int mCmd;

    public long mSeqNum;

    public long mSessionID;

    public long mRet;

    public String mAccount = "";

    public String mPasswd = "";

    public String mCode = "";

    public SMesageGetTrialAccountResult()
    {

    }

    public static SMesageGetTrialAccountResult TrialLogin(TrialServerInfo mTriaServerInfo, String user, String passwd)
    {
        DatagramSocket udpSocket = null;
        SMesageGetTrialAccountResult result = null;
        try
        {
            udpSocket = new DatagramSocket();
            InetAddress aimAddressIp = InetAddress.getByName(mTriaServerInfo.qServer);
            // A timeout of 0 means receive blocks without limit; the loop sets 4 seconds only
            // around each receive.
            udpSocket.setSoTimeout(0);

            SMessageGetTrialAccount getTrialAccount = new SMessageGetTrialAccount(user, passwd);
            byte[] buff = getTrialAccount.getByte();

            DatagramPacket udpPacket = new DatagramPacket(buff, buff.length, aimAddressIp, mTriaServerInfo.qServer_port);
            udpSocket.send(udpPacket);
            byte[] message = null;

            // Allows up to five receive attempts. Each timeout decrements the counter and resends
            // while it stays positive, giving at most four resends and about 20 seconds of
            // waiting. Success sets the counter to -1, which is how the check after the loop tells
            // a reply (-1) from exhausted retries (0).
            int retryTime = 5;
            while (retryTime > 0)
            {
                try
                {
                    // The reply buffer holds 1428 bytes; the socket truncates any longer datagram
                    // to that size.
                    message = new byte[1428];
                    DatagramPacket receivePacket = new DatagramPacket(message, message.length);

                    udpSocket.setSoTimeout(4000);
                    udpSocket.receive(receivePacket);
                    udpSocket.setSoTimeout(0);
                    retryTime = -1;
                }
                catch (SocketTimeoutException e)
                {
                    e.printStackTrace();
                    if (--retryTime > 0)
                    {
                        udpSocket.send(udpPacket);
                    }
                    BQLog.info("i=" + retryTime + " retry login to qserver!!");
                }
            }
            if (retryTime == -1)
            {
                result = new SMesageGetTrialAccountResult();
                DataParser dp = new DataParser(message);
                result.convertDataByDp(dp);
            } else
            {
                // This return still runs the finally block, so the socket is closed.
                return null;
            }

        }
        catch (Exception e)
        {
            result = null;
            BQLog.error(ZzyUtil.dumpThrowable(e));
        }
        finally
        {
            if (udpSocket != null)
            {
                udpSocket.close();
            }
        }

        return result;
    }

    /**
     * Reads two shorts, then three longs, then three strings with widths 260, 260 and 20 passed to
     * the parser.
     */
    public void convertDataByDp(DataParser dp) throws ConvertDataException
    {
        mLen = dp.parseShort();
        mCmd = dp.parseShort();
        mSeqNum = dp.parseLong();
        mSessionID = dp.parseLong();
        mRet = dp.parseLong();
        mAccount = dp.parseStringNo0(260);
        mPasswd = dp.parseStringNo0(260);
        mCode = dp.parseStringNo0(20);
    }
}
