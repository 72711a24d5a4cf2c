/*
 * Static helpers for four jobs. The first is a typed key-value store in the private
 * SharedPreferences file FILE_NAME, where put and get choose the typed accessor from the runtime
 * class of the value. The second is byte-order conversion: toHL and toHL2 write the most
 * significant byte first, toLH and toHL3 write the least significant byte first, and two methods
 * unpack big-endian message headers. The third is per-account folders under the external storage
 * root at BossMailQ/<GlobalData.currentAccount.singleName>/, which can be created, counted, sized
 * and purged. The fourth is display formatting of byte counts and IPv4 addresses. The class keeps
 * no state of its own, and the folder methods read the current account on every call.
 */
package com.ixvitro.bossmailQNew.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.comm.thread.data.SMessage;
import com.ixvitro.comm.thread.data.SMessagePacket;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Map;

public class DataUtil
{
    /** * 保存在手机里面的文件名 */
    public static final String FILE_NAME = "privacy_sp";

    /** * 保存数据的方法，我们需要拿到保存数据的具体类型，然后根据类型调用不同的保存方法 * @param context * @param key * @param object */
    public static void put(Context context, String key, Object object)
    {
        // The type checks run in a fixed order, and any value that is not a Boolean, Float,
        // Integer or Long falls to the String branch. A Double or any other non-String object
        // therefore makes the cast throw ClassCastException, while null reaches putString.
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (object instanceof Boolean)
        {
            editor.putBoolean(key, (Boolean) object);
        }
        else if (object instanceof Float)
        {

            editor.putFloat(key, (Float) object);
        }
        else if (object instanceof Integer)
        {

            editor.putInt(key, (Integer) object);
        }
        else if (object instanceof Long)
        {

            editor.putLong(key, (Long) object);
        }
        else
        {
            editor.putString(key, (String) object);
        }
        // commit writes synchronously, and its boolean success result is ignored, so the caller is
        // not told about a failed write.
        editor.commit();
    }

    public static boolean isKeep(Context c, String key, Object object)
    {
        SharedPreferences sp = c.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        if (sp.contains(key))
        {

        }
        return false;
    }

    /** * 得到保存数据的方法，我们根据默认值得到保存的数据的具体类型，然后调用相对于的方法获取值 * @param context * @param key * @param defaultObject * @return */
    public static Object get(Context context, String key, Object defaultObject)
    {
        // The class of defaultObject decides which getter runs, not the stored value, so callers
        // must pass a default of the saved type. For example, get(c, "k", 0) calls getInt, which
        // throws ClassCastException if "k" holds a String. A null default, or one of another type,
        // returns null without reading.
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        if (defaultObject instanceof Boolean)
        {
            return sp.getBoolean(key, (Boolean) defaultObject);
        }
        else if (defaultObject instanceof Float)
        {
            return sp.getFloat(key, (Float) defaultObject);
        }
        else if (defaultObject instanceof Integer)
        {
            return sp.getInt(key, (Integer) defaultObject);
        }
        else if (defaultObject instanceof Long)
        {
            return sp.getLong(key, (Long) defaultObject);
        }
        else if (defaultObject instanceof String)
        {
            return sp.getString(key, (String) defaultObject);
        }

        return null;
    }

    /** * 移除某个key值已经对应的值 * @param context * @param key */
    public static void remove(Context context, String key)
    {
        // Removes only this key from the shared FILE_NAME file; if the key is missing, the file is
        // left unchanged.
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();
    }

    /** * 获取所有数据 * @param context */
    public static Map<String, ?> getAll(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getAll();
    }

