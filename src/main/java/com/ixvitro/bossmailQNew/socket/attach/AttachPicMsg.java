/*
 * Picture variant of the attachment transfer: before sending it makes sure a JPEG thumbnail exists
 * beside the original, and it reports itself as a small picture, while all transfer work is
 * inherited.
 */
package com.ixvitro.bossmailQNew.socket.attach;

import android.graphics.Bitmap;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AttachPicMsg extends AttachFileMsg {
	public AttachPicMsg(FileTranslation ft,long sleepTime) {
		super(ft,sleepTime);
	}
	public AttachPicMsg(FileTranslation ft,long sleepTime, String recvIds) {
		super(ft,sleepTime,recvIds);
	}
	@Override
	protected void doBeforeSend()
	{
		// A missing or empty thumbFilePath becomes the original's path plus "_small"; an existing
		// path is regenerated only when its file is gone. Errors are printed and ignored, so
		// thumbFilePath stays set even if no thumbnail was written.
		if(ft.thumbFilePath==null||ft.thumbFilePath.length()<=0)
		{
			File f=new File(ft.filePath);
			String thumbfileNmae=f.getParent()+File.separator+f.getName()+"_small";
			ft.thumbFilePath=thumbfileNmae;
			try {
				generateThumbPic(ft.filePath,thumbfileNmae);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else
		{
			if(!(new File(ft.thumbFilePath).exists()))
			{
				try {
					generateThumbPic(ft.filePath,ft.thumbFilePath);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	
	}

	
	private void generateThumbPic(String originPicPath,String thumbPicPath) throws IOException
	{
		// The 200dp bound is converted to pixels for the current screen density, so the pixel size
		// varies by device.
		int width=AndroidUtil.dip2px(GlobalData.globalContext, 200);
		int height=AndroidUtil.dip2px(GlobalData.globalContext, 200);
		Bitmap bitmap=BitmapUtil.converBitmap(new File(originPicPath), width,height);
		File f=new File(thumbPicPath);
		FileOutputStream out=new FileOutputStream(f);
		try {
			// Written as JPEG at quality 90; the stream is closed even if compress throws, and the
			// bitmap is recycled after writing.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
		bitmap.recycle();
	}
	@Override
	public boolean isSmallPic() {
		return true;
	}
	
	
	
}
