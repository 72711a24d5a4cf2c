/*
 * Describes a file attached to a chat message: its name, local path, thumbnail path, expected
 * size, numeric type string and download state. Helpers check whether the local original or
 * thumbnail is usable and trim the name so that the storage directory plus the name fits a length
 * limit. Other helpers write copies of the image to the public picture folder, to the image
 * directory or to the custom face folder. Any re-encoding goes through getCustomBm, which scales
 * the image to fit 960x960 and applies the stored rotation. getMaxFileId derives the next file id
 * from the database maximum and the current time in seconds.
 */
package com.ixvitro.bossmailQNew.data.entity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.gestureimageview.MathUtils;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.database.FileTranslationDB;
import com.ixvitro.bossmailQNew.gifview.GifImgHelperUtil;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.BitmapUtil;
import com.ixvitro.bossmailQNew.util.DataUtil;
import com.ixvitro.bossmailQNew.util.FilePathUtil;
import com.ixvitro.bossmailQNew.util.FileTypeUtil;
import com.ixvitro.bossmailQNew.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class FileTranslation implements Serializable
{

	public static final String PIC_THUMBNAIL_SUFFIX = "_small";
	private static final long serialVersionUID = -4040857077208085603L;
	/**
	 * Limit on the combined length of the storage directory, its separator and the file name.
	 */
	private final static int MAX_FILENAME_LENGTH = 127;
	public long id;
	public String name;//文件名  计划路径+ \\ +  filename
	public String filePath;//本地存储路径    如果是图片，仅仅保存大图路径 ，如果是文件，保存路径
	public String thumbFilePath = ""; //缩略图地址,针对视频为必须字段，图片查看图片原图或者是缩略图
	public String type; //文件类型
	public long size; //文件大小
	public long chatId; //聊天记录id
	public long fileid; //文件id
	
	public long baseChatId;
	public long filelen;
	public boolean isread = true;
	public boolean isOnServer = true;
	public boolean isDonwloaded = false;
	public int mCurrentProgress = 0;
	public int rotation = 0; //图片旋转参数值
	
	/**
	 * 不进行任何转换，取默认存储路径
	 * @return
	 */
	public String getFileDir() {
		String dir ="";
		// type must hold a numeric string; a null or non-numeric value makes parseInt throw
		// NumberFormatException.
		int fileType = Integer.parseInt(type);
		// Type 4 goes under "other" plus a subdirectory chosen from the file name, and the path
		// returned by DataUtil.mkDirs is used. Every other type uses DataUtil.getPathByType.
		if (fileType ==4 ) {
			dir = "other" + File.separator + FileTypeUtil.getDirByFileName(name);
			dir= DataUtil.mkDirs(dir);
		} else {
			dir=DataUtil.getPathByType(fileType);
		}
		return dir;
	}
	/**
	 * Shortens the name part before the extension when needed. Example: the directory with
	 * separator is 100 characters and the name is 40 characters with ".pdf" starting at 36, giving
	 * 140, which is over 127. Then keepLength = 127 - 100 - 4 = 23, and the name becomes its first
	 * 23 characters plus ".pdf", for a total of 127. With no dot, or when the directory alone
	 * leaves no room, keepLength fails the range test and the name is left as it is.
	 */
	public void checkFileNameLength() {
		String dir = getFileDir()+File.separator;
		if(dir.length()+name.length() > MAX_FILENAME_LENGTH) {
			int extensionIndex = name.lastIndexOf(".");
			int keepLength = MAX_FILENAME_LENGTH - dir.length() - (name.length() - extensionIndex);
			if (keepLength > 0 && keepLength < extensionIndex) {
				String prefix = name.substring(0, keepLength);
				name = prefix + name.substring(extensionIndex, name.length());
			}
		}
	}
	
	@Override
	public String toString() {
		return "FileTranslation [name=" + name + ", filePath=" + filePath
				+ ", type=" + type + ", size=" + size + ", chatId=" + chatId
				+ ", fileid=" + fileid + ", baseChatId=" + baseChatId
				+ ", filelen=" + filelen + ", isread=" + isread
				+ ", isOnServer=" + isOnServer + ", isDonwloaded="
				+ isDonwloaded + ", mCurrentProgress=" + mCurrentProgress
				+ ", id=" + id + ", thumbFilePath=" + thumbFilePath
				+ ", rotation=" + rotation + "]";
	}
	/**
	 * 是否已存在缩略图
	 * @return
	 */
	public File isThumbFile() {
		// Returns the thumbnail only when the path is non-empty and the file exists. Unlike
		// isSourceFile, it does not compare sizes.
		File file = null;
		if (thumbFilePath != null && thumbFilePath.length() > 0) {
			file = new File(thumbFilePath);
			if (file.exists()) {

			} else {
				file=null;
			}
		}
		return file;
	}
	/**
	 * 是否已存在原图
	 * @return
	 */
	public File isSourceFile() {
		File file = null;
		if (filePath != null && filePath.length() > 0) {
			file = new File(filePath);
			if (file.exists()) {
				// The file on disk must match the expected size exactly. For example, size 2048
				// with only 1024 bytes on disk yields null.
				if(size==file.length()){
					return file;	
				}else{
					//参考isThumbFile 和  isSourceFile认为不合法文件都需要重新下载， 方法统一，所有文件都可快速定位到
					file=null;
				}
			} else {
				file=null;
			}
		}
		return file;
	}
	
	 

	/**
	 * 保存到手机相册
	 * @param context
	 * @throws IOException 
	 */
	public void saveToMobile(Context context) throws IOException {
		Bitmap bitmap = null;
		boolean isGif = GifImgHelperUtil.isGif(filePath);
		// Rotations of 0 or 360, and all gifs, are copied unchanged. Any other rotation is
		// re-encoded with that rotation applied.
		if (rotation != 0 && rotation != 360 && !isGif) {//gif不内保存过程中用旋转， 只在vie时有用 
			File file = new File(filePath);
			String customFacePath = FilePathUtil.getBQSDcardPath() + File.separator + "picture";// 还原file存放目录
			// The output name is the current millis, then "_" and the rotation, then ".jpg". For
			// example, rotation 90 gives "<millis>_90.jpg".
			String fileName = System.currentTimeMillis()+"_"+rotation;
			String outputFile=fileName+".jpg";
			String newCustomFacePath =customFacePath + File.separator + outputFile;
			bitmap = getCustomBm(file);
			// When decoding fails, the method returns without a toast or a scanner broadcast.
			if (bitmap != null) {
				FileUtil.createDir(customFacePath);
				File oFile = new File(newCustomFacePath);
				FileOutputStream outStream = new FileOutputStream(oFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
				outStream.close();
			} else {
				return;
			}
			// 广播通知图库更新数据
			AndroidUtil.showShortToastNotUi(context.getString(R.string.feed_has_save_to_album) + customFacePath + File.separator + outputFile);
			Uri uri;
			try {
				uri = Uri.parse("file://" + newCustomFacePath);
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			File file = new File(filePath);
			String customFacePath = FilePathUtil.getBQSDcardPath() + File.separator + "picture";// 还原file存放目录
			String fileName = System.currentTimeMillis() + "";
			String outputFile;
			// Gifs keep the .gif extension; every other file is given .jpg, even when the source
			// is not a JPEG.
			if (isGif) {
				outputFile = fileName+".gif";
			} else {
				outputFile=fileName+".jpg";
			}
			FileUtil.copyFile(file, customFacePath, outputFile);
			String copyFilePath = customFacePath + File.separator +outputFile;
			AndroidUtil.showShortToastNotUi("已保存至：" + copyFilePath);
			// 广播通知图库更新数据
			Uri uri;
			try {
				uri = Uri.parse("file://" + copyFilePath);
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 保存新文件到sd卡
	 * @return
	 * @throws IOException 
	 * */
	public String saveNewPicFileByRotation() throws IOException {
			// Writes a rotated, re-encoded copy named millis plus "_" plus rotation. The name is
			// joined to DataUtil.getImagePath with no separator and no extension. The path is
			// built before decoding and is returned even when no bitmap was written.
			File file = new File(filePath);
			String customFacePath =DataUtil.getImagePath();// 还原file存放目录
			String fileName = System.currentTimeMillis()+"_"+rotation;
			String newCustomFacePath =customFacePath + fileName;
			Bitmap bitmap = getCustomBm(file);
			if (bitmap != null) {
				File oFile = new File(newCustomFacePath);
				FileOutputStream outStream = new FileOutputStream(oFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
				outStream.close();
			}
			return newCustomFacePath;
	}
	
	/**
	 * 保存到个人表情
	 * @throws IOException 
	 */
	public void saveToCustomFace() throws IOException {
		// 表情达到上限
		if (BitmapUtil.getCustomFaceFromPath().size() >= 191) {
			// Reached when 191 or more custom faces already exist; nothing is written.
			AndroidUtil.showShortToastNotUi(GlobalData.globalContext, R.string.custom_face_is_full);
			return;
		}
		File file = new File(filePath);// 还原file
		// Uses the thumbnail when the original is missing or its length differs from size. Stops
		// if the thumbnail is also missing or empty.
		if (!file.exists() || file.length() != size) {
			file = new File(thumbFilePath);
			if(!file.exists()||file.length()==0) {
				
				AndroidUtil.showShortToastNotUi(GlobalData.globalContext, R.string.image_not_exist);
				return ;
			}
			
		}
		// The name has no extension: "custom_face_" plus the current user's personId plus "_" plus
		// the current millis.
		String outputFile = "custom_face_" + GlobalData.currentAccount.person.personId + "_" + System.currentTimeMillis();
		try {
			// Gifs are copied byte for byte. Other images are re-encoded as JPEG, or copied raw
			// when decoding returns null. Any exception inside this block shows the failure toast
			// instead of propagating.
			if (GifImgHelperUtil.isGif(filePath)) {
				FileUtil.copyFile(file, DataUtil.getCustomFacePath(), outputFile);
			} else {
				String customFacePath = DataUtil.getCustomFacePath() + outputFile;
				Bitmap bitmap = getCustomBm(file);
				if (bitmap != null) {
					File oFile = new File(customFacePath);
					FileOutputStream outStream = new FileOutputStream(oFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
					outStream.close();
				} else {
					FileUtil.copyFile(file, DataUtil.getCustomFacePath(), outputFile);
				}
			}
			AndroidUtil.showShortToastNotUi(GlobalData.globalContext, R.string.add_custom_face_success);
		} catch (Exception e) {
			e.printStackTrace();
			AndroidUtil.showShortToastNotUi(GlobalData.globalContext, R.string.add_custom_face_failure);
		}
	}

	/**
	 * Decodes the file through BitmapUtil.converBitmap, bounded by 960x960, then rotates it
	 * through BitmapUtil.rotate when the rotation from MathUtils.calculateCurrentRotation is not
	 * 0.
	 */
	private Bitmap getCustomBm(File file) throws IOException {
		Bitmap bitmap = null;
		ExifInterface exif = new ExifInterface(file.getAbsolutePath());
		int ex = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
		if (ex == ExifInterface.ORIENTATION_ROTATE_90)
			;
		int currentRotation = MathUtils.calculateCurrentRotation(rotation);
		if (currentRotation == 0) {
			bitmap = BitmapUtil.converBitmap(file, 960, 960);
		} else {
			bitmap = BitmapUtil.converBitmap(file, 960, 960);
			bitmap = BitmapUtil.rotate(file.getAbsolutePath(), bitmap, currentRotation,
					960, 960);
		}
		return bitmap;
	}
/**
 * 获得最大文件id
 * @return
 */
	public static long getMaxFileId() {
		FileTranslationDB fileTranslationDB = new FileTranslationDB();
		long maxId=fileTranslationDB.getMaxId();
		 maxId=Math.max(maxId, System.currentTimeMillis()/1000);
		return maxId+1;
	}
}
