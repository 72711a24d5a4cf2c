/*
 * Requests image or audio files by name and stores the returned bytes on disk. sendRequest queues
 * request messages; execute handles each reply on a new thread, finds the FileTranslation record
 * with the same name, writes the payload into an image or audio folder and saves the written path
 * back to that record.
 */
package com.ixvitro.bossmailQNew.manage;

import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.database.FileTranslationDB;
import com.ixvitro.bossmailQNew.manage.thread.SendMessageList;
import com.ixvitro.bossmailQNew.socket.data.GetPicAudioMessage;
import com.ixvitro.bossmailQNew.socket.data.SMessagePacket;
import com.ixvitro.bossmailQNew.util.DataParser;
import com.ixvitro.bossmailQNew.util.DataUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.log4j.Logger;

public class GetPicAudioManager {
	private static final Logger logger = Logger.getLogger(GetPicAudioManager.class);
	private DataParser dp;
	private SMessagePacket smp;
	
    /**
     * Queues one request per entry in list order; an empty list queues nothing.
     */
    public void sendRequest(List<FileTranslation> fileTs) throws IOException {
    	for(FileTranslation fileT:fileTs)
    	{
        	GetPicAudioMessage message = new GetPicAudioMessage(fileT.name);
            SendMessageList.getInstance().putMessage(message);
    	}
    }
    
    /**
     * Compares canonical paths, which resolve .. segments, and adds a trailing separator so a
     * sibling such as image2 does not count as inside image.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }
    
    public void sendRequest(String filename) throws IOException {
    	GetPicAudioMessage message = new GetPicAudioMessage(filename);
        SendMessageList.getInstance().putMessage(message);
    }
    
    /**
     * Returns at once; parsing and writing run on a separate thread, so the caller cannot tell
     * when or whether the file was saved.
     */
    public void execute(final byte[] buffer)
    {
    	Thread thread = new Thread()
    	{
    		@Override
    		public void run()
    		{
    	    	final DataParser dp = new DataParser(buffer);
    			final SMessagePacket smp = new SMessagePacket();
    			smp.fromBytes(dp);
    			String filename=dp.parseString();
    			
    			ZzyUtil.printMessage("filename:"+filename);
    			FileTranslationDB fdb = new FileTranslationDB();
    			FileTranslation ft = fdb.findFileTranslationByName(filename);
    			if(ft!=null)
    			{
    				// Type 1 is saved as an image; any other type goes to the audio folder with a
    				// .aac suffix.
    				int type = Short.valueOf(ft.type);
    				
    				ZzyUtil.printMessage("fileid:"+ft.fileid);
    				String path = DataUtil.mkDirs(type==1?"image":"audio");
    				
    				// An empty path from mkDirs ends the handler before anything is written or the
    				// record is updated.
    				if(path.equals(""))
    					return;
    				
    				// Payload length in bytes; the payload begins at the parser's current offset
    				// within the original buffer.
    				int size = (int)dp.parseLong();
    				
    				try {
    					String suffix=".aac";
    					if(type==1)	//jpg gif
    					{
    						// An image payload starting with the bytes GIF8 is saved as .gif, any
    						// other as .jpg.
    						if(buffer[dp.getOffset()]=='G'&&buffer[dp.getOffset()+1]=='I'&&buffer[dp.getOffset()+2]=='F'&&buffer[dp.getOffset()+3]=='8')
    						{
    							suffix = ".gif";
    						}
    						else
    						{
    							suffix = ".jpg";
    						}
    					}
    					
						 
						String filepath = path+"/"+filename + suffix;
						File file = new File(filepath);
						// The name comes from the reply, so the resolved path must stay inside the
						// media folder; otherwise the handler returns without writing or updating
						// the record.
						if(!isInsideDir(new File(path), file))
						{
							logger.info("GetPicAudioManger file name is not inside media folder");
							return;
						}
						// Passing false truncates any existing file with the same name.
						OutputStream output = new FileOutputStream(file, false);       
						try {
							output.write(buffer, dp.getOffset(), size);
							output.flush();
						} finally {
							output.close();
						}
						
						ft.filePath = filepath;
						ZzyUtil.printMessage("filePath:"+filepath);
    				} catch (FileNotFoundException e) {
    					logger.info("GetPicAudioManger is FileNotFoundException");
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
    				// Also runs after a write failure, in which case the record keeps its previous
    				// filePath.
    				fdb.updateFileTranslation(ft);
    				
    			}
    		}
    	};
    	thread.start();
    }
}
