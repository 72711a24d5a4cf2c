/*
 * Loads one announcement, its content and its picture and file attachments inside a database
 * transaction, then serves the detail screen with the sender name, the receipt button state, and
 * the body as plain text or as HTML in a WebView. Inline pictures written as cid:<attachmentId> in
 * the HTML are rewritten to a local file path, a waiting image, or a click-to-download
 * placeholder. Small pictures are fetched by downAttachPic and large ones through the JavaScript
 * bridge method startDownLoad. As a notify and person-change listener, it updates attachment state
 * and posts Handler messages: 1 after picture changes, 2 after file changes, 3 on sender updates,
 * 1701 when this announcement is deleted and 1703 when sending a receipt throws.
 */
package com.ixvitro.bossmailQNew.activity.affiche;

import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.activity.iupdate.IPersonChange;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Affiche;
import com.ixvitro.bossmailQNew.data.entity.AfficheAttach;
import com.ixvitro.bossmailQNew.data.entity.AfficheContent;
import com.ixvitro.bossmailQNew.data.entity.ContactInfo;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.database.AfficheAttachDB;
import com.ixvitro.bossmailQNew.database.AfficheContentDB;
import com.ixvitro.bossmailQNew.database.AfficheDB;
import com.ixvitro.bossmailQNew.manage.ContactSingleManager;
import com.ixvitro.bossmailQNew.manage.affiche.AfficheHandlerManager;
import com.ixvitro.bossmailQNew.socket.attach.AffichePicMsg;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AfficheDetailModel implements AfficheNotify.IAfficheNotify,IPersonChange{
	private Affiche affiche;
	private AfficheContent afficheContent;
	private List<AfficheAttach> picAttachLists = new ArrayList<AfficheAttach>();
	private List<AfficheAttach> fileAttachLists = new ArrayList<AfficheAttach>();
	private long afficheId;
	private Handler handler;
	public AfficheDetailModel(long afficheId,Handler handler){
		this.handler = handler;
		this.afficheId = afficheId;
		AfficheDB afficheDb = new AfficheDB();
		AfficheContentDB afficheContentDb = new AfficheContentDB();
		AfficheAttachDB afficheAttachDb = new AfficheAttachDB();
		try {
			// All three reads share the transaction opened on afficheDb. If one throws, the stack
			// trace is printed and any unread field stays null or an empty list. Attachments are
			// read only when the announcement exists and has a nonzero attachment count.
			afficheDb.beginTransaction();
			affiche = afficheDb.getAfficheByAfficheId(afficheId);
			afficheContent = afficheContentDb.getAfficheContentByAfficheId(afficheId);
			if(affiche!=null&&affiche.attachmentcount>0)
			{
				picAttachLists = afficheAttachDb.getPicAttachByAfficheId(afficheId);
				fileAttachLists = afficheAttachDb.getFileAttachByAfficheId(afficheId);
			}
			afficheDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			afficheDb.endTransaction();
		}
	}
	
	public void toReceipt() {
		// The callback gets the id and the handler. An IOException while sending posts 1703 at
		// once.
		AfficheReceiptMessageCallback callback =new AfficheReceiptMessageCallback(afficheId,handler);
		AfficheHandlerManager manager = new AfficheHandlerManager();
		try {
			manager.sendAfficheReceiptRequest(afficheId, callback);
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(1703);
		}

	}
	
	
	public boolean getIsHtmlContent(){
		return !(afficheContent.isTextContent());
	}
	
	
	public String getSender(){
		// The sender name comes from the person cache. On a miss, a contact request is sent and
		// the numeric id is returned as text; the update callbacks below post 3 when that person
		// changes.
		Person person = PersonCache.getPersonById(affiche.sender);
		if(person!=null)
			return person.name;
		else{
			ContactSingleManager c = new ContactSingleManager();
			try {
				c.sendRequest(affiche.sender);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return affiche.sender+"";
	}
	
	
	public void setReceiptView(Button btn){
		// receiptState 2 shows a disabled button. State 0 shows an enabled one only when the
		// current account is not the sender. Any other case hides the button.
		if(affiche.receiptState==2){
			btn.setVisibility(View.VISIBLE);
			btn.setEnabled(false);
		}else if((affiche.receiptState==0)&&(affiche.sender!= GlobalData.currentAccount.person.personId)){
			btn.setVisibility(View.VISIBLE);
			btn.setEnabled(true);
		}else{
			btn.setVisibility(View.GONE);
		}
	}
	
	public void setContentView(TextView singleTextTv,WebView htmlWv){
		if(afficheContent!=null){
			String textContent = afficheContent.content;
			String htmlContent = changeHtmlContentOver();
			// HTML wins when it is non-empty after the cid rewrite; otherwise plain text is shown
			// if it is not null. JavaScript is enabled and this model is registered as "loadImage"
			// so the placeholder's onClick can reach startDownLoad.
			if(htmlContent!=null&&htmlContent.length()>0){
				htmlWv.setVisibility(View.VISIBLE);
				htmlWv.getSettings().setJavaScriptEnabled(true);
				// 设置本地调用对象及其接口
				htmlWv.addJavascriptInterface(this, "loadImage");
				htmlWv.getSettings().setDefaultTextEncodingName("utf-8");
				htmlWv.getSettings().setLoadsImagesAutomatically(true);
				htmlWv.getSettings().setAppCacheEnabled(true);
				htmlWv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
				htmlWv.clearCache(false);
				htmlWv.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
			}else{
				if(textContent!=null){
					singleTextTv.setVisibility(View.VISIBLE);
					singleTextTv.setText(textContent);
				}
			}
		}
	}
	
	@JavascriptInterface
	public void startDownLoad(long attachmentId){
		// Only a matching picture with isOnServer 0 that is not yet downloaded is fetched. The
		// local name joins the sender, the attachment id and the current time. Message 1 is posted
		// once if any download started.
		boolean isDowning = false;
		for(AfficheAttach attach:picAttachLists){
			if(attachmentId==attach.attachmentId){
				if(attach.isOnServer==0&&!attach.isHadDownload()){
					String path = "affiche"+"_"+affiche.sender+"_"+attach.attachmentId+"_"+System.currentTimeMillis();
					if(AffichePicMsg.downAffichePic(attach, affiche.sender, path)){
						isDowning = true;
					}
				}
			}
		}
		if(isDowning){
			handler.sendEmptyMessage(1);
		}
	}
	private String changeHtmlContentOver(){
		String htmlContent = afficheContent.htmlContent;
		for(AfficheAttach tmp:picAttachLists){
			// For attachmentId 42, "cid:42" is replaced with the picture source. A picture whose
			// source comes back empty (not downloaded, not downloading, under 1 MiB) keeps its cid
			// reference.
			String attachId = "cid:"+tmp.attachmentId;
			String htmlPicSrc = getHtmlPicSrc(tmp);
			if(htmlPicSrc.length()>0){
				htmlContent = htmlContent.replaceAll(attachId, htmlPicSrc);
			}
		}
		return htmlContent;
	}
	
	
	public String getHtmlPicSrc(AfficheAttach pic){
		String imgSrc = "";
		if(pic.isHadDownload()){
			imgSrc = "file://"+pic.path;
		}else if(pic.isDownloadingPic()){/////正在下载图片
			imgSrc = "file:///android_asset/wait.gif";
		}else{/////没下载，可以下载或还未发出可下载的图片
			// 1048576 bytes is 1 MiB. The placeholder closes the src quote and appends an onClick
			// attribute, so id 42 yields ...shuiyin.png"
			// onClick="window.loadImage.startDownLoad(42), and the HTML's own closing quote ends
			// that attribute.
			if(!pic.isHadDownload()&&pic.size>=1048576L){/////图片大于1M，先放一张占位图片，点击后下载
				imgSrc = "file:///android_asset/shuiyin.png\""+" onClick=\"window.loadImage.startDownLoad("+pic.attachmentId+")";
			}
		}
		return imgSrc;

		
	}
	
	public void downAttachPic(){
		boolean need = false;
		for(AfficheAttach tmp:picAttachLists){
			// This is the automatic counterpart of startDownLoad: it fetches every picture under 1
			// MiB with isOnServer 0 that is not yet downloaded, and posts 1 once if any request
			// started.
			if(!tmp.isHadDownload()&&(tmp.size<1048576L)&&tmp.isOnServer==0){
				String path = "affiche"+"_"+affiche.sender+"_"+tmp.attachmentId+"_"+System.currentTimeMillis();
				if(AffichePicMsg.downAffichePic(tmp, affiche.sender, path)){
					need = true;
				}
			}
		}
		if(need){
			handler.sendEmptyMessage(1);
		}
	}
	
	
	/** ------------------------------------------------------------------------------------
	 * getters and setters
	 * */

	public void setReceiptState(short receiptState) {

		affiche.receiptState=receiptState;
	}
	
	public Affiche getAffiche() {
		return affiche;
	}


	public AfficheContent getAfficheContent() {
		return afficheContent;
	}


	public List<AfficheAttach> getPicAttachLists() {
		return picAttachLists;
	}


	public List<AfficheAttach> getFileAttachLists() {
		return fileAttachLists;
	}
	
	
	
	
	
	
	
	
	@Override
	public void notifyAddAndDelAffiches(List<Affiche> addAffiche,
			List<Long> delAfficheIds) {
		// Only deletions are checked; the added list is ignored.
		for(long tmp:delAfficheIds){
			if(afficheId==tmp){
				handler.sendEmptyMessage(1701);
				break;
			}
		}
	}
	
	@Override
	public void notifyAttachDown(AfficheAttach attach) {
		if(attach.afficheId==afficheId){
			// Type 1 updates the file list and posts 2, and any other type updates the picture
			// list and posts 1. Only isOnServer and path are copied onto the matching entries, and
			// nothing is posted when no id matches.
			if(attach.type==1){

				boolean isNorify = false;
				for(AfficheAttach tmp:fileAttachLists){
					if(tmp.attachmentId==attach.attachmentId){
						tmp.isOnServer = attach.isOnServer;
						tmp.path = attach.path;
						isNorify = true;
					}
				}
				if(isNorify)
					handler.sendEmptyMessage(2);
			}else{
				boolean isChangePic = false;
				for(AfficheAttach tmp:picAttachLists){
					if(tmp.attachmentId==attach.attachmentId){
						
						tmp.isOnServer = attach.isOnServer;
						tmp.path = attach.path;
						isChangePic = true;
					}
				}
				if(isChangePic)
					handler.sendEmptyMessage(1);
			}
		}
	}

	@Override
	public void update(Person person, boolean isSelf) {
		// Both update overloads post 3 only when the changed person is this announcement's sender.
		if(person.personId == affiche.sender){
			handler.sendEmptyMessage(3);
		}
		
	}

	@Override
	public void update(Person person, ContactInfo contact) {
		if(person.personId==affiche.sender){
			handler.sendEmptyMessage(3);
		}
		
	}
	
	@Override
	public void allUpdate() {
		
	}
	
}
