/*
 * Adapts a notice attachment record to the FileTranslation fields the transfer code reads. It
 * copies path, size, file id and id, fixes type at "4", and uses the caller's name as the file
 * name.
 */
package com.ixvitro.bossmailQNew.socket.attach;

import com.ixvitro.bossmailQNew.data.entity.AfficheAttach;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;

public class AfficheFileTransactionAdapter extends FileTranslation {

	private static final long serialVersionUID = -4992736425716980047L;
	
	
	public  AfficheAttach afficheAttache;
	
	public AfficheFileTransactionAdapter(AfficheAttach afficheAttache,String imageName){
		this.afficheAttache = afficheAttache;
		this.filePath = afficheAttache.path;
		this.type = "4";
		this.size = afficheAttache.size;
		this.fileid = afficheAttache.attachmentId;
		// isOnServer is true only when the record's flag is 0.
		this.isOnServer = (afficheAttache.isOnServer == 0);
		this.name = imageName;
		this.id = afficheAttache.id;
	}
}
