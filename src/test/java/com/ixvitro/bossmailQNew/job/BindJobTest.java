/*
 * Exercises the binding screens reached from MyAccountActivity against stubs loaded from
 * auto-register.properties. openMyAccount starts them, logs alice in and walks from the More tab
 * to her account screen; askForTheMobileCode then enters the number until the code screen opens.
 * The main test tries a too-short code, a wrong code and the right one, then unbinds the mobile,
 * unbinds the email and binds another, reading each result both on screen and from the stub's bind
 * records. The other tests check one code-to-text mapping and that no loading dialog stays after
 * the countdown.
 */
package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.BindTelOrEmailActivity;
import com.ixvitro.bossmailQNew.activity.MyAccountActivity;
import com.ixvitro.bossmailQNew.activity.MyMsgCardActivity;
import com.ixvitro.bossmailQNew.activity.bind.EmailBindModel;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * An account of an auto-register organisation binds a mobile with the SMS code the server
 * sends (a wrong code is refused), unbinds it, and unbinds its email and binds another.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class BindJobTest {
	private StubServers stub;

	@After
	public void tearDown() {
		// The code-mapping test never starts the stub, so stub can still be null here.
		if (stub != null) {
			stub.stop();
		}
	}

	/**
	 * Expected texts come from the app's own resources, so the assertions follow its wording.
	 */
	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The stubs start, alice logs in and opens her account screen. */
	private AppHost openMyAccount() throws Exception {
		// auto-register.properties is looked up in the same folder as the default data file.
		stub = StubServers.start(new java.io.File(StubServers.defaultDataFile().getParentFile(), "auto-register.properties"));
		stub.web();
		AppHost host = new AppHost();
		host.pointAt(stub.getHost(), stub.getRoutePort());
		host.logIn("alice", "alice123");
		host.tap("mainTabMore");
		host.tap("my_profile_layout");
		host.waitFor(MyMsgCardActivity.class, 5000);
		host.tap("my_card_accountlayout");
		host.waitFor(MyAccountActivity.class, 5000);
		return host;
	}

	/** The mobile 13912345678 is entered and the server texts a code: the code screen opens. */
	private static void askForTheMobileCode(AppHost host) {
		host.tap("telephoneLayout");
		BindTelOrEmailActivity enterNumber = host.waitFor(BindTelOrEmailActivity.class, 5000);
		host.type("bindInfoEt", "13912345678");
		host.tap("bindOrUnbindBtn");
		// enterNumber is kept so the wait ends only on a new BindTelOrEmailActivity, not on the
		// number screen that was on top.
		host.waitUntil("the code screen", 10000, () -> host.top() instanceof BindTelOrEmailActivity && host.top() != enterNumber);
	}

	@Test
	public void aMobileIsBoundWithTheSmsCodeAndUnboundAndTheEmailIsChanged() throws Exception {
		AppHost host = openMyAccount();
		assertEquals("alice@mail.example", host.text("emailAccountTv"));

		// the mobile: the server texts a code to the phone
		askForTheMobileCode(host);
		// The stub reports the code it texted to this number; null would mean no SMS was sent.
		String code = stub.bind().smsTo("13912345678");
		assertNotNull(code);
		// Five digits draw the app's own short-code message.
		host.type("bindInfoEt", "12345");
		host.tap("bindOrUnbindBtn");
		host.waitUntil("the app's text for a short code", 5000, () -> string(R.string.auth_code_error).equals(ShadowToast.getTextOfLatestToast()));
		host.pump(1000);
		// The wrong code is six digits and sure to differ from the real one: 111111, or 222222
		// when the server sent 111111.
		host.type("bindInfoEt", code.equals("111111") ? "222222" : "111111");
		host.tap("bindOrUnbindBtn");
		host.waitUntil("the wrong code refused", 10000, () -> "wrong code".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the stub still has no mobile bound for 1001.
		assertEquals("", stub.bind().boundMobile(1001));
		host.pump(1000);
		host.type("bindInfoEt", code);
		host.tap("bindOrUnbindBtn");
		host.waitFor(MyAccountActivity.class, 10000);
		assertEquals(string(R.string.bind_tel_success), ShadowToast.getTextOfLatestToast());
		assertEquals("13912345678", host.text("telephoneTv"));
		assertEquals("13912345678", stub.bind().boundMobile(1001));

		host.pump(1000);
		host.tap("telephoneLayout");
		host.waitFor(BindTelOrEmailActivity.class, 5000);
		// On the screen of a bound number the same button unbinds, once the confirm dialog is
		// accepted.
		host.tap("bindOrUnbindBtn");
		host.tap("customDialogConfirmBtn");
		host.waitUntil("the mobile unbound", 10000, () -> host.top() instanceof MyAccountActivity
				&& string(R.string.telephone_not_setting).equals(host.text("telephoneTv")));
		assertEquals("", stub.bind().boundMobile(1001));

		// the email: the old one unbound, a new one gets a confirmation mail
		host.pump(1000);
		host.tap("emailAccountLayout");
		host.waitFor(BindTelOrEmailActivity.class, 5000);
		host.tap("bindOrUnbindBtn");
		host.tap("customDialogConfirmBtn");
		host.waitUntil("the email unbound", 10000, () -> host.top() instanceof MyAccountActivity
				&& string(R.string.email_not_setting).equals(host.text("emailAccountTv")));
		assertEquals("", stub.bind().boundEmail(1001));
		host.pump(1000);
		host.tap("emailAccountLayout");
		host.waitFor(BindTelOrEmailActivity.class, 5000);
		host.type("bindInfoEt", "alice.chen@mail.example");
		host.tap("bindOrUnbindBtn");
		host.waitFor(MyAccountActivity.class, 10000);
		assertEquals(string(R.string.bind_email_send_succ), ShadowToast.getTextOfLatestToast());
		// A new email is not bound at once: the stub only holds it as waiting for confirmation.
		assertEquals("alice.chen@mail.example", stub.bind().emailToConfirm(1001));
	}

	@Test
	@Config(instrumentedPackages = "bind.app3") // a sandbox of its own: EmailBindModel's URLs are set when it loads
	public void anEmailBindRefusedWithAnotherCodeIsNoSuccess() {
		assertEquals(string(R.string.bind_error), EmailBindModel.code2Str(1, 3)); // the server's "not authorised"
	}

	@Test
	@Config(instrumentedPackages = "bind.app2")
	public void aShortCodeAfterTheCountdownLeavesNoLoadingDialog() throws Exception {
		AppHost host = openMyAccount();
		askForTheMobileCode(host);
		host.advance(61000); // the resend countdown runs out
		host.type("bindInfoEt", "12345");
		host.tap("bindOrUnbindBtn");
		host.waitUntil("the app's text for a short code", 5000, () -> string(R.string.auth_code_error).equals(ShadowToast.getTextOfLatestToast()));
		host.pump(1000);
		// menuRefreshMesTv is looked up as the loading dialog's text; null means no such dialog is
		// left after the refused short code.
		assertNull(host.find("menuRefreshMesTv"));
	}
}
