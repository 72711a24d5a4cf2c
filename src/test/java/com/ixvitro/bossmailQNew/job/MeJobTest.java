/*
 * Runs the jobs of the fourth main tab against stub servers, with each test starting from openMe,
 * which logs in and waits for the tab's profile row. The stub both feeds the app (chats, PC
 * logins, codes) and records what the app sends, so most tests act through the UI and then read
 * the stub's side. External apps such as the camera, gallery and SMS are answered through the
 * host. Camera scans go through the host's static cameraSees or its scan method.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.ChooseHeadPicActivity;
import com.ixvitro.bossmailQNew.activity.MyMsgCardActivity;
import com.ixvitro.bossmailQNew.activity.MyMsgEditActivity;
import com.ixvitro.bossmailQNew.activity.MoreMessageNoticeActivity;
import com.ixvitro.bossmailQNew.activity.QRCodeCardActivity;
import com.ixvitro.bossmailQNew.activity.GestureCodeActivity;
import com.ixvitro.bossmailQNew.activity.GestureCodeDrawActivity;
import com.ixvitro.bossmailQNew.activity.GestureCodeSetActivity;
import com.ixvitro.bossmailQNew.activity.ScreenLockActivity;
import com.ixvitro.bossmailQNew.activity.ZxingCaptureActivity;
import com.ixvitro.bossmailQNew.activity.PCLoginActivity;
import com.ixvitro.bossmailQNew.activity.MainActivity;
import com.ixvitro.bossmailQNew.activity.UsingPCClientActivity;
import com.ixvitro.bossmailQNew.activity.MoreSecureAndPrivateActivity;
import com.ixvitro.bossmailQNew.activity.LoginManageActivity;
import com.ixvitro.bossmailQNew.activity.PrivacyLicenseActivity;
import com.ixvitro.bossmailQNew.activity.MessageNoticeDoNotDisturbActivity;
import com.ixvitro.bossmailQNew.activity.ForbiddenListActivity;
import org.robolectric.RuntimeEnvironment;
import static org.robolectric.Shadows.shadowOf;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Jobs of "Me" (main tab 4): my card, binding, notice settings, security, gesture lock, PC login, QR codes.
 * Each test runs its app as a fresh process: the app keeps its session in static fields, so every
 * test gets its own Robolectric sandbox (a distinct, otherwise unused instrumentedPackages entry).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class MeJobTest {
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
	 * Shared start of every test: the profile row is the sign that the more tab has laid out.
	 */
	private void openMe() {
		host.logIn("alice@stub.example", "alice123");
		host.tap("mainTabMore");
		host.waitUntil("more tab", 5000, () -> host.find("my_profile_layout") != null);
	}

	/** A picture as a camera app would write it. */
	private static void writePicture(java.io.File f) throws java.io.IOException {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(200, 150, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 150; y++) {
			for (int x = 0; x < 200; x++) {
				// Fills red by column and green by row in integer steps, with blue left at 0; at x
				// 100, y 75, red is 100*255/200 = 127 and green is 75*255/150 = 127.
				img.setRGB(x, y, (x * 255 / 200) << 16 | (y * 255 / 150) << 8);
			}
		}
		// Writing the image fails if its directory is missing, so the parent of the path named by
		// the camera intent is made first.
		f.getParentFile().mkdirs();
		javax.imageio.ImageIO.write(img, "jpg", f);
	}

	@Test
	@Config(instrumentedPackages = "me.app1")
	public void myCardEditedPositionAndNewAvatarReachTheServer() throws Exception {
		openMe();
		host.tap("my_profile_layout");
		host.waitFor(MyMsgCardActivity.class, 5000);
		host.tap("my_card_position");
		host.waitFor(MyMsgEditActivity.class, 5000);
		host.type("change_position_et", "Head of Sales");
		host.tap("common_titlebar_rightBtn");
		host.waitFor(MyMsgCardActivity.class, 10000);
		// Waits on the card shown after returning, so the edit is checked once the app has the
		// server's answer, then reads the same field at the stub.
		host.waitUntil("the server's card", 5000, () -> host.text("my_msg_position").equals("Head of Sales"));
		assertEquals("Head of Sales", stub.me().profile(1001, "post"));

		// a new avatar: taken with the camera app, cropped and uploaded
		host.tap("my_card_head");
		host.tapText(host.top().getString(com.ixvitro.bossmailQNew.R.string.my_head_take_pic));
		// EXTRA_OUTPUT is the file the camera app is told to write; the test writes the picture
		// there itself, then answers as the camera app with RESULT_OK and no data intent.
		android.net.Uri out = host.external().getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		writePicture(new java.io.File(out.getPath()));
		host.answerExternal(android.app.Activity.RESULT_OK, null);
		host.waitFor(ChooseHeadPicActivity.class, 5000);
		host.tap("head_sure");
		host.waitFor(MyMsgCardActivity.class, 10000);
		// Both avatar variants the stub keeps must have arrived, not just one.
		assertNotNull(stub.me().avatar(1001, false));
		assertNotNull(stub.me().avatar(1001, true));
		assertEquals("10000", stub.me().profile(1001, "avatar"));
	}

	@Test
	@Config(instrumentedPackages = "me.app2")
	public void noticeSettingsReachTheServerAndAMutedPersonRingsNoMore() throws Exception {
		// The mute is set at the stub before login, so the app has to learn it from the server
		// rather than from the UI.
		stub.me().mute(1001, 1002, true);
		openMe();
		host.tap("message_notice_layout");
		host.waitFor(MoreMessageNoticeActivity.class, 5000);
		host.tap("message_notice_do_not_disturb");
		host.waitFor(MessageNoticeDoNotDisturbActivity.class, 5000);
		// Slot 2 of the stub's settings starts at 0 and is the slot the next wait reads as night
		// do-not-disturb.
		assertEquals(0, stub.me().settings(1001)[2]);
		host.tap("do_not_disturb_set");
		host.waitUntil("night do-not-disturb on at the server", 5000, () -> stub.me().settings(1001)[2] == 1);
		host.waitUntil("night do-not-disturb on", 5000, () -> host.find("disturb_set_startTime") != null);
		host.back();
		host.waitFor(MoreMessageNoticeActivity.class, 5000);

		// bob is muted: his message arrives without a sound or buzz
		org.robolectric.shadows.ShadowVibrator vibrator = shadowOf((android.os.Vibrator) RuntimeEnvironment
				.getApplication().getSystemService(android.content.Context.VIBRATOR_SERVICE));
		stub.me().sendChat(1002, 1001, "hello from bob");
		host.waitUntil("bob's message", 10000, () -> "hello from bob".equals(lastChatFrom(1002)));
		// A short pump after the chat lands gives any notification time to fire before the buzz is
		// ruled out.
		host.pump(500);
		assertFalse(vibrator.isVibrating());

		host.tap("disturbMsgNotice");
		host.waitFor(ForbiddenListActivity.class, 5000);
		host.waitUntil("bob listed", 5000, () -> "Bob Li".equals(host.text("forbidItemNameTv")));
		host.tap("delete");
		// An empty muted list at the stub shows that the delete reached the server; the next
		// message must then buzz.
		host.waitUntil("bob unmuted on the server", 5000, () -> stub.me().muted(1001, 0).length == 0);
		stub.me().sendChat(1002, 1001, "hello again");
		host.waitUntil("a buzz for bob's message", 10000, vibrator::isVibrating);
	}

	/** The text of the last message in the single chat with that person, or null. */
	private static String lastChatFrom(long personId) {
		// Looks the chat up in the app's cache by creator id with type 1, the single-chat case;
		// its subject field holds the last message text.
		com.ixvitro.bossmailQNew.data.entity.BaseChat c = com.ixvitro.bossmailQNew.data.cache.BaseChatCache
				.getBaseChatByCreateId(personId, (short) 1);
		return c == null ? null : c.subject;
	}

	@Test
	@Config(instrumentedPackages = "me.app3")
	public void securityPageSyncsRecordsAndLoginManagementLogsThePcOut() {
		openMe();
		// The PC session is opened at the stub before the security page, so login management has a
		// session to list.
		stub.me().pcLogsIn(1001);
		host.tap("secure_and_private_layout");
		host.waitFor(MoreSecureAndPrivateActivity.class, 5000);
		// Slot 5 starts at 1, and one tap on the sync row must turn it to 0 at the stub.
		assertEquals(1, stub.me().settings(1001)[5]);
		host.tap("synChatRecordLayout");
		host.waitUntil("records no longer synced, on the server", 5000, () -> stub.me().settings(1001)[5] == 0);

		host.tap("moreloginmanageLayout");
		host.waitFor(LoginManageActivity.class, 5000);
		host.waitUntil("the PC session listed", 5000, () -> host.find("login_manage_pc") != null);
		host.tap("login_manage_pc_logout");
		host.waitUntil("the PC logged out", 5000, () -> !stub.me().pcOnline(1001));
		host.waitUntil("the PC session gone from the list", 5000, () -> host.find("login_manage_pc") == null);
		host.back();

		host.waitFor(MoreSecureAndPrivateActivity.class, 5000);
		host.tap("privacy_guid");
		PrivacyLicenseActivity privacy = host.waitFor(PrivacyLicenseActivity.class, 5000);
		host.pump(200);
		// The web view is found by resource name at run time, and its last loaded address must
		// start with the app host's fixed prefix.
		assertTrue(shadowOf((android.webkit.WebView) privacy.findViewById(
				privacy.getResources().getIdentifier("affiche_show_content_html_webview", "id", privacy.getPackageName())))
				.getLastLoadedUrl().startsWith("https://app-host.example/"));
	}

	@Test
	@Config(instrumentedPackages = "me.app4")
	public void pcShowsALoginCodeThePhoneScansAndConfirmsThenThePcOnlineScreenLogsItOut() throws Exception {
		openMe();
		host.tap("function_layout");
		host.tap("moreScanLayout");
		host.waitFor(ZxingCaptureActivity.class, 5000);
		// The preview surface is made ready and the loop pumped before cameraSees hands the stub's
		// code to the scanner, the same order used for every camera scan here.
		host.surfaceReady("preview_view");
		String code = stub.me().pcLoginCode();
		host.pump(300);
		AppHost.cameraSees(code);
		host.waitFor(PCLoginActivity.class, 10000);
		host.tap("pcloginLoginPCBtn");
		host.waitUntil("the PC online", 10000, () -> stub.me().pcOnline(1001));
		// Confirming on the phone lands on the functions screen, and one back returns to the main
		// screen.
		host.waitFor(com.ixvitro.bossmailQNew.activity.MoreFunctionActivity.class, 10000);
		host.back();
		host.waitFor(MainActivity.class, 5000);

		host.tap("mainTabConver");
		// While the PC is online, the conversation tab shows a bar that opens the PC client
		// screen.
		host.waitUntil("the PC-online bar", 5000, () -> host.find("conversation_list_notifice") != null);
		host.tap("conversation_list_notifice");
		host.waitFor(UsingPCClientActivity.class, 5000);
		assertEquals(RuntimeEnvironment.getApplication().getString(com.ixvitro.bossmailQNew.R.string.pcclient_you_has_loginpc),
				host.text("pcClientCenterTv1"));
		host.tap("pcClientExitLoginPCBtn");
		// The exit asks for confirmation, and the PC goes off at the stub only after the dialog's
		// confirm.
		host.tap("customDialogConfirmBtn");
		host.waitUntil("the PC logged out", 5000, () -> !stub.me().pcOnline(1001));
	}

	/** Draws a gesture through the points (0..8, row by row) of the lock view with this id. */
	private void drawGesture(String id, int... points) {
		// Centres a square of the shorter side in the view, splits it into 3 by 3 cells and aims
		// at each cell's centre; for a 300 by 400 view the cell is 100, and point 5 (column 2, row
		// 1) lands at x 0+200+50 = 250, y 50+100+50 = 200.
		android.view.View v = host.find(id);
		float size = Math.min(v.getWidth(), v.getHeight());
		float cell = size / 3f;
		float[][] xy = new float[points.length][];
		for (int i = 0; i < points.length; i++) {
			xy[i] = new float[] { (v.getWidth() - size) / 2f + cell * (points[i] % 3) + cell / 2f,
					(v.getHeight() - size) / 2f + cell * (points[i] / 3) + cell / 2f };
		}
		host.draw(id, xy);
	}

	@Test
	@Config(instrumentedPackages = "me.app5")
	public void aSetGestureLocksTheAppWhenItComesBackAndTheRightGestureOpensIt() {
		openMe();
		host.tap("secure_and_private_layout");
		host.tap("moreGestureCodeLayout");
		host.waitFor(GestureCodeActivity.class, 5000);
		host.tap("gestureCodeCreateBtn");
		host.waitFor(GestureCodeDrawActivity.class, 5000);
		// The same five-point gesture is drawn twice, once to draw it and once to confirm it,
		// after which the set screen opens.
		drawGesture("gestureCodeDrawLockView", 0, 1, 2, 5, 8);
		drawGesture("gestureCodeDrawLockView", 0, 1, 2, 5, 8);
		host.waitFor(GestureCodeSetActivity.class, 5000);

		// Going home, a short pump and then reopen bring the lock screen up over the app.
		host.home();
		host.pump(200);
		host.reopen();
		host.waitFor(ScreenLockActivity.class, 5000);
		// A wrong four-point gesture must leave the lock screen on top; only the set gesture leads
		// back.
		drawGesture("screenLockView", 0, 3, 6, 7);
		host.pump(200);
		assertTrue(host.top() instanceof ScreenLockActivity);
		drawGesture("screenLockView", 0, 1, 2, 5, 8);
		host.waitFor(GestureCodeSetActivity.class, 5000);
	}

	@Test
	@Config(instrumentedPackages = "me.app6")
	// real pixels for the picture: needs the JVM option --add-opens=java.base/java.io=ALL-UNNAMED
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void aQrCardShownByOneAccountAndScannedFromAPictureByAnotherOpensTheProfile() throws Exception {
		openMe();
		host.tap("my_profile_layout");
		host.tap("my_card_qrcode");
		host.waitFor(QRCodeCardActivity.class, 5000);
		// a picture of alice's card, as bob's phone got it
		android.view.View card = host.find("qr_code_card_iv");
		// Bitmap.createBitmap rejects a width or height of 0, so a view that has not been laid out
		// still gets a 1 by 1 bitmap.
		android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(Math.max(card.getWidth(), 1),
				Math.max(card.getHeight(), 1), android.graphics.Bitmap.Config.ARGB_8888);
		// The bitmap is erased to white first, so pixels the view does not paint are not left
		// transparent in the PNG.
		shot.eraseColor(android.graphics.Color.WHITE);
		card.draw(new android.graphics.Canvas(shot));
		java.io.File picture = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Pictures/alice-card.png");
		picture.getParentFile().mkdirs();
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
			shot.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		// Two backs leave the QR card and then the card screen, landing on the main screen where
		// the logout button is tapped next.
		host.back();
		host.back();

		// alice logs out, bob logs in on the phone and scans the picture from the gallery
		MainActivity alicesMain = host.waitFor(MainActivity.class, 5000);
		host.tap("logout_button");
		host.tap("customDialogConfirmBtn");
		host.waitFor(com.ixvitro.bossmailQNew.activity.LoginActivity.class, 10000);
		host.type("userAccountEt", "bob@stub.example");
		host.type("userPwdEt", "bob123");
		host.tap("loginBtn");
		host.waitUntil("bob's main screen", 20000, () -> host.top() instanceof MainActivity && host.top() != alicesMain);
		host.tap("mainTabMore");
		host.tap("function_layout");
		host.tap("moreScanLayout");
		host.waitFor(ZxingCaptureActivity.class, 5000);
		host.tap("chooseImage");
		// The gallery pick is answered with the Uri that host.media.add returns for the saved PNG.
		host.answerExternal(android.app.Activity.RESULT_OK, new android.content.Intent().setData(host.media.add(picture)));
		host.waitFor(com.ixvitro.bossmailQNew.activity.PersonInfoActivity.class, 15000);
		assertEquals("Alice Chen", host.text("per_info_name"));

		// a code with other text opens the result screen
		host.back();
		host.waitFor(ZxingCaptureActivity.class, 5000);
		host.surfaceReady("preview_view");
		host.pump(300);
		AppHost.cameraSees("Meeting at 10 in room 5");
		host.waitFor(com.ixvitro.bossmailQNew.activity.QRCodeResultActivity.class, 10000);
		assertEquals("Meeting at 10 in room 5", host.text("qrcode_result_tv"));
	}

	@Test
	@Config(instrumentedPackages = "me.app7")
	public void aScannedSmsCodeSentTwiceGoesToItsNumberBothTimes() throws Exception {
		openMe();
		host.tap("function_layout");
		host.tap("moreScanLayout");
		host.waitFor(ZxingCaptureActivity.class, 5000);
		// The scanned text splits into the number and the body: smsto:10086:hello gives the data
		// Uri smsto:10086 and the sms_body extra hello.
		host.scan("smsto:10086:hello");
		host.waitFor(com.ixvitro.bossmailQNew.activity.QRCodeResultActivity.class, 10000);
		host.tap("qrcode_result_bottom_btn");
		assertEquals("smsto:10086", host.external().getData().toString());
		assertEquals("hello", host.external().getStringExtra("sms_body"));
		// back from the SMS app, the user sends it again
		host.answerExternal(android.app.Activity.RESULT_CANCELED, null);
		host.tap("qrcode_result_bottom_btn");
		assertEquals("smsto:10086", host.external().getData().toString());
		assertEquals("hello", host.external().getStringExtra("sms_body"));
	}

	@Test
	@Config(instrumentedPackages = "me.app8")
	public void aScannedVcardKeepsItsCompanyAndAddressWhole() throws Exception {
		openMe();
		host.tap("function_layout");
		host.tap("moreScanLayout");
		host.waitFor(ZxingCaptureActivity.class, 5000);
		// The N, ORG and ADR fields each map to one label, and the company and address must arrive
		// whole.
		host.scan("BEGIN:VCARD\r\nVERSION:3.0\r\nN:Wang\r\nORG:Acme Trading Co\r\nADR:Harbour Road 1\r\nEND:VCARD");
		host.waitFor(com.ixvitro.bossmailQNew.activity.QRCodeResultActivity.class, 10000);
		assertEquals("Wang", host.text("card_name"));
		assertEquals("Acme Trading Co", host.text("card_company_name"));
		assertEquals("Harbour Road 1", host.text("card_company_address"));
	}
}