    /** * 清除所有数据 * @param context */
    public static void clear(Context context)
    {
        // Clears every key in FILE_NAME, not just those written by one caller.
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    /** * 查询某个key是否已经存在 * @param context * @param key * @return */
    public static boolean contains(Context context, String key)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    public static byte[] toLH(float value)
    {
        // Uses the raw IEEE 754 bit pattern. For example, 1.0f has the bits 0x3F800000 and becomes
        // {0x00, 0x00, 0x80, 0x3F} through toLH(int).
        return toLH(Float.floatToRawIntBits(value));
    }

    public static SMessage tranToSMessage(byte[] head)
    {
        // 重新排列byte顺序
        int len = 0;
        // The header is big-endian and needs at least 12 bytes: bytes 0-1 hold the length, 2-3 the
        // command, 4-7 the sequence number and 8-11 the session ID. Fewer bytes throw
        // ArrayIndexOutOfBoundsException. Masking each byte with 0xff stops sign extension, so
        // {0x01, 0x02} gives a length of 258 rather than a negative value.
        len = ((head[0] & 0xff) << 8) | (head[1] & 0xff);

        short cmd = 0;
        // The command is narrowed to a short, so the bytes 0xFF 0xFF read as -1 here, while
        // tranToSMessagePacket keeps the same bytes as 65535.
        cmd = (short) (((head[2] & 0xff) << 8) | (head[3] & 0xff));

        int seq = 0;
        // For four-byte fields, the top bit becomes the sign of the int, so 0x80 0x00 0x00 0x00
        // gives -2147483648.
        seq = ((head[4] & 0xff) << 24) | ((head[5] & 0xff) << 16) | ((head[6] & 0xff) << 8) | (head[7] & 0xff);

        int sessionID = 0;
        sessionID = ((head[8] & 0xff) << 24) | ((head[9] & 0xff) << 16) | ((head[10] & 0xff) << 8) | (head[11] & 0xff);

        SMessage recvSMessage = new SMessage();
        recvSMessage.mLen = len;
        recvSMessage.mCmd = cmd;
        recvSMessage.mSeqNum = seq;
        recvSMessage.mSessionID = sessionID;

        return recvSMessage;
    }

    public static SMessagePacket tranToSMessagePacket(byte[] head)
    {
        // 重新排列byte顺序
        int len = 0;
        // Bytes 0-11 use the same big-endian layout as tranToSMessage. The type follows at bytes
        // 12-13 and the data length at 14-15, so head needs at least 16 bytes. Every two-byte
        // field here comes out in the range 0 to 65535.
        len = ((head[0] & 0xff) << 8) | (head[1] & 0xff);

        int cmd = 0;
        cmd = ((head[2] & 0xff) << 8) | (head[3] & 0xff);

        int seq = 0;
        seq = ((head[4] & 0xff) << 24) | ((head[5] & 0xff) << 16) | ((head[6] & 0xff) << 8) | (head[7] & 0xff);

        int sessionID = 0;
        sessionID = ((head[8] & 0xff) << 24) | ((head[9] & 0xff) << 16) | ((head[10] & 0xff) << 8) | (head[11] & 0xff);

        int mType = 0;
        mType = ((head[12] & 0xff) << 8) | (head[13] & 0xff);

        int mDataLen = 0;
        mDataLen = ((head[14] & 0xff) << 8) | (head[15] & 0xff);

        SMessagePacket packet = new SMessagePacket();
        packet.mLen = len;
        packet.mCmd = cmd;
        packet.mSeqNum = seq;
        packet.mSessionID = sessionID;
        packet.mType = mType;
        packet.mDataLen = mDataLen;

        return packet;
    }

    public static long getFileSizes(File f) throws Exception
    {
        // Returns 0 and logs a message when the file does not exist. A failure to open or close
        // the stream is passed to the caller as an exception.
        long s = 0;
        if (f.exists())
        {
            FileInputStream fis;
            fis = new FileInputStream(f);
            s = fis.available();
            fis.close();
        }
        else
        {
            ZzyUtil.printMessage("文件不存在");
        }

        return s;
    }

    public static String getLocalIPAddress()
    {
        try
        {
            // Walks the interfaces in the order the platform lists them and returns the first
            // non-loopback address of any family, so an IPv6 address is returned if it comes
            // first. Returns null when no such address is found or when enumeration throws
            // SocketException.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); )
            {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); )
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress())
                    {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        }
        catch (SocketException ex)
        {
            ZzyUtil.printMessage("SocketException");
        }
        return null;
    }

