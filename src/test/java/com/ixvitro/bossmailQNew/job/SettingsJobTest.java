/*
 * Drives the settings and tools screens end to end against a stub server set. Each test logs in as
 * alice, opens the more tab and walks through screens by view id. It then checks what is shown and
 * what was stored: in the setting singleton, the database, files on shared storage or the stub's
 * servers. Private helpers read string resources, open the more tab, pick out the install request,
 * read which resource a view's background came from, and create files in the account's folders.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.AboutActivity;
import com.ixvitro.bossmailQNew.activity.SmallDialogActivity;
import com.ixvitro.bossmailQNew.activity.SystemSettingActivity;
import com.ixvitro.bossmailQNew.activity.SkinSettingActivity;
import com.ixvitro.bossmailQNew.activity.CallBellSettingActivity;
import com.ixvitro.bossmailQNew.activity.MainActivity;
import com.ixvitro.bossmailQNew.activity.ChatBgManagerActivity;
import com.ixvitro.bossmailQNew.activity.ChatBgChooseActivity;
import com.ixvitro.bossmailQNew.activity.CleanTraceActivity;
import com.ixvitro.bossmailQNew.activity.CleanPerFileActivity;
import com.ixvitro.bossmailQNew.activity.HelpActivity;
import com.ixvitro.bossmailQNew.activity.FeedBackActivity;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs of the settings and tools (main tab 4): clean, chat background, skin, general settings,
 * update, about, help, feedback. Each test runs its app as a fresh process: the app keeps its
 * session in static fields, so every test gets its own Robolectric sandbox (a distinct, otherwise
 * unused instrumentedPackages entry).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class SettingsJobTest {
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

	/**
	 * Resolves strings through the running application, so toasts and labels are compared in
	 * whatever language the resources resolve to.
	 */
	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Shared entry for every test: it logs alice in, taps the more tab and waits up to 5 s for the
	 * profile row, so later taps find the settings rows.
	 */
	private void openMore() {
		host.logIn("alice@stub.example", "alice123");
		host.tap("mainTabMore");
		host.waitUntil("more tab", 5000, () -> host.find("my_profile_layout") != null);
	}

	@Test
	@Config(instrumentedPackages = "settings.app1")
	public void updateCheckSaysNoUpdateThenDownloadsAnOfferedOneWholeForTheInstaller() throws Exception {
		openMore();
		host.tap("about_layout");
		host.waitFor(AboutActivity.class, 5000);
		// the check the app makes by itself after logging in may still run ("update is checking"): tap again
		for (int i = 0; i < 5 && !ShadowToast.showedToast(string(R.string.update_no_need)); i++) {
			host.tap("checkUpdateLayou");
			host.pump(2000);
		}
		assertTrue(ShadowToast.showedToast(string(R.string.update_no_need)));

		// A seeded generator makes the 300000-byte package the same on every run, so the
		// byte-for-byte comparison below proves the whole file was stored intact.
		byte[] apk = new byte[300000];
		new java.util.Random(7).nextBytes(apk);
		// Once version 9.9 is offered, the same tap must bring up the update dialog instead of the
		// no-update toast.
		stub.offerUpdate("9.9", apk, "Fixes");
		host.tap("checkUpdateLayou");
		host.waitFor(SmallDialogActivity.class, 10000);
		host.tap("pop_exitBtnCancelRelative"); // "update now" of an optional update
		// installIntent returns null until the newest external intent carries the package-archive
		// MIME type, so this polls until the download is handed to the installer.
		host.waitUntil("the installer asked", 20000, () -> installIntent() != null);
		Intent install = installIntent();
		// the installer reads the package through the app's FileProvider ("external" = the shared storage)
		assertEquals("content://com.ixvitro.bossmailQNew.fileprovider/external/", install.getData().toString()
				.substring(0, "content://com.ixvitro.bossmailQNew.fileprovider/external/".length()));
		// Without the read grant flag the installer could not open the provider's content URI.
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// The file is found by stripping the provider prefix from the URI path. For example,
		// /external/X/app.apk becomes X/app.apk under shared storage.
		java.io.File file = new java.io.File(android.os.Environment.getExternalStorageDirectory(),
				install.getData().getPath().substring("/external/".length()));
		assertArrayEquals(apk, java.nio.file.Files.readAllBytes(file.toPath()));
	}

	@Test
	@Config(instrumentedPackages = "settings.app7")
	public void aLocalRingtoneNoLongerInTheMediaStoreLeavesTheDefaultRingtone() throws Exception {
		openMore();
		host.tap("general_setting_layout");
		host.waitFor(SystemSettingActivity.class, 5000);
		host.tap("system_setting_call_bell");
		host.waitFor(CallBellSettingActivity.class, 5000);
		host.tap("callBellLayout"); // the default ringtone off
		host.tap("callBellLocalLayout");
		// The sound is written and registered with the media store, then its entry is deleted at
		// once. The URI returned as the picker's answer therefore no longer resolves.
		java.io.File ring = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Ringtones/bell.mp3");
		ring.getParentFile().mkdirs();
		java.nio.file.Files.write(ring.toPath(), new byte[] { 1, 2, 3 });
		android.net.Uri picked = host.media.add(ring);
		host.media.delete(picked, null, null); // the sound was deleted from the phone meanwhile
		host.answerExternal(android.app.Activity.RESULT_OK, new Intent().setData(picked));
		// Three checks together show the choice was refused: the failure toast, the default switch
		// still on, and the stored setting still on default.
		assertTrue(ShadowToast.showedToast(string(R.string.call_bell_fail)));
		assertTrue(((com.ixvitro.bossmailQNew.custom.SlipButton) host.find("callBellChb")).nowChoose);
		assertTrue(com.ixvitro.bossmailQNew.data.entity.SystemSetting.getInstance().isCallBellDefault);
	}

	/**
	 * Gives the newest external intent only when its type is the package-archive MIME type, and
	 * null otherwise.
	 */
	private Intent installIntent() {
		Intent i = host.external();
		return i != null && "application/vnd.android.package-archive".equals(i.getType()) ? i : null;
	}

	/** The drawable resource a view's background was made from. */
	private static int backgroundRes(android.view.View v) {
		// Robolectric's drawable shadow records the resource id a drawable was created from, so
		// skins are compared by resource, not by pixels.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	@Config(instrumentedPackages = "settings.app2")
	public void greenSkinRecoloursTheScreens() {
		openMore();
		// The more tab starts with the default title background, so the green checks below prove a
		// change.
		assertEquals(R.drawable.ic_title_background, backgroundRes(host.find("titleLayout")));
		host.tap("general_setting_layout");
		host.waitFor(SystemSettingActivity.class, 5000);
		host.tap("system_setting_skin_setting");
		host.waitFor(SkinSettingActivity.class, 5000);
		// The skin screen must repaint at once. Every screen reached afterwards, whether returned
		// to or newly opened, must also show the green title.
		host.tap("skin_setting_green");
		assertEquals(R.drawable.ic_title_background_g, backgroundRes(host.find("titleLayout")));
		host.back();
		host.waitFor(SystemSettingActivity.class, 5000);
		assertEquals(R.drawable.ic_title_background_g, backgroundRes(host.find("titleLayout")));
		host.back();
		host.waitFor(MainActivity.class, 5000);
		assertEquals(R.drawable.ic_title_background_g, backgroundRes(host.find("titleLayout")));
		host.tap("secure_and_private_layout");
		host.waitFor(com.ixvitro.bossmailQNew.activity.MoreSecureAndPrivateActivity.class, 5000);
		assertEquals(R.drawable.ic_title_background_g, backgroundRes(host.find("titleLayout")));
	}

	@Test
	@Config(instrumentedPackages = "settings.app3")
	public void generalSettingsAndALocalCallRingtoneAreKept() throws Exception {
		openMore();
		host.tap("general_setting_layout");
		host.waitFor(SystemSettingActivity.class, 5000);
		// The current auto-receive state is read first. One tap is then expected to invert it,
		// whatever the starting value.
		boolean autoReceive = ((com.ixvitro.bossmailQNew.custom.SlipButton) host.find("system_setting_pictrue_chb")).nowChoose;
		host.tap("system_setting_auto_receive_pic");
		host.tap("system_setting_call_bell");
		host.waitFor(CallBellSettingActivity.class, 5000);
		host.tap("callBellLayout"); // the default ringtone off
		host.tap("callBellLocalLayout");
		// Choosing a local ringtone must send a get-content request out of the app. The host
		// answers it below with the media URI of the written file.
		assertEquals(Intent.ACTION_GET_CONTENT, host.external().getAction());
		java.io.File ring = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Ringtones/bell.mp3");
		ring.getParentFile().mkdirs();
		java.nio.file.Files.write(ring.toPath(), new byte[] { 1, 2, 3 });
		host.answerExternal(android.app.Activity.RESULT_OK, new Intent().setData(host.media.add(ring)));
		// The screen shows the file name from the picked entry.
		assertEquals("bell.mp3", host.text("callBellLocalTv"));
		// The two backs leave both setting screens, so reopening them below reads the choices back
		// from storage, not from live views.
		host.back();
		host.back();
		host.waitFor(MainActivity.class, 5000);

		// opened again, the screens show what was chosen
		host.tap("general_setting_layout");
		host.waitFor(SystemSettingActivity.class, 5000);
		assertEquals(!autoReceive, ((com.ixvitro.bossmailQNew.custom.SlipButton) host.find("system_setting_pictrue_chb")).nowChoose);
		host.tap("system_setting_call_bell");
		host.waitFor(CallBellSettingActivity.class, 5000);
		assertFalse(((com.ixvitro.bossmailQNew.custom.SlipButton) host.find("callBellChb")).nowChoose);
		assertEquals("bell.mp3", host.text("callBellLocalTv"));
		// The stored setting is the file's absolute path, not the content URI the picker returned.
		assertEquals(ring.getAbsolutePath(), com.ixvitro.bossmailQNew.data.entity.SystemSetting.getInstance().getCallBell());

		// bob calls: the call rings with it
		java.util.List<org.robolectric.shadows.util.DataSource> played = new java.util.concurrent.CopyOnWriteArrayList<>();
		// Every data source given to the media player is recorded, and each is reported as 2000 ms
		// long with no preparation delay. The copy-on-write list lets additions and the wait's
		// contains check run without locking.
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(ds);
			return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0);
		});
		// Bob is set up as a played party of the call signalling before he calls alice.
		stub.calls().play("bob@stub.example");
		stub.calls().call("bob@stub.example", "alice@stub.example", false);
		host.waitUntil("the ring", 10000, () -> played.contains(
				org.robolectric.shadows.util.DataSource.toDataSource(android.net.Uri.fromFile(ring).toString())));
	}

	@Test
	@Config(instrumentedPackages = "settings.app4", application = com.ixvitro.bossmailQNew.PhoneApplication.class)
	public void aboutShowsTheVersionAndHelpAndAFeedbackMailWithTheLogReachesTheMailServer() throws Exception {
		// Set before logging in, so the JavaMail property mail.smtp.port already names the stub's
		// SMTP port when the feedback is sent.
		System.setProperty("mail.smtp.port", Integer.toString(stub.getSmtpPort()));
		openMore();
		host.tap("about_layout");
		host.waitFor(AboutActivity.class, 5000);
		assertTrue(host.text("aboutVerTv").contains("1.5.0"));

		host.tap("help_relativeLay");
		HelpActivity help = host.waitFor(HelpActivity.class, 5000);
		assertEquals("https://www.mailapp.example/android_help.html", shadowOf(
				(android.webkit.WebView) help.findViewById(R.id.help_webView)).getLastLoadedUrl());
		host.back();

		host.tap("suggest_relativeLay");
		host.waitFor(FeedBackActivity.class, 5000);
		host.type("feedback_adviceEt", "The chat list scrolls slowly");
		// Tapping toggles the box, so it is tapped only when unchecked. This way the log is
		// requested whatever the default.
		if (!((android.widget.CheckBox) host.find("feedback_sendSystemLogcatCBox")).isChecked()) {
			host.tap("feedback_sendSystemLogcatCBox");
		}
		host.tap("common_titlebar_rightBtn");
		// Waits up to 20 s for the stub's SMTP server to hold at least one mail; the first one is
		// then taken as the feedback.
		host.waitUntil("the mail kept by the mail server", 20000, () -> !stub.smtp().mails().isEmpty());
		com.ixvitro.stub.SmtpServer.Mail mail = stub.smtp().mails().get(0);
		assertEquals("feedback@mail.example", mail.user);
		// ISO-8859-1 turns each character 0–255 back into the same single byte, so the raw mail
		// text parses as the MIME message that was sent.
		javax.mail.internet.MimeMessage m = new javax.mail.internet.MimeMessage(
				javax.mail.Session.getInstance(new java.util.Properties()),
				new java.io.ByteArrayInputStream(mail.data.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1)));
		// The first body part carries the typed advice. Any further part counts as the attached
		// log.
		javax.mail.Multipart parts = (javax.mail.Multipart) m.getContent();
		assertTrue(parts.getBodyPart(0).getContent().toString().contains("The chat list scrolls slowly"));
		assertTrue("the log is attached", parts.getCount() > 1);
		host.waitUntil("the success text", 5000, () -> ShadowToast.showedToast(string(R.string.feedback_success)));
	}

	/** A file the app keeps in one of its folders of the account (image, audio, ...). */
	private static java.io.File keptFile(String folder, String name, int size) throws java.io.IOException {
		java.io.File f = new java.io.File(android.os.Environment.getExternalStorageDirectory(),
				"BossMailQ/alice@stub.example/" + folder + "/" + name);
		f.getParentFile().mkdirs();
		java.nio.file.Files.write(f.toPath(), new byte[size]);
		return f;
	}

	@Test
	@Config(instrumentedPackages = "settings.app5")
	public void cleaningRemovesPicturesByCategoryThenAllTraces() throws Exception {
		openMore();
		stub.me().sendChat(1002, 1001, "an old message");
		host.waitUntil("bob's chat", 10000, () -> com.ixvitro.bossmailQNew.data.cache.BaseChatCache
				.getBaseChatByCreateId(1002, (short) 1) != null);
		// The chat id is saved now because the cache entry is gone after the full clean, yet the
		// database count for this id is checked then.
		long chatId = com.ixvitro.bossmailQNew.data.cache.BaseChatCache.getBaseChatByCreateId(1002, (short) 1).id;
		// Waiting for one stored message gives the full clean below something to delete.
		host.waitUntil("the message stored", 5000,
				() -> new com.ixvitro.bossmailQNew.database.SingleChatDb().getSingleChatNumByBasechat(chatId) == 1);
		java.io.File pic1 = keptFile("image", "p1.jpg", 2048);
		java.io.File pic2 = keptFile("image", "p2.jpg", 2048);
		java.io.File voice = keptFile("audio", "a1.amr", 512);

		host.tap("secure_and_private_layout");
		host.tap("morecleaning_trace");
		host.waitFor(CleanTraceActivity.class, 5000);
		host.tap("cleanTrace_clean_perfile");
		host.waitFor(CleanPerFileActivity.class, 5000);
		// Both pictures are counted; the audio file in its own folder is not part of the picture
		// count.
		assertTrue(host.text("clean_per_cleanPicTv").startsWith(string(R.string.cur_has) + "2"));
		host.tap("clean_per_cleanPicBtn");
		// Nothing is deleted until the custom dialog's confirm button is tapped.
		host.tap("customDialogConfirmBtn");
		host.waitUntil("pictures gone", 5000, () -> !pic1.exists() && !pic2.exists());
		host.waitUntil("no pictures counted", 5000, () -> host.text("clean_per_cleanPicTv").startsWith(string(R.string.cur_has) + "0"));
		// Only the picture category was cleaned, so the audio file must survive until the full
		// clean.
		assertTrue(voice.exists());
		host.back();

		host.waitFor(CleanTraceActivity.class, 5000);
		host.tap("cleanTrace_clean_all_trace");
		// The clean-all choice is confirmed by tapping its own label text.
		host.tapText(string(R.string.clean_all_trace));
		host.waitUntil("the chat gone", 10000, () -> com.ixvitro.bossmailQNew.data.cache.BaseChatCache
				.getBaseChatByCreateId(1002, (short) 1) == null);
		assertFalse(voice.exists());
		assertEquals(0, new com.ixvitro.bossmailQNew.database.SingleChatDb().getSingleChatNumByBasechat(chatId));

		// then older than 30 days: bob's next message is his chat again
		host.waitUntil("cleared", 10000, () -> ShadowToast.showedToast(string(R.string.clean_success)));
		int toasts = ShadowToast.shownToastCount();
		host.tap("cleanTrace_clean_trace_thirty_days_before");
		host.tapText(string(R.string.clean_trace_thirty_days_before));
		host.waitUntil("cleaned again", 10000, () -> ShadowToast.shownToastCount() > toasts);
		stub.me().sendChat(1002, 1001, "a new message");
		host.back();
		host.back();
		host.tap("mainTabConver");
		// After all cleans, the conversation tab must list the sender again, named Bob Li.
		host.waitUntil("bob's row", 10000, () -> host.find("conversation_list_talk_item_name") != null);
		assertEquals("Bob Li", host.text("conversation_list_talk_item_name"));
		// and a broadcast shows its row again
		stub.notices().sendBroadcast("bob@stub.example", "After the clean", "alice@stub.example");
		host.waitUntil("the broadcast's row", 10000, () -> host.screen().contains("After the clean"));
		host.tapInRow("Bob Li", "converContentLayout");
		host.waitFor(com.ixvitro.bossmailQNew.activity.ChatActivity.class, 5000);
	}

	@Test
	@Config(instrumentedPackages = "settings.app6")
	public void aBackgroundFromTheAlbumForAllChatsShowsInAChat() throws Exception {
		openMore();
		java.io.File picture = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Pictures/beach.jpg");
		picture.getParentFile().mkdirs();
		// A real 300 by 400 JPEG is written so the app has a picture it can decode and copy.
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(300, 400, java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.imageio.ImageIO.write(img, "jpg", picture);

		host.tap("general_setting_layout");
		host.tap("system_setting_chat_bg");
		host.waitFor(ChatBgManagerActivity.class, 5000);
		host.tap("setChatBgChoosePic");
		// The picker is answered with the picture's media URI; the choose screen then opens and
		// its right title button confirms.
		host.answerExternal(android.app.Activity.RESULT_OK, new Intent().setData(host.media.add(picture)));
		host.waitFor(ChatBgChooseActivity.class, 5000);
		host.tap("common_titlebar_rightBtn");
		host.waitFor(SystemSettingActivity.class, 5000);
		String saved = com.ixvitro.bossmailQNew.data.entity.SystemSetting.getInstance().getChatBgPath();
		// The stored path must name an existing file, the copy the app keeps.
		assertTrue(new java.io.File(saved).isFile());
		host.back();
		host.waitFor(MainActivity.class, 5000);

		stub.me().sendChat(1002, 1001, "look at the new background");
		host.tap("mainTabConver");
		// The empty-conversation layout going away shows that the list now has a row.
		host.waitUntil("bob's chat listed", 10000, () -> host.find("conversationNoItemLayout") == null);
		host.tapText("Bob Li");
		com.ixvitro.bossmailQNew.activity.ChatActivity chat = host.waitFor(com.ixvitro.bossmailQNew.activity.ChatActivity.class, 5000);
		android.widget.ImageView bg = (android.widget.ImageView) host.find("chatContentBg");
		android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) bg.getDrawable()).getBitmap();
		// Robolectric's bitmap shadow records the path a bitmap was decoded from. That path must
		// be exactly the stored background path.
		assertEquals(saved, shadowOf(shown).getCreatedFromPath());
	}
}
