package com.ixvitro.bossmailQNew.job;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.ixvitro.bossmailQNew.AppHost;
import com.ixvitro.bossmailQNew.ShadowLocalActivityManager;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.PhotoActivity;
import com.ixvitro.bossmailQNew.activity.PhotoAlbumActivity;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.stub.MediaPeer;
import com.ixvitro.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

/** Chat media jobs, in the single chat alice-bob: the stub, the device storage and media store, helpers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp", shadows = {ShadowLocalActivityManager.class, com.ixvitro.bossmailQNew.ShadowPlatformTabHost.class,
		com.ixvitro.bossmailQNew.ShadowPlatformTabHost.Spec.class})
public abstract class ChatMediaJobBase {
	protected static final String ALICE = "alice@stub.example";
	protected static final String BOB = "bob@stub.example";
	protected static final String CAROL = "carol@stub.example";

	protected StubServers stub;
	protected AppHost host;

	@Before
	public void setUp() throws Exception {
		stub = StubServers.start();
		host = new AppHost();
		host.pointAt(stub.getHost(), stub.getRoutePort());
		// the device has its storage
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		org.robolectric.shadows.ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	protected MediaPeer.Received waitReceived(String account, int n) {
		host.waitUntil(n + " message(s) for " + account, 15000, () -> stub.media().received(account).size() >= n);
		List<MediaPeer.Received> l = stub.media().received(account);
		return l.get(n - 1);
	}

	protected static String md5(byte[] b) throws Exception {
		return Arrays.toString(MessageDigest.getInstance("MD5").digest(b));
	}

	/** Puts a picture into a folder of the external storage and into the media store, as the camera app would. */
	protected static File albumPicture(String folder, String name, int colour) throws Exception {
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		albumFile(folder, name, jpeg.toByteArray());
		return new File(Environment.getExternalStorageDirectory(), "DCIM/" + folder + "/" + name);
	}

	/** Puts a picture file into a folder of the external storage and into the media store; returns its entry there. */
	protected static Uri albumFile(String folder, String name, byte[] data) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/" + folder);
		dir.mkdirs();
		File f = new File(dir, name);
		Files.write(f.toPath(), data);
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, f.getPath());
		v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		v.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(Math.abs(dir.getPath().hashCode())));
		v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder);
		v.put(MediaStore.Images.Media.SIZE, f.length());
		v.put(MediaStore.Images.Media.DATE_MODIFIED, f.lastModified() / 1000);
		return org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
	}

	/** Taps the item at position of the list or grid idName (the item click). */
	protected void tapItem(String idName, int position) {
		android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) host.find(idName);
		assertNotNull("no list " + idName, list);
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getItemIdAtPosition(position));
		host.pump(100);
	}

	/** Long-presses the view idName inside the list row that shows this text. */
	protected void longPressInRow(String text, String idName) {
		android.view.View v = findText(host.top().getWindow().getDecorView(), text);
		assertNotNull("no text \"" + text + "\" shown", v);
		while (!(v.getParent() instanceof android.widget.AdapterView)) {
			v = (android.view.View) v.getParent();
		}
		android.view.View target = v.findViewById(host.top().getResources().getIdentifier(idName, "id", host.top().getPackageName()));
		assertNotNull("no view " + idName + " in the row of \"" + text + "\"", target);
		target.performLongClick();
		host.pump(100);
	}

	/** The view under v that shows this text, or null. */
	protected static android.view.View findText(android.view.View v, String text) {
		if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.view.View found = findText(((android.view.ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Logs in as alice and opens the single chat with Bob from the organisation tree. */
	protected void openChatWithBob() {
		host.logIn(ALICE, "alice123");
		host.waitUntil("contacts", 20000, () -> PersonCache.getPersonByAccount(BOB) != null);
		host.tap("mainTabContacts");
		host.back(); // the contacts tab's first-time hint
		host.tapInRow("Head Office", "organItemContentLayout");
		host.tapInRow("Engineering", "organItemContentLayout");
		host.tapInRow("Bob Li", "organItemContentLayout");
		host.tap("ctSendMsgLayout");
		host.waitFor(ChatActivity.class, 5000);
	}
}
