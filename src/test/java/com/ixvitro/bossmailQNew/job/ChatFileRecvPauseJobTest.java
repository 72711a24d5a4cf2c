/*
 * Checks that bob's file, paused during download and resumed, arrives whole. The stub throttles
 * offline files so a file of 1 MB and 33 bytes takes seconds. Tapping the file row starts, pauses
 * and resumes the download. The saved file's length is watched to prove progress, a standstill
 * while paused, and completion, with a final MD5 check. The save location comes from a
 * FileTranslation of type "4" and the file name.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

/** Files in a chat: bob's file, paused while it comes in and resumed, arrives whole. */
public class ChatFileRecvPauseJobTest extends ChatMediaJobBase {

	@Test
	public void bobsFilePausedAndResumedArrivesWhole() throws Exception {
		byte[] data = new byte[1024 * 1024 + 33];
		new java.util.Random(10).nextBytes(data);
		stub.media().slowOfflineFiles(32 * 1024); // about 320 KB a second: the transfer takes seconds
		openChatWithBob();
		stub.media().sendFile(BOB, ALICE, "film.bin", data);
		host.waitUntil("Bob's file in the chat", 10000, () -> host.screen().contains("\"film.bin\""));
		FileTranslation where = new FileTranslation();
		where.type = "4";
		where.name = "film.bin";
		// The file the download writes to; its length is the only progress measure used.
		File got = new File(where.getFileDir(), "film.bin");

		host.tapInRow("film.bin", "chatContentLayout"); // download
		host.waitUntil("coming in", 10000, () -> got.length() > 0);
		host.tapInRow("film.bin", "chatContentLayout"); // pause
		host.waitUntil("paused", 5000, () -> host.screen().contains("\"Paused\""));
		// Lets a piece already on its way land before the length is read.
		host.pump(1000);
		long part = got.length();
		host.pump(1000);
		assertEquals("nothing comes while paused", part, got.length());
		// A pause after the file was complete would prove nothing.
		assertTrue(part + " of " + data.length, part < data.length);

		host.tapInRow("film.bin", "chatContentLayout"); // resume
		host.waitUntil("file whole", 20000, () -> got.length() == data.length);
		assertEquals(md5(data), md5(Files.readAllBytes(got.toPath())));
	}
}
