/*
 * Backs a paged image viewer for one chat. The constructor fills the shared SinglePicChatCache
 * from the chat and finds the starting page, and the page accessors then read items from that
 * cache by index. setCurrentPage moves currentPage, currentPicChat and currentFt together.
 * pageCount is a snapshot that changes after construction only through resetPageCount.
 * getShowBitmap picks what each page shows: the local source image, else a thumbnail, else a
 * placeholder, and it may start a download of the source along the way.
 */
package com.ixvitro.bossmailQNew.activity.chat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ChatGalleryImageActivity;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.SinglePicChatCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.gifview.GifImgHelperUtil;
import com.ixvitro.bossmailQNew.socket.attach.AttachRecvManage;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.BitmapUtil;
import com.ixvitro.bossmailQNew.util.FileUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * 聊天图片查看model
 *
 */
public class ChatGalleryImageModel {
	private Logger logger = Logger.getLogger("");
	/**
	 * Not refreshed when the cache changes; callers call resetPageCount after items are added or
	 * removed.
	 */
	private int pageCount;
	private int currentPage = 0;
	/** 当前资源对象 **/
	private SingleChat currentPicChat;
	/** 当前文件传输对象 **/
	private FileTranslation currentFt;
	/** 聊天对象 **/
	protected BaseChat baseChat ;
	protected ChatGalleryImageActivity activity;
	public ChatGalleryImageModel(ChatGalleryImageActivity activity,BaseChat baseChat,SingleChat currentChat){
		this.activity = activity;
		this.baseChat = baseChat;
		this.currentPicChat = currentChat;
		//初始化pic数据源
		SinglePicChatCache.initData(baseChat);
		pageCount = SinglePicChatCache.size();
		logger.debug("this.pageCount:"+pageCount);
		// Starts on the cache position of the chat that was opened, so the viewer shows that image
		// first rather than page 0.
		currentPage = SinglePicChatCache.getSinglePicChat(currentChat).curPage;
		currentFt = currentPicChat.fileTrans;
	}

	public int getCurrentPage() {
		return currentPage;
	}
	public SingleChat getCurrentSingleChat(){
		return currentPicChat;
	}
	/**
	 * Reads the cache at currentPage instead of returning the currentFt field, so it reflects
	 * whatever the cache now holds at that index.
	 */
	public FileTranslation getCurrentFt() {
		return SinglePicChatCache.getItem(currentPage).fileTrans;
	}
	public SingleChat getSingleChat(int pageIndex){
		return SinglePicChatCache.getItem(pageIndex);
	}
	/**
	 * Keeps the three current-item fields in step; position is passed straight to the cache
	 * lookup.
	 */
	public void setCurrentPage(int position){
		currentPage = position;
		currentPicChat = SinglePicChatCache.getItem(position);
		currentFt = currentPicChat.fileTrans;
	}
	public int getPageCount() {
		return pageCount;
	}

	public void resetPageCount(){
		pageCount = SinglePicChatCache.size();
	}
	/**
	 * 加载下载失败图片
	 * @return
	 */
	public Bitmap loadFailPic(){
		// Decodes the drawable only when BitmapUtil's cache has nothing under this key, then
		// stores it so later calls reuse it.
		String ikey = "feed_image_preview_load_failure";
		Bitmap bitmap = BitmapUtil.getFromCache(ikey);
		if(bitmap == null){
			bitmap = BitmapFactory.decodeResource(GlobalData.globalContext.getResources(), R.drawable.feed_image_preview_load_failure);
			BitmapUtil.addBitmap(ikey,bitmap);
		}
		return bitmap;
	}

