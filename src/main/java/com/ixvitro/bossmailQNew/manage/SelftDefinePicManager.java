/*
 * Fetches custom head pictures from an avatar service over a line-based socket on port 12010 of
 * queue server 0. In the batch flow, sendRequest connects and logs in. Then, for each domain in
 * DomainGroupCache, it asks which people changed since the stored per-domain time, collects
 * "id,time" entries in the static ids list, and records search times in PersonDB. The single
 * download flow, sendDownPicRequest, sends the domain and person id, parses a header with size and
 * time, and streams that many bytes into a png file. Tasks from every instance share one worker
 * thread, so they run in submission order, each connecting, logging in and closing in its finally
 * block.
 */
package com.ixvitro.bossmailQNew.manage;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.DomainGroupCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.cache.PersonHeadPicDownCache;
import com.ixvitro.bossmailQNew.data.entity.Domain;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.database.PersonDB;
import com.ixvitro.bossmailQNew.socket.SocketManager;
import com.ixvitro.bossmailQNew.util.BitmapUtil;
import com.ixvitro.bossmailQNew.util.DataUtil;
import com.ixvitro.bossmailQNew.util.MD5;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.qroute.ServerInfo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

/**
 * 获取自定义头像管理类
 * 
 */
public class SelftDefinePicManager {
    private static final Logger logger = Logger.getLogger("");

    /**
     * Shared by all instances, so a batch sync and picture downloads never overlap on this single
     * thread.
     */
    private static ExecutorService executorService = Executors
	    .newSingleThreadExecutor();

    /**
     * Holds "id,time" entries written by getIds and emptied in the finally block of
     * updatePersonData or getPicData, so each domain starts from an empty list.
     */
    public static List<String> ids = new ArrayList<String>();

    private SocketManager sm;

    private OutputStream os;

    private BufferedReader out = null;

    /**
     * sendDownPicRequest replaces this with the directory returned by DataUtil.mkDirs("head")
     * before a download.
     */
    private String path = "e:\\pic\\";

    private long personId;

    private Person person;

    private String domainName = "";

    public SelftDefinePicManager() {
	String ip = "";
	ServerInfo serverInfo = BQQueueManager.getInstance().getServerInfo(0);
	if (null != serverInfo) {
	    ip = serverInfo.getIp();
	}
	sm = new SocketManager(ip, 12010);
    }

    /**
     * The Person is looked up here because sendDownPicRequest does nothing while it is null; the
     * three-argument constructor leaves it unset.
     */
    public SelftDefinePicManager(long personId, String domainName) {
	String ip = "";
	ServerInfo serverInfo = BQQueueManager.getInstance().getServerInfo(0);
	if (null != serverInfo) {
	    ip = serverInfo.getIp();
	}
	sm = new SocketManager(ip, 12010);
	this.personId = personId;
	this.person = PersonCache.getPersonById(personId);
	this.domainName = domainName;
    }

    public SelftDefinePicManager(String ip, long personId, String domainName) {
	sm = new SocketManager(ip, 12010);
	this.personId = personId;
	this.domainName = domainName;
    }

