/*
 * Downloads pictures and voice clips by file name. sendRequest queues a GetPicAudioMessage for
 * each name on the "QServer" send list. execute handles the reply on a new thread: it looks up the
 * FileTranslation by name and writes the payload into the image or audio directory. The write
 * happens only when the resolved path stays inside that directory, and the path is then saved to
 * the database. The dp and smp fields are reassigned by each worker thread.
 */
package com.ixvitro.bossmailQNew.manage.chat;

import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.database.FileTranslationDB;
import com.ixvitro.bossmailQNew.socket.data.GetPicAudioMessage;
import com.ixvitro.bossmailQNew.util.DataUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.SMessagePacket;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.log4j.Logger;

public class GetPicAudioManager {
	private SMessagePacket smp;
	private DataParser dp;
	private static final Logger logger = Logger.getLogger(GetPicAudioManager.class);
	
	public GetPicAudioManager() {
		
	}
	
	public void sendRequest(List<FileTranslation> fileTransList) throws IOException {
		for (FileTranslation fileTrans : fileTransList) {
			GetPicAudioMessage msg = new GetPicAudioMessage(fileTrans.name);
			BQQueueManager.getInstance().getSendMessageList("QServer").putMessage(msg);
		}
		
	}
	
	
	/**
	 * Canonical paths resolve ".." and links. The trailing separator stops a base of "/x/image"
	 * from accepting "/x/imageOld/a.jpg".
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
	
	public void sendRequest(String filename) throws IOException {
		GetPicAudioMessage msg = new GetPicAudioMessage(filename);
		BQQueueManager.getInstance().getSendMessageList("QServer").putMessage(msg);
	}
	
	/**
	 * Returns at once; parsing, file writing and the database update all happen on the new thread,
	 * and failures there are only logged or printed.
	 */
	public void execute(final byte [] data) {
		new Thread() {
            public void run() {
        		dp = new DataParser(data);
        		smp = new SMessagePacket();
        		FileTranslationDB fileTransDb = new FileTranslationDB();
        		FileTranslation fileTrans = null;
                try {
					smp.fromBytes(dp);
					
					String filename = dp.parseString();
					
					ZzyUtil.printMessage("filename:" + filename);
					
					fileTrans = fileTransDb.findFileTranslationByName(filename);
					// A name with no matching FileTranslation row is dropped without writing
					// anything.
					if (fileTrans == null) return;
					
					short type = Short.valueOf(fileTrans.type);
					 
					ZzyUtil.printMessage("fileid:" + fileTrans.fileid);
					// 创建存储目录
					String filePath = DataUtil.mkDirs(type == 0x1 ? "image" : "audio");
					// An empty path means no storage directory is available, so the download is
					// abandoned.
					if (filePath.equals("")) return;
					File baseDir = new File(filePath);
					 
					// The file bytes start at the parser's current offset and run for dataLen
					// bytes; nothing after this advances the parser.
					int dataLen = (int)dp.parseLong(); // 真实数据的长度
					
					// 创造新的文件
					filePath += "/" + filename + (type == 0x1 
																	// 以 GIF8 开头为 gif，否则为 jpg
																	?  ((data[dp.getOffset()] == 'G') && (data[dp.getOffset() + 1] == 'I') && (data[dp.getOffset() + 2] == 'F') && (data[dp.getOffset() + 3] == '8') ? ".gif" : ".jpg") 
																			: ".aac");
					// Types other than 0x1 are saved with .aac. Because the file name comes from
					// the packet, the containment check below guards the final path.
					File outFile = new File(filePath);
					// A name that resolves outside the storage directory is dropped silently.
					if (!isInsideDir(baseDir, outFile)) return;
					// The second argument false means an existing file of the same name is
					// overwritten.
					OutputStream out = new FileOutputStream(outFile, false);
					
					try {
						out.write(data, dp.getOffset(), dataLen); // 获取文件的真实的数据
						out.flush();
					} finally {
						out.close();
					}
					
					// The path is recorded only after the bytes are written and the stream is
					// closed.
					fileTrans.filePath = filePath;
					ZzyUtil.printMessage("filePath:" + filePath);
					
				} catch (FileNotFoundException e) {
					// Unlike the other two catches, this one falls through to the database update
					// below, with fileTrans unchanged.
					logger.info("GetPicAudioManger is FileNotFoundException");
					e.printStackTrace();
				} catch (ConvertDataException e) {
					e.printStackTrace();
					return;
				} catch (IOException e) {
					logger.error("GetPicAudioManger failed to write file", e);
					e.printStackTrace();
					return;
				}
				// 更新本地数据库
        		fileTransDb.updateFileTranslation(fileTrans);
            	
            }
        }.start();
		
	}

}