    /** * 根据这个文件的对象 通过文件的流来获取字节数组 * @param path 文件的路径 * @return 文件的字节数组 */
    public static byte[] getBytes(String path)
    {
        // Reads the whole file into memory in 1000-byte chunks. A missing file or a read error is
        // printed and null is returned, so callers must check for null.
        FileInputStream fin = null;
        try
        {
            File file = new File(path);
            fin = new FileInputStream(file);
            ByteArrayOutputStream bout = new ByteArrayOutputStream(1000);
            byte[] b = new byte[1000];
            int n;
            while ((n = fin.read(b)) != -1)
            {
                bout.write(b, 0, n);
            }
            fin.close();
            bout.close();
            return bout.toByteArray();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (fin != null)
            {
                try
                {
                    fin.close();
                }
                catch (IOException e1)
                {
                    e1.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 生成文件
     *
     * @param bFile 数据
     * @param strFileDirectory 目录
     * @param strFileName 文件名
     */
    public static void getFile(byte[] bFile, String strFileDirectory, String strFileName)
    {
        FileOutputStream fileoStream = null;
        BufferedOutputStream bufferStream = null;

        try
        {
            // The directory and file name are joined with no separator, so strFileDirectory must
            // end with one. An existing file is overwritten. Any failure is printed rather than
            // thrown, which can leave a partial file or no file.
            File fileDirectory = new File(strFileDirectory + strFileName);
            fileoStream = new FileOutputStream(fileDirectory);
            bufferStream = new BufferedOutputStream(fileoStream);
            bufferStream.write(bFile);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (bufferStream != null)
            {
                try
                {
                    // Closing the buffered stream flushes the bytes it still holds into the file.
                    bufferStream.close();
                }
                catch (IOException e1)
                {
                    e1.printStackTrace();
                }
            }
            if (fileoStream != null)
            {
                try
                {
                    fileoStream.close();
                }
                catch (IOException e1)
                {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * long 转换为 ip
     *
     * @param longIp LONG类型ip
     * @return 返回IP
     */
    public static String longToIP(long longIp)
    {

        StringBuffer sb = new StringBuffer("");
        // 直接右移24位
        sb.append(String.valueOf(longIp >>> 24));
        // 将高8位置0，然后右移16位
        sb.append(".");
        sb.append(String.valueOf((longIp & 0x00FFFFFF) >>> 16));
        sb.append(".");
        // 将高16位置0，然后右移8位
        sb.append(String.valueOf((longIp & 0x0000FFFF) >>> 8));
        sb.append(".");
        // 将高24位置0
        sb.append(String.valueOf((longIp & 0x000000FF)));
        return sb.toString();
    }

    /**
     * ip 转换为 long
     *
     * @param strIP IP
     * @return 返回LONG类型IP
     */
    public static long ipToLong(String strIP)
    {
        long[] ip = new long[4];
        // 先找到IP地址字符串中.的位置
        int position1 = strIP.indexOf(".");
        int position2 = strIP.indexOf(".", position1 + 1);
        int position3 = strIP.indexOf(".", position2 + 1);
        // 将每个.之间的字符串转换成整型
        ip[0] = Long.parseLong(strIP.substring(0, position1));
        ip[1] = Long.parseLong(strIP.substring(position1 + 1, position2));
        ip[2] = Long.parseLong(strIP.substring(position2 + 1, position3));
        ip[3] = Long.parseLong(strIP.substring(position3 + 1));
        return (ip[0] << 24) + (ip[1] << 16) + (ip[2] << 8) + ip[3];
    }

    public static File getFileByType(int type)
    {
        // An empty path means external storage is unavailable, and then null is returned instead
        // of a directory.
        String dir = getPathByType(type);
        return dir.length() > 0 ? FileUtil.createDir(dir) : null;
    }

    /**
     * 根据type获取path
     */
    public static String getPathByType(int type)
    {
        // Returns "" when external storage is unavailable. Types 1 and 5 both map to image, 2 to
        // audio, 3 to video, and every other value to other. For example, type 2 gives
        // <root>/BossMailQ/<singleName>/audio/ with a trailing slash. GlobalData.currentAccount
        // must be set, because its singleName is read directly.
        File externalDir = FileUtil.getExternalStorageDirectory();
        if (externalDir == null)
            return "";

        String name = "";
        switch (type)
        {
            case 1:
                // 图片
                name = "image";
                break;
            case 2:
                // 音频
                name = "audio";
                break;
            case 3:
                // 视频
                name = "video";
                break;
            case 5:
                name = "image";
                break;
            default:
                name = "other";
                break;
        }

        String path = externalDir + File.separator + "BossMailQ" + File.separator + GlobalData.currentAccount.singleName + "/" + name + "/";
        // The folder is created before the path is returned, so callers can write into it at once;
        // mkDirs builds the same path from name.
        mkDirs(name);
        return path;
    }

    /**
     * 根据type获取朋友圈path
     */
    public static String getFeedPathByType(int type)
    {
        // Type 1 maps to feedbig, 5 to feedsmall, and any other value to feedbg. Everything else
        // matches getPathByType, including creating the folder and returning "" without external
        // storage.
        File externalDir = FileUtil.getExternalStorageDirectory();
        if (externalDir == null)
            return "";

        String name = "";
        switch (type)
        {
            case 1:
                // 大图
                name = "feedbig";
                break;
            case 5:
                // 小图
                name = "feedsmall";
                break;
            default:
                // 封面
                name = "feedbg";
                break;
        }

        String path = externalDir + File.separator + "BossMailQ" + File.separator + GlobalData.currentAccount.singleName + "/" + name + "/";
        mkDirs(name);
        return path;
    }

    public static String getImagePath()
    {
        File externalDir = FileUtil.getExternalStorageDirectory();
        if (externalDir == null)
            return "";

        // Gives the same result as getPathByType with type 1, and creates the image folder.
        String path = externalDir + File.separator + "BossMailQ" + File.separator + GlobalData.currentAccount.singleName + "/image/";
        mkDirs("image");
        return path;
    }

    public static String getCustomFacePath()
    {
        File externalDir = FileUtil.getExternalStorageDirectory();
        if (externalDir == null)
            return "";

        // Custom emotion files sit one level deeper, under other/, so mkOtherDirs creates this
        // folder instead of mkDirs.
        String path = externalDir + File.separator + "BossMailQ" + File.separator + GlobalData.currentAccount.singleName + "/other/customEmotion/";
        mkOtherDirs("customEmotion");
        return path;
    }

    public static String getChatBgPath()
    {
        File externalDir = FileUtil.getExternalStorageDirectory();
        if (externalDir == null)
            return "";

        String path = externalDir + File.separator + "BossMailQ" + File.separator + GlobalData.currentAccount.singleName + "/other/chatbg/";
        mkOtherDirs("chatbg");
        return path;
    }

    /**
     * 生成文件夹
     */
    public static String mkDirs(String name)
    {
        try
        {
            // Returns the absolute path without a trailing slash, unlike the path getters. It
            // returns "" when there is no external storage or when an exception, such as one from
            // a null currentAccount, is caught.
            File externalDir = FileUtil.getExternalStorageDirectory();
            if (externalDir == null)
                return "";

            File fileDir = new File(externalDir + File.separator + "BossMailQ" + File.separator + GlobalData.currentAccount.singleName + "/" + name + "/");
            // mkdirs also creates the BossMailQ and account folders if they are missing, and its
            // boolean result is not checked.
            if (!fileDir.exists())
                fileDir.mkdirs();
            return fileDir.getAbsolutePath();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * 生成文件夹
     */
    public static String mkOtherDirs(String name)
    {
        try
        {
            // Works like mkDirs, but the folder is nested under the account's other/ folder.
            File externalDir = FileUtil.getExternalStorageDirectory();
            if (externalDir == null)
                return "";

            File fileDir = new File(externalDir + File.separator + "BossMailQ" + File.separator + GlobalData.currentAccount.singleName + "/other/" + name + "/");
            if (!fileDir.exists())
                fileDir.mkdirs();
            return fileDir.getAbsolutePath();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * 获取文件夹下文件数
     */
    public static int getFileNum(String name)
    {
        try
        {
            // Counts the direct entries of the named account folder, subfolders included. A
            // missing folder is created and reported as 0, and any exception also yields 0.
            File externalDir = FileUtil.getExternalStorageDirectory();
            if (externalDir == null)
                return 0;

            File fileDir = new File(externalDir + File.separator + "BossMailQ" + File.separator + GlobalData.currentAccount.singleName + "/" + name + "/");
            if (!fileDir.exists())
            {
                fileDir.mkdirs();
                return 0;
            }

            File[] files = fileDir.listFiles();
            ZzyUtil.printMessage("fileDir:" + fileDir.getAbsolutePath() + " fileLen:" + files.length);
            return files.length == 0 ? 0 : files.length;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取文件夹下文件总大小
     */
    public static long getFileSize(String name)
    {
        try
        {
            // Sums File.length over the direct entries only, without walking into subfolders. A
            // missing folder is created and gives 0.
            File externalDir = FileUtil.getExternalStorageDirectory();
            if (externalDir == null)
                return 0;

            File fileDir = new File(externalDir + File.separator + "BossMailQ" + File.separator + GlobalData.currentAccount.singleName + "/" + name + "/");
            if (!fileDir.exists())
            {
                fileDir.mkdirs();
                return 0;
            }

            File[] files = fileDir.listFiles();
            if (files.length == 0)
                return 0;

            long fileSize = 0;
            for (int i = 0; i < files.length; i++)
                fileSize += files[i].length();

            return fileSize;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取显示的文件大小
     */
    public static String getShowFileSizeString(long fileSize)
    {
        // GB and MB values show the whole units plus two decimals, rounded half up from
        // thousandths; smaller sizes show truncated whole KB or bytes. The boundaries use >, so
        // exactly 1073741824 takes the MB branch and prints 1024.00MB.
        StringBuilder sizeStringBuilder = new StringBuilder();

        // 大于1G
        if (fileSize > 1073741824L)
        {
            // The remainder below one GB is measured in units of 1073741 bytes (one GB / 1000,
            // truncated), which gives thousandths. A last digit of 5 or more rounds the hundredths
            // up. For example, 1610612736 leaves 536870912, which is 500 thousandths, so temp = 50
            // and the result is 1.50GB.
            long tempGaps = fileSize % 1073741824;
            long temp = fileSize / 1024L / 1024L / 1024L;
            temp = tempGaps / (1024L * 1024L * 1024L / 1000L) % 10 >= 5 ? tempGaps / (1024L * 1024L * 1024L / 1000L)
                    / 10L + 1 : tempGaps / (1024L * 1024L * 1024L / 1000L) / 10L;
            // A remainder close to a whole unit can round to 100 hundredths, which would print
            // three digits. It is held at 99 so that no carry into the whole part is needed.
            if (temp == 100L)
                temp = 99L;
            // Pads a single digit so that 5 hundredths prints as .05 rather than .5.
            String yushu = temp >= 10 ? "" + temp : "0" + temp;
            sizeStringBuilder.append(fileSize / 1024L / 1024L / 1024L).append(".").append(yushu).append("GB");
        }
        // 大于1M
        else if (fileSize > 1048576L)
        {
            // Uses the same rounding with thousandths of 1048 bytes. For example, 3250586 leaves
            // 104858, which is 100 thousandths; that rounds to 10 and prints 3.10MB.
            long tempGaps = fileSize % 1048576;
            long temp = fileSize / 1024L / 1024L;
            temp = tempGaps / (1024L * 1024L / 1000L) % 10L >= 5L ? tempGaps / (1024L * 1024L / 1000L) / 10L + 1L
                    : tempGaps / (1024L * 1024L / 1000L) / 10L;
            if (temp == 100)
                temp = 99;
            String yushu = temp >= 10 ? temp + "" : "0" + temp;
            sizeStringBuilder.append(fileSize / 1024L / 1024L).append(".").append(yushu).append("MB");
        }
        // 大于1K
        else if (fileSize > 1024L)
        {
            // KB values are truncated with no decimals, so 2047 shows as 1KB; 1024 itself falls to
            // the byte branch and shows as 1024B.
            sizeStringBuilder.append(fileSize / 1024L).append("KB");
        }
        else
        {
            sizeStringBuilder.append(fileSize).append("B");
        }
        return sizeStringBuilder.toString();
    }

    /**
     * 获取显示的文件大小
     */
    public static String getShowPhotoSizeString(long fileSize)
    {
        // Shows only KB or B, truncated, with the same > 1024 boundary as getShowFileSizeString;
        // for example, 5000 gives 4KB.
        StringBuilder sizeStringBuilder = new StringBuilder();
        // 大于1K
        if (fileSize > 1024L)
        {
            sizeStringBuilder.append(fileSize / 1024L).append("KB");
        }
        else
        {
            sizeStringBuilder.append(fileSize).append("B");
        }
        return sizeStringBuilder.toString();
    }

    public static String formatFileSize(long fileS)
    {
        // Zero is returned early because the #.00 pattern writes no integer digit for values below
        // 1, so 0 would format as .00.
        if (fileS == 0)
            return "0B";

        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        // The boundaries use <, so 1024 gives 1.00KB here, while getShowFileSizeString prints
        // 1024B. For example, 1536 gives 1.50KB and 500 gives 500.00B.
        if (fileS < 1024)
        {
            fileSizeString = df.format((double) fileS) + "B";
        }
        else if (fileS < 1048576)
        {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        }
        else if (fileS < 1073741824)
        {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        }
        else
        {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    /**
     * 删除文件夹下文件
     */
    public static void deleteFile(String name, boolean delete30DaysAgo)
    {
        // The cutoff is read once, before the loop. When delete30DaysAgo is true, only files whose
        // lastModified is below the cutoff are removed; otherwise every direct entry is deleted. A
        // missing folder is created and nothing is deleted. File.delete does not remove non-empty
        // subfolders, and its results are not checked.
        long timeLimit = DateUtil.getThirtyDaysBefore();
        try
        {
            File externalDir = FileUtil.getExternalStorageDirectory();
            if (externalDir == null)
                return;

            File fileDir = new File(externalDir + File.separator + "BossMailQ" + File.separator + GlobalData.currentAccount.singleName + "/" + name + "/");
            if (!fileDir.exists())
            {
                fileDir.mkdirs();
                return;
            }

            File[] files = fileDir.listFiles();
            if (files.length == 0)
                return;

            for (int i = 0; i < files.length; i++)
            {
                if (delete30DaysAgo)
                {
                    if (files[i].lastModified() < timeLimit)
                    {
                        ZzyUtil.printMessage("time-----:" + timeLimit + " lastmodified-------:" + files[i].lastModified());
                        files[i].delete();
                    }
                }
                else
                {
                    files[i].delete();
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * 说明:该方法传进两个byte 会将这两个byte组合成自己想要的int i 第一个byte为低8位 第二个为高8位 由于java只有有符号,最高位为1
     * 会自动认为为负值,导致将byte直接转换成int的值不完整,所以与上16进制的(0xff) (= 1111 1111)这个数， 这样计算结果i一定是正值
     *
     * @param low byte类型（低8位）
     * @param high byte类型（高8位）
     */
    public static int byte2Int(byte low, byte high)
    {
        // The result always lies in the range 0 to 65535. For example, low 0x34 and high 0x12 give
        // 0x1234 = 4660, and two 0xFF bytes give 65535.
        int i = ((high & 0xff) << 8);
        i = i | ((low & 0xff));
        return i;
    }

    /**
     * 说明:该方法传进四个byte 会将这四个byte组合成自己想要的long l 第一个byte为低8位 最后一个为高8位 由于java只有有符号,最高位为1
     * 会自动认为为负值,导致将byte直接转换成long的值不完整,所以每个byte都与上0xff， 这样计算结果l一定是正值
     *
     * @param high0 byte类型（低8位）
     * @param high1 byte类型
     * @param high2 byte类型
     * @param high3 byte类型（高8位）
     */
    public static long byte2Long(byte high0, byte high1, byte high2, byte high3)
    {
        // The 0xffL masks widen each byte to a long before shifting, so the top byte cannot make
        // the value negative. For example, four 0xFF bytes give 4294967295, where int arithmetic
        // would give -1.
        long l = (high0 & 0xffL) | ((high1 & 0xffL) << 8);
        l = l | ((high2 & 0xffL) << 16);
        l = l | ((high3 & 0xffL) << 24);
        return l;
    }

    /**
     * Types 1 and 5 have no suffix and type 2 gets .amr. Every other type returns the literal
     * other, with no leading dot.
     */
    public static String getSuffixByType(int type)
    {
        switch (type)
        {
            case 1:
                return "";
            case 2:
                // 音频
                return ".amr";
            case 5:
                // 压缩图片
                return "";
            default:
                return "other";
        }
    }

    /**
     * 按照高位在前的方式，把int的值赋给byte[0]、byte[1]、byte[2]和byte[3]
     */
    public static byte[] toHL(int integerValue)
    {

        // Fills the array from the last slot backwards, so the most significant byte ends up in
        // r[0]; for example, 0x12345678 gives {0x12, 0x34, 0x56, 0x78}. The arithmetic shift
        // carries the sign, but each slot keeps only its own eight bits, so negative values are
        // encoded as two's complement.
        byte[] r = new byte[4];

        int n = integerValue;
        r[3] = (byte) (n & 0xFF);
        n >>= 8;
        r[2] = (byte) (n & 0xFF);
        n >>= 8;
        r[1] = (byte) (n & 0xFF);
        n >>= 8;
        r[0] = (byte) (n & 0xFF);

        return r;
    }

    public static byte[] toHL(short shortV)
    {
        // Writes two bytes, big-endian. The short widens with its sign, which does not change the
        // two low bytes that are kept; for example, -2 gives {0xFF, 0xFE}.
        byte[] b = new byte[2];
        int n = shortV;
        b[1] = (byte) (n & 0xFF);
        n >>= 8;
        b[0] = (byte) (n & 0xFF);
        return b;
    }

    public static byte[] toHL2(int shortV)
    {
        // Writes only the low 16 bits, big-endian, and drops the higher bits, so 0x12345 gives
        // {0x23, 0x45}.
        byte[] b = new byte[2];
        int n = shortV;
        b[1] = (byte) (n & 0xFF);
        n >>= 8;
        b[0] = (byte) (n & 0xFF);
        return b;
    }

    public static byte[] toHL2(long longValue)
    {

        // The cast to int drops the upper 32 bits before the big-endian split; for example,
        // 0x100000001L gives {0, 0, 0, 1}.
        byte[] r = new byte[4];

        int n = (int) longValue;
        r[3] = (byte) (n & 0xFF);
        n >>= 8;
        r[2] = (byte) (n & 0xFF);
        n >>= 8;
        r[1] = (byte) (n & 0xFF);
        n >>= 8;
        r[0] = (byte) (n & 0xFF);

        return r;
    }

    /**
     * 按照低位在前的方式，把int的值赋给byte[0]、byte[1]、byte[2]和byte[3]。
     * by byte order is:byte[0], byte[1], byte[2], byte[3]; return  the byte array
     */
    public static byte[] toHL3(int integerValue)
    {

        // Writes the least significant byte first, the same order as toLH(int). Each byte cast
        // keeps the low eight bits of its shift; for example, 0x12345678 gives {0x78, 0x56, 0x34,
        // 0x12}.
        byte[] r = new byte[4];

        r[0] = (byte) (integerValue);
        r[1] = (byte) (integerValue >> 8);
        r[2] = (byte) (integerValue >> 16);
        r[3] = (byte) (integerValue >> 24);

        return r;
    }

    /**
     * 按照低位在前的方式，把int的值赋给byte[0]、byte[1]、byte[2]和byte[3] by byte order is:byte[0], byte[1], byte[2], byte[3];
     * return the byte array
     */
    public static byte[] toLH(int integerValue)
    {

        // Masks the low byte, then shifts right one byte at a time, writing r[0] through r[3]; for
        // example, 258 gives {0x02, 0x01, 0x00, 0x00}.
        byte[] r = new byte[4];

        int n = integerValue;
        r[0] = (byte) (n & 0xFF);
        n >>= 8;
        r[1] = (byte) (n & 0xFF);
        n >>= 8;
        r[2] = (byte) (n & 0xFF);
        n >>= 8;
        r[3] = (byte) (n & 0xFF);

        return r;
    }

    /**
     * 按照低位在前的方式，把short的值赋给byte[0]和byte[1]
     * return the byte array
     */
    public static byte[] toLH(short shortV)
    {

        // Writes two bytes, least significant first; for example, 258 gives {0x02, 0x01}.
        byte[] r = new byte[2];

        int n = shortV;
        r[0] = (byte) (n & 0xFF);
        n >>= 8;
        r[1] = (byte) (n & 0xFF);

        return r;
    }
}
