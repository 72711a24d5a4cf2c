package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import android.net.Uri;
import android.os.Environment;
import com.ixvitro.stub.MediaPeer;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

/** Files in a chat: a file to bob, paused while it goes out and resumed, arrives whole. */
public class ChatFileSendPauseJobTest extends ChatMediaJobBase {

	@Test
	public void fileToBobPausedAndResumedArrivesWhole() throws Exception {
		// larger than what the device's network buffers take in at once, so a pause stops it midway
		byte[] data = new byte[8 * 1024 * 1024 + 55];
		new java.util.Random(11).nextBytes(data);
		File doc = new File(Environment.getExternalStorageDirectory(), "Download/plan.bin");
		doc.getParentFile().mkdirs();
		Files.write(doc.toPath(), data);
		host.answer(android.content.Intent.ACTION_GET_CONTENT, asked -> new android.content.Intent().setData(Uri.fromFile(doc)));
		stub.media().slowOfflineFiles(128 * 1024); // about 1.3 MB a second: the transfer takes seconds
		openChatWithBob();
		host.tap("chatToolBarMoreBtn");
		host.pump(300);
		host.tapInRow("文件", "infoRly");
		host.waitUntil("plan.bin going out", 10000, () -> host.screen().contains("\"plan.bin\"")
				&& ((android.widget.ProgressBar) host.find("chatImagePb")).getProgress() >= 30);
		host.tapInRow("plan.bin", "chatContentLayout"); // pause
		host.waitUntil("paused", 5000, () -> host.screen().contains("\"Paused\""));
		host.pump(2000); // the last piece on its way goes out
		android.widget.ProgressBar bar = (android.widget.ProgressBar) host.find("chatImagePb");
		int part = bar.getProgress();
		host.pump(3000);
		assertEquals("nothing goes while paused", part, bar.getProgress());
		assertTrue(part + "%", part < 100);
		assertTrue("nothing arrives while paused", stub.media().received(BOB).isEmpty());

		host.tapInRow("plan.bin", "chatContentLayout"); // resume
		MediaPeer.Received notice = waitReceived(BOB, 1);
		assertEquals(md5(data), md5(stub.media().offlineFile(ALICE, notice.fileId)));
	}
}
