/*
 * Checks faces in the single chat in both directions on a tall h2000dp screen. The stub sends
 * alice a text whose face code comes from FacesConverter. Once the chat is open, facesShown must
 * list that code. facesShown walks the top window's view tree through collect and gathers, from
 * each message text view, the text under each drawable span. The test then taps a cell of the face
 * panel and reads the code put in the input. That code must match splitFaceStr, reach bob verbatim
 * and show as a face in alice's own row.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.chat.FacesConverter;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Job of faces in the single chat: a received face shows as a face; one picked from the face panel is sent and shows so. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp", shadows = ShadowLocalActivityManager.class)
public class ChatFaceJobTest {
	private static final String ALICE = "alice@stub.example";
	private static final String BOB = "bob@stub.example";

	private StubServers stub;
	private AppHost host;

	/**
	 * Each test gets fresh stub servers, and the host is pointed at them before any login.
	 */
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

	/** The chat rows' texts that show the code as a face (a drawable over the whole code). */
	private List<String> facesShown() {
		List<String> l = new ArrayList<>();
		collect(host.top().getWindow().getDecorView(), l);
		return l;
	}

	/**
	 * Depth-first walk. Only views with the chatTextTv id whose text is Spanned add entries, so a
	 * plain String text adds nothing. For "look X", with a span over X, it adds "X".
	 */
	private static void collect(View v, List<String> l) {
		if (v.getId() == R.id.chatTextTv && ((TextView) v).getText() instanceof Spanned) {
			Spanned s = (Spanned) ((TextView) v).getText();
			for (DynamicDrawableSpan span : s.getSpans(0, s.length(), DynamicDrawableSpan.class)) {
				l.add(s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString());
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), l);
			}
		}
	}

	@Test
	public void aReceivedFaceShowsAsAFaceAndOnePickedFromThePanelIsSent() {
		// The code the converter gives for (0, 1) is used both to send and to look for the face.
		String bobsFace = FacesConverter.getInstance().getFaceStr(0, 1);
		host.logIn(ALICE, "alice123");
		stub.chat().sendText(BOB, ALICE, "look " + bobsFace);
		// Up to 20 s, since login and delivery both come before the conversation row appears.
		host.waitUntil("bob's conversation", 20000, () -> host.find("conversation_list_talk_item_name") != null);
		host.tap("converContentLayout");
		host.waitFor(ChatActivity.class, 5000);
		// contains compares whole span texts, so the drawable must cover exactly the code.
		host.waitUntil("bob's face", 5000, () -> facesShown().contains(bobsFace));

		host.tap("chatToolFaceBtn");
		host.waitUntil("the face panel", 2000, () -> host.find("chatFaceGv") != null);
		host.tapItem("chatFaceGv", 2);
		String picked = host.text("chatContentEt");
		// matches needs the whole input to fit the face pattern, so no other text can have been
		// added.
		assertTrue(picked, picked.matches(FacesConverter.splitFaceStr));
		host.tap("chatSendBtn");
		host.waitUntil("bob's copy", 10000, () -> !stub.chat().received(BOB, ALICE).isEmpty());
		// Bob's first message from alice must be the input text unchanged.
		assertEquals(picked, stub.chat().received(BOB, ALICE).get(0).content);
		host.waitUntil("alice's face", 5000, () -> facesShown().contains(picked));
	}
}
