package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import android.net.Uri;
import android.os.Environment;
import com.ixvitro.stub.MediaPeer;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

/** Files in a chat: a file larger than one packet to bob and his receipt, and bob's file received. */
public class ChatFileJobTest extends ChatMediaJobBase {

	@Test
	public void fileGoesToBobWholeAndBobsFileIsReceived() throws Exception {
		byte[] data = new byte[300 * 1024 + 77]; // many packets of the transfer
		new java.util.Random(8).nextBytes(data);
		File doc = new File(Environment.getExternalStorageDirectory(), "Download/report.bin");
		doc.getParentFile().mkdirs();
		Files.write(doc.toPath(), data);
		host.answer(android.content.Intent.ACTION_GET_CONTENT, asked -> new android.content.Intent().setData(Uri.fromFile(doc)));
		openChatWithBob();
		host.tap("chatToolBarMoreBtn");
		host.pump(300);
		// the chat's first message, while the phone's storage is busy: the upload finds its chat and bob is told
		com.ixvitro.bossmailQNew.database.SingleChatDb storage = new com.ixvitro.bossmailQNew.database.SingleChatDb();
		storage.beginTransaction();
		host.tapInRow("文件", "infoRly");
		MediaPeer.Received notice = waitReceived(BOB, 1);
		storage.setTransactionSuccessful();
		storage.endTransaction();
		assertTrue(notice.offlineFile);
		assertEquals("report.bin", notice.name);
		assertEquals(data.length, notice.size);
		assertEquals(md5(data), md5(stub.media().offlineFile(ALICE, notice.fileId)));
		stub.media().fileReceived(BOB, notice);
		host.waitUntil("Bob's receipt in the chat", 10000, () -> host.screen().contains("received the file \u201creport.bin\u201d"));

		byte[] back = new byte[150 * 1024 + 5];
		new java.util.Random(9).nextBytes(back);
		stub.media().sendFile(BOB, ALICE, "answer.bin", back);
		host.waitUntil("Bob's file in the chat", 10000, () -> host.find("chatFileNameTv") != null
				&& host.screen().contains("\"answer.bin\""));
		host.tapInRow("answer.bin", "chatContentLayout");
		com.ixvitro.bossmailQNew.data.entity.FileTranslation where = new com.ixvitro.bossmailQNew.data.entity.FileTranslation();
		where.type = "4";
		where.name = "answer.bin";
		File got = new File(where.getFileDir(), "answer.bin");
		host.waitUntil("file saved", 10000, () -> got.length() == back.length);
		assertEquals(md5(back), md5(Files.readAllBytes(got.toPath())));
	}

	/** Waits for the n-th message the account was sent and returns it. */
}