    public void sendRequest() {
	executorService.submit(new Thread() {
	    @Override
	    public void run() {
		try {
		    boolean b = connect();
		    // login is tried only after connect succeeds, and it reports success once any reply
		    // line is read, whatever that line says.
		    if (b
			    && login(
				    GlobalData.currentAccount
					    .getOtherServerLoginName(),
				    GlobalData.currentAccount.getMD5Password())) {
			List<Domain> domainList = DomainGroupCache
				.getDomainList();
			for (Domain domain : domainList) {
			    // Set before the per-domain steps because updatePicTime, at the end of
			    // updatePersonData, stores the time under GlobalData.domainName.
			    GlobalData.domainName = domain.name.trim();
			    getIds(domain.name.trim());
			    updatePersonData();
			}
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		} finally {
		    close();
		}
	    }
	});
    }

    /**
     * 下载一个
     */
    public void sendDownPicRequest() {
	// Downloads only for a person whose headPic is "10000" and whose last download time is older
	// than the last search time; for example, update 100 and search 200 triggers a download. An
	// empty directory path drops the pending id at once.
	if (person != null && person.headPic.equals("10000")
		&& person.headPicUpdateTime < person.headPicSearchTime) {
	    path = DataUtil.mkDirs("head");
	    if (path.equals("")) {
		PersonHeadPicDownCache.removePersonId(personId);
		return;
	    }
	    executorService.submit(new Thread() {
		@Override
		public void run() {
		    try {
			boolean b = connect();
			if (b
				&& login(
					GlobalData.currentAccount
						.getOtherServerLoginName(),
					GlobalData.currentAccount
						.getMD5Password())) {
			    getOnePicData();
			}
		    } catch (Exception e) {
			e.printStackTrace();
		    } finally {
			// The pending id is cleared whether or not the download worked, so a later request for
			// the same person can be queued.
			PersonHeadPicDownCache.removePersonId(personId);
			close();
		    }
		}
	    });
	}
    }

    public void stop() {
	try {
	    sm.close();
	} catch (IOException e) {
	    e.printStackTrace();
	}
    }

    /**
     * 连接服务器
     */
    private boolean connect() {
	try {
	    sm.connect();
	    out = new BufferedReader(new InputStreamReader(sm.getInputStream()));
	    os = sm.getOutputStream();
	    // Reads and logs the server's greeting line; the method returns true even when that line
	    // is null at end of stream.
	    String result = out.readLine();
	    ZzyUtil.printMessage(result);
	    return true;
	} catch (UnknownHostException e) {
	    e.printStackTrace();
	} catch (IOException e) {
	    e.printStackTrace();
	}
	return false;
    }

    /**
     * 用户登录
     * 
     * @param userName
     *            用户名
     * @param password
     *            密码
     */
    private boolean login(String userName, String password) {
	try {
	    String cmd = "login" + " " + userName + " " + password + "\r\n";
	    os.write(cmd.getBytes());
	    // 输出登录请求返回的信息
	    String result = out.readLine();
	    ZzyUtil.printMessage(result);
	    return true;
	} catch (IOException e) {
	    e.printStackTrace();
	}
	return false;
    }

    /**
     * 获取有自定义头像的人员id及时间
     */
    private void getIds(String domainName) {
	int size = 0;
	try {
	    long time = SystemSetting.getInstance().getPersonHeadPicTime(
		    domainName);
	    logger.info("start to get self pic...." + time);
	    // Sends "avatar search <domain> <time>", where the time is the one stored for the domain
	    // by updatePicTime.
	    String cmd = "avatar" + " search" + " " + domainName + " " + time
		    + "\r\n";
	    os.write(cmd.getBytes());
	    os.flush();
	    String result = out.readLine();
	    ZzyUtil.printMessage("getids result:" + result);
	    // indexOf greater than 0 matches the message only after the first character; a null first
	    // line means the stream ended.
	    if (result == null || result.indexOf("db file not exists") > 0) {
		ZzyUtil.printMessage("getids num:" + size);
		return;
	    }
	    try {
		while (true) {
		    result = out.readLine();
		    if ("*ok avatar search done".equals(result)
			    || result == null) {
			break;
		    } else {
			// A line such as "id:123 time:456" splits into "" and "123 time:456", then into "123 "
			// and "456", and is stored as "123,456"; lines without exactly one "id:" are skipped.
			String[] parts = result.split("id:");
			ZzyUtil.printMessage("idtime:" + result);
			if (parts.length == 2) {
			    String[] idAndTime = parts[1]
				    .split("time:");
			    ids.add(idAndTime[0].trim() + ","
				    + idAndTime[1].trim());
			    size++;
			}
		    }
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	ZzyUtil.printMessage("getids num:" + size);

    }

    /**
     * 获取自定义头像相关的数据
     */
    private void getPicData() {
	ByteArrayOutputStream os1 = new ByteArrayOutputStream();
	DataOutputStream dos = new DataOutputStream(os1);
	try {
	    for (String id : ids) {
		String[] idAndTime = id.split(",");
		Person pe = PersonCache.getPersonById(Long
			.valueOf(idAndTime[0]));
		ZzyUtil.printMessage("pic person:" + pe + " id:"
			+ Long.valueOf(idAndTime[0]));
		if (pe != null && pe.headPic.equals("10000")) {
		    // Each cached "10000" person gets an "avatar get <id>" request whose reply header is
		    // read byte by byte up to newline (10) or end of stream.
		    String cmd = "avatar" + " get" + " " + idAndTime[0] + "\r\n";
		    os.write(cmd.getBytes());
		    os.flush();
		    os1.reset();
		    while (true) {
			int in = sm.getInputStream().read();
			if (in != -1) {
			    dos.write(in);
			    if (in != 10) {
				continue;
			    }
			}
			// 读到换行或流结束时解析头信息
			String head = new String(os1.toByteArray());
			ZzyUtil.printMessage("pic head:" + head);
			String[] array = head.split("get ");
			// A header without "get " ends this id without saving, and the loop moves on to the
			// next entry.
			if (array.length < 2) {
			    break;
			}
			// The text after "get " is the byte count, so a header ending in "get 2048" saves 2048
			// bytes.
			int picSize = Integer.valueOf(array[1].trim());
			ZzyUtil.printMessage(" pic size:" + picSize);
			os1.reset();
			savePic(new File(path + "/" + idAndTime[0] + ".png"), picSize);
			// After each saved picture picTime holds that entry's time, so updatePicTime stores
			// the last saved one.
			GlobalData.picTime = idAndTime[1];
			PersonCache.notifyUpdatePersonInfo(pe, false);
			break;
		    }
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    ZzyUtil.printMessage("get pic data over...");
	    ids.clear();
	    updatePicTime();
	    try {
		os1.close();
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * For each cached "10000" person in ids, copies the entry's time into headPicSearchTime and
     * PersonDB. picTime ends as the last matching time, for example "300" from "5,100" and
     * "6,300", which updatePicTime keeps as the domain's next search start.
     */
    private void updatePersonData() {
	try {
	    for (String id : ids) {
		String[] idAndTime = id.split(",");
		Person person = PersonCache.getPersonById(Long
			.valueOf(idAndTime[0]));
		ZzyUtil.printMessage("pic person:" + person + " id:"
			+ Long.valueOf(idAndTime[0]));
		if (person != null && person.headPic.equals("10000")) {
		    GlobalData.picTime = idAndTime[1];
		    person.headPicSearchTime = Long
			    .valueOf(GlobalData.picTime);
		    ZzyUtil.printMessage("person.headPicSearchTime:"
			    + person.headPicSearchTime);
		    // The search time goes in the second argument with 0 in the third; getOnePicData
		    // passes the update time in the third with 0 in the second.
		    new PersonDB().updatePersonHeadPicTime(Long.valueOf(idAndTime[0]),
			    person.headPicSearchTime, 0L);
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    ZzyUtil.printMessage("update person data over...");
	    ids.clear();
	    updatePicTime();
	}
    }

    /**
     * 获取指定人员头像相关的数据
     */
    private void getOnePicData() {
	ByteArrayOutputStream os1 = new ByteArrayOutputStream();
	DataOutputStream dos = new DataOutputStream(os1);
	try {
	    // The domain is set first, then "avatar down <personId>" asks for this one person's
	    // picture.
	    String cmd = "avatar set" + " " + domainName + "\r\n";
	    os.write(cmd.getBytes());
	    os.flush();
	    cmd = "avatar down" + " " + personId + "\r\n";
	    os.write(cmd.getBytes());
	    os.flush();
	    os1.reset();
	    while (true) {
		int in = sm.getInputStream().read();
		if (in != -1) {
		    dos.write(in);
		    if (in != 10) {
			continue;
		    }
		}
		// 读到换行或流结束时解析头信息
		String head = new String(os1.toByteArray());
		ZzyUtil.printMessage("pic head:" + head);
		String[] array = head.split("get ");
		if (array.length < 2) {
		    break;
		}
		// After "get " the header holds size then time separated by a space; "get 2048 5000" gives
		// 2048 bytes and update time 5000.
		String[] headArray = array[1].trim().split(" ");
		int picSize = Integer.valueOf(headArray[0].trim());
		ZzyUtil.printMessage(" pic size:" + picSize);
		person.headPicUpdateTime = Long.parseLong(headArray[1]
			.trim());
		ZzyUtil.printMessage(" pic time:"
			+ person.headPicUpdateTime);
		os1.reset();
		savePic(new File(path + "/" + personId + ".png"), picSize);
		// The cached bitmaps for the person are dropped so the new file is loaded.
		BitmapUtil.removeBitmap(person.getHeadBitmapKey());
		BitmapUtil.removeBitmap(person.getHeadBitmapKey() + "_delete");
		BitmapUtil.removeBitmap(BitmapUtil
			.getCircleHeadPicKey(personId));
		PersonDB db = new PersonDB();
		db.updatePersonHeadPicTime(personId, 0L,
			person.headPicUpdateTime);
		PersonCache.notifyUpdatePersonInfo(person, false);
		break;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    try {
		os1.close();
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * Writes the picture of picSize bytes that the socket sends next into file. A copy or tail
     * read that fails closes the file, deletes the partial picture and rethrows.
     */
    private void savePic(File file, int picSize) throws IOException {
	OutputStream os = new FileOutputStream(file, false);
	try {
	    copyPicData(os, picSize);
	    // After the picture bytes, a 19-byte trailer buffer is filled from the socket and logged,
	    // so the next header read starts after it.
	    byte[] tail = new byte[19];
	    sm.read(tail);
	    ZzyUtil.printMessage("tail:" + new String(tail));
	    os.flush();
	} catch (IOException e) {
	    os.close();
	    file.delete();
	    throw e;
	} finally {
	    os.close();
	}
    }

    /**
     * 将头像数据从连接中写入文件，读到流结束时停止
     */
    private void copyPicData(OutputStream target, int picSize)
	    throws IOException {
	// Each read asks for at most min(8192, remaining) bytes so nothing past the picture is
	// consumed; 10000 bytes take reads of 8192 and 1808. End of stream stops the loop early
	// without an error.
	InputStream is = sm.getInputStream();
	byte[] buffer = new byte[8192];
	int remaining = picSize;
	while (remaining > 0) {
	    int n = is.read(buffer, 0, Math.min(buffer.length, remaining));
	    if (n == -1) {
		break;
	    }
	    target.write(buffer, 0, n);
	    remaining -= n;
	}
    }

    /**
     * An empty picTime means nothing new was seen; otherwise the time becomes the domain's search
     * start for the next getIds and is reset to "".
     */
    public static void updatePicTime() {
	if (!GlobalData.picTime.equals("")) {
	    SystemSetting.getInstance().setPersonHeadPicTime(
		    Long.valueOf(GlobalData.picTime), GlobalData.domainName);
	    GlobalData.picTime = "";
	}
    }

    /**
     * 关闭连接
     */
    private void close() {
	// Closes the writer, then the reader, then the socket manager; an IOException from one skips
	// the rest.
	try {
	    ZzyUtil.printMessage("close socket .....");
	    if (os != null) {
		os.close();
	    }
	    if (out != null) {
		out.close();
	    }
	    if (sm != null) {
		sm.close();
	    }
	} catch (IOException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Runs one download synchronously on the calling thread for a fixed server, person and domain,
     * bypassing the executor.
     */
    public static void main(String[] args) throws IOException {
	SelftDefinePicManager instance = new SelftDefinePicManager(
		"192.168.146.55", 360436L, "mail.example");
	if (instance.connect()) {
	    if (instance.login("user@mail.example", MD5.md5("PASSWORD_PLACEHOLDER"))) {
		instance.getOnePicData();
	    }
	    instance.close();
	}
    }
}