	/**
	 * 加载默认的下载图片
	 * @return
	 */
	public Bitmap loadDefalutPic(){
		String ikey = "feed_image_preview_not_download";
		Bitmap bitmap = BitmapUtil.getFromCache(ikey);
		if(bitmap == null){
			bitmap = BitmapFactory.decodeResource(GlobalData.globalContext.getResources(), R.drawable.feed_image_preview_not_download);
			BitmapUtil.addBitmap(ikey,bitmap);
		}
		return bitmap;
	}
	/**
	 * 获取真实的bitmap
	 * @param realFile -- 真实文件
	 * @return
	 */
	public Bitmap getCompressBitmap(File realFile){
		Bitmap bitmap = null;
		try {
			// Scales within a 960 by 960 bound; any exception yields null, which getShowBitmap
			// treats as not loaded and falls through to its next choice.
			bitmap = BitmapUtil.CompressAndSaveImg(realFile, 960, 960);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 判断是否是gif文件
	 * @param chat 资源对象
	 * @return
	 */
	public boolean isGifPic(SingleChat chat) {
		boolean isgif = false;
		FileTranslation ft = chat.fileTrans;
		if(ft != null && ft.filePath != null && ft.filePath.length() > 0){
			final File realfile = new File(ft.filePath);
			// Only a complete file is checked: a partial download whose length differs from
			// ft.size reports false.
			if(realfile.exists() && realfile.length() == ft.size) {
				try {
					isgif = GifImgHelperUtil.isGif(ft.filePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return isgif;
	}

	public boolean isCurrentFile(long pid) {
		// Matches by the file id of the item set by the constructor or setCurrentPage; false when
		// that item has no file.
		return currentFt != null && currentFt.id == pid;
	}

	/**
	 * 加载显示的图片
	 * 先从本地加载源图，如果不存在则请求下载源图，再加载缩略图，
	 * 如果缩略图也没有，则显示默认或者加载失败的预览图
	 *
	 */
	public  Bitmap getShowBitmap(SingleChat chat){
		Bitmap bp = null;
		FileTranslation ft = chat.fileTrans;
		boolean isDownload = false;
		if(ft != null){
			final File realFile = ft.isSourceFile();
			if(realFile != null){
				bp = getCompressBitmap(realFile);
			}else{
				// A download is considered only when the rate for this file is 0 or the type is
				// "5".
				int rate = AttachRecvManage.getAttachInstance().getRate(ft.id);
				if(rate == 0 || "5".equals(ft.type)){
					if(GlobalData.IS_ACCOUNT_ONLINE == 0 && ZzyUtil.isSystemNetAvailable(GlobalData.globalContext)){//在线且网络可用时下载
						// Compares the file size with free external storage before requesting
						// anything.
						if(ft.size > FileUtil.getExternalStorageRealSize()){
							//存储空间不足则直接提示
							AndroidUtil.showShortToast(GlobalData.globalContext, R.string.sdcard_is_full);
						}else{
							ft.type = "1";
							if(baseChat.isBasechatEnable()){
								if(ft.isOnServer){
									AttachRecvManage.getAttachInstance().recv(ft,chat.sender);//请求服务器下载源图片
								}
							}
						}
					}else{
						// Offline or no network: only a toast, no download.
						AndroidUtil.showShortToast(GlobalData.globalContext, R.string.offline_login_cue);
					}
				}
			}
			// A decoded source image is returned at once; otherwise the thumbnail is tried, even
			// when a download was just requested, so the page shows something now.
			if(bp != null){
				return  bp;
			}
			final File thumbFile = ft.isThumbFile();
			if(thumbFile != null){
				// Marks that a thumbnail exists. If it then fails to decode, the failure picture
				// is shown, not the not-downloaded one: a corrupt thumbnail gives loadFailPic,
				// while no thumbnail, no source or a null ft gives loadDefalutPic.
				isDownload = true;
				bp = getCompressBitmap(thumbFile);//返回缩略图真实bitmap
				if(bp != null) return bp;
			}
		}
		if(isDownload){
			bp = loadFailPic();
		}else{
			bp = loadDefalutPic();
		}
		return bp;
	}

	/**
	 * 改变图片旋转角度
	 * @param pid 文件id
	 * @param imgRotation 图片旋转角度
	 */
	public void changePicRotation(long pid,int imgRotation) {
		SinglePicChatCache.changePicRotation(pid,imgRotation);
	}
}
