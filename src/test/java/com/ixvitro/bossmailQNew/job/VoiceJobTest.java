package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.ShadowMicrophone;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.stub.ChatPeer;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.os.Environment;
import android.view.MotionEvent;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Job of the voice clips: receive and play, hold to record and send, slide to cancel. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowLocalActivityManager.class, ShadowMicrophone.class })
public class VoiceJobTest {
	private static final String ALICE = "alice@stub.example";
	private static final String BOB = "bob@stub.example";

	private StubServers stub;
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		stub = StubServers.start();
		host = new AppHost();
		host.pointAt(stub.getHost(), stub.getRoutePort());
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	@Test
	public void voiceClipsArriveAndPlayAndARecordedOneIsSentUnlessSlidToCancel() throws Exception {
		List<DataSource> played = new ArrayList<>();
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> {
			played.add(ds);
			return new ShadowMediaPlayer.MediaInfo(2000, 0);
		});
		host.logIn(ALICE, "alice123");
		byte[] clip = "bob's voice".getBytes();
		stub.chat().sendVoice(BOB, ALICE, 4242, 3, clip);
		host.waitUntil("bob's conversation", 20000, () -> host.find("conversation_list_talk_item_name") != null);
		host.tap("converContentLayout");
		host.waitFor(ChatActivity.class, 5000);
		host.waitUntil("the clip", 10000, () -> host.find("chatAudioTimeTv") != null);
		// a tap before the clip is fetched fetches it; a tap after plays it
		host.waitUntil("played", 10000, () -> {
			host.tap("chatAudioTimeTv");
			host.pump(500);
			return !played.isEmpty();
		});
		// what played is bob's clip as fetched into the app's audio folder
		File fetched = Files.walk(Environment.getExternalStorageDirectory().toPath())
				.filter(f -> f.getFileName().toString().startsWith("1002_4242")).findFirst().get().toFile();
		assertArrayEquals(clip, Files.readAllBytes(fetched.toPath()));
		assertEquals(DataSource.toDataSource(fetched.getPath()), played.get(0));

		// hold to record, release: sent, with the clip on the attachment server
		host.tap("chatShowRecordBtn");
		host.longPress("chatRecordBtn");
		host.pump(1700);
		host.touch("chatRecordBtn", MotionEvent.ACTION_UP, 1, 1);
		host.waitUntil("bob's copy", 10000, () -> !stub.chat().received(BOB, ALICE).isEmpty());
		ChatPeer.Message m = stub.chat().received(BOB, ALICE).get(0);
		assertTrue(m.content.startsWith("[\\INSAUDIOID:"));
		host.waitUntil("the uploaded clip", 10000, () -> stub.chat().uploaded(m.fileIds.get(0)) != null);
		assertArrayEquals(ShadowMicrophone.CLIP, stub.chat().uploaded(m.fileIds.get(0)));

		// hold, slide onto the cancel tip, release there: nothing is sent
		host.pump(1000); // file names of recordings go by the second
		host.longPress("chatRecordBtn");
		host.pump(1700);
		int[] tip = host.bounds("chatAudioTipLayout");
		float x = (tip[0] + tip[2]) / 2f;
		float y = (tip[1] + tip[3]) / 2f + 25;
		host.touch("chatRecordBtn", MotionEvent.ACTION_MOVE, x, y);
		host.touch("chatRecordBtn", MotionEvent.ACTION_UP, x, y);
		host.pump(2000);
		assertEquals(1, stub.chat().received(BOB, ALICE).size());
	}
}
