// Stands in for the app's servers, which cannot be had: starts the route server, QServer, AppServer,
// MServer and update server on 127.0.0.1 (free ports), all built from the data file
// stubs/server/data/org.properties. Entry point for tests (start / getRoutePort / stop) and for a
// manual run (main prints the ports). The app is pointed at the route server through its own
// setting: SharedPreferences "setting", "serverAddress" = 127.0.0.1 and "serverPort" (an int) = the
// route port.
package com.ixvitro.stub;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URISyntaxException;

public final class StubServers {

	public static final String HOST = "127.0.0.1";

	/** Route slots the client reads (ServersInfo). */
	public static final int SLOT_QSERVER = 0;
	public static final int SLOT_OFFLINE_FILE = 2;
	public static final int SLOT_CITY = 3;
	public static final int SLOT_UPDATE = 8;
	public static final int SLOT_ATTACH = 9;
	public static final int SLOT_MSERVER = 10;
	public static final int SLOT_APPSERVER = 11;

	private static final String DATA_PATH = "stubs/server/data/org.properties";

	private final File dataFile;
	private final RouteServer route;
	private final QServer qServer;
	private final AppServer appServer;
	private final MServer mServer;
	private final UpdateServer update;
	private final AttachServer attach;
	private final OfflineFileServer offlineFiles;
	private final AvatarServer avatars;
	private final MediaPeer media;
	private final Notices notices;
	private final ChatPeer chatPeer;
	private final DemenServer demen;
	private final SmtpServer smtp = new SmtpServer();
	private final SipRegistrar sip;
	private WebApiServer web;
	private WebBind webBind;

	private StubServers(File dataFile, int smtpPort) throws IOException {
		this.dataFile = dataFile;
		OrgData org = OrgData.load(dataFile);
		InetAddress host = InetAddress.getByName(HOST);
		qServer = new QServer(org);
		appServer = new AppServer(org);
		mServer = new MServer(org);
		update = new UpdateServer(org);
		attach = new AttachServer(org);
		notices = new Notices(org, dataFile, qServer, appServer, mServer, attach);
		route = new RouteServer(host);
		route.org = org;
		qServer.start(host, 0);
		appServer.start(host, 0);
		mServer.start(host, 0);
		update.start(host, 0);
		attach.start(host, 0);
		route.setSlot(SLOT_QSERVER, qServer.port());
		route.setSlot(SLOT_UPDATE, update.port());
		route.setSlot(SLOT_MSERVER, mServer.port());
		route.setSlot(SLOT_APPSERVER, appServer.port());
		route.setSlot(SLOT_ATTACH, attach.port());
		offlineFiles = new OfflineFileServer(org);
		offlineFiles.start(host, 0);
		route.setSlot(SLOT_OFFLINE_FILE, offlineFiles.port());
		avatars = AvatarServer.start(org, host);
		if (avatars != null) {
			avatars.me = qServer.me;
		}
		media = new MediaPeer(qServer, attach, offlineFiles);
		route.start(0);
		demen = new DemenServer(org, qServer.me);
		qServer.me.demen = demen;
		demen.start(host);
		smtp.start(host, smtpPort);
		chatPeer = new ChatPeer(qServer, org, attach);
		sip = new SipRegistrar(host);
		qServer.calls.freeswitchPort = sip.port();
	}

	/** The server's administrator forces an account offline; the client is told the reason (cmd 5). */
	public void forceLogout(String account, int reason) {
		qServer.forceLogout(qServer.org.byAccount(account).id, reason);
	}

	/** Whether the account has a session on the QServer. */
	public boolean isLoggedIn(String account) {
		synchronized (qServer) {
			return !qServer.sessionsOf(qServer.org.byAccount(account).id).isEmpty();
		}
	}

	/** The servers lose every session, as after a restart: a client's next message gets 110. */
	public void forgetSessions() {
		qServer.forgetSessions();
		appServer.forgetSessions();
		mServer.forgetSessions();
	}

	/** Starts every stub server on free ports with the default data file. */
	public static StubServers start() throws IOException {
		return start(defaultDataFile());
	}

	public static StubServers start(File dataFile) throws IOException {
		return new StubServers(dataFile, 0);
	}

	/** The route server's UDP port: the value for the app's "serverPort" setting. */
	public int getRoutePort() {
		return route.port();
	}

	public String getHost() {
		return HOST;
	}

	/** The port a route slot hands out (0 where no stub server runs for that slot yet). */
	public int getPort(int slot) {
		return route.slot(slot);
	}

	/** Plays another account in the chat-media jobs (pictures and files). */
	public MediaPeer media() {
		return media;
	}

	/** Announcements, broadcasts, system and OA messages and mail notices; plays other accounts. */
	public Notices notices() {
		return notices;
	}

	/** Multi-person chats and work groups: acts as other users and tells what the server holds. */
	public GroupCommands groups() {
		return qServer.groups;
	}

	/** The data link to an account's own PC, the BQ team's articles and location messages. */
	public ChatExtras extras() {
		return qServer.extras;
	}

	/** Acts as a stub account in chats and reads what the app's account sent. */
	public ChatPeer chat() {
		return chatPeer;
	}

	/** The SMTP stand-in: its port (the value for mail.smtp.port) and the mails it kept. */
	public int getSmtpPort() {
		return smtp.port();
	}

	public SmtpServer smtp() {
		return smtp;
	}

	/** The update server offers this version from now on, with this package for download. */
	public void offerUpdate(String version, byte[] apk, String remark) {
		update.offer(version, apk, remark);
	}

	/** The QServer refuses logins of clients older than this protocol version (the app sends 18). */
	public void requireVersion(long version) {
		qServer.minVersion = version;
	}

	/** What the server keeps of the "Me" screens (profile, avatars, ...). */
	public MeCommands me() {
		return qServer.me;
	}

	/** Friends, custom groups and work groups kept by the QServer, and other accounts' actions on them. */
	public ContactCommands contacts() {
		return qServer.contacts;
	}

	/** VoIP signalling, and the other account of a call played through it. */
	public CallCommands calls() {
		return qServer.calls;
	}

	public File getDataFile() {
		return dataFile;
	}

	public void stop() {
		route.stop();
		qServer.stop();
		appServer.stop();
		mServer.stop();
		update.stop();
		demen.stop();
		smtp.stop();
		sip.stop();
		qServer.calls.stop();
		qServer.me.stop();
		attach.stop();
		offlineFiles.stop();
		if (avatars != null) {
			avatars.stop();
		}
		if (web != null) {
			web.stop();
		}
	}

	/**
	 * Starts, on first call, the web API server on port 80 that the code's port-less HTTP hosts reach
	 * (only one process at a time can hold that port: tests that need it call this).
	 */
	public synchronized void web() throws IOException {
		if (web != null) {
			return;
		}
		web = new WebApiServer(InetAddress.getByName(HOST));
		WebMail.register(web, qServer.org, notices);
		webBind = WebBind.register(web, qServer.org);
		web.start();
	}

	/** The web API's account part (bound mobile and email, SMS codes sent); after web(). */
	public WebBind bind() {
		return webBind;
	}

	/** The feed store of the AppServer (posts, comments, praises, feed messages, backgrounds). */
	public FeedStore feeds() {
		return FeedStore.of(appServer.org);
	}

	/** The attachment server's files. */
	public AttachServer attachments() {
		return attach;
	}

	/**
	 * The data file: system property stub.data, else stubs/server/data/org.properties under the working
	 * directory or under a parent of the directory these classes were loaded from.
	 */
	public static File defaultDataFile() {
		String prop = System.getProperty("stub.data");
		if (prop != null) {
			return new File(prop);
		}
		File f = new File(DATA_PATH);
		if (f.isFile()) {
			return f;
		}
		try {
			File dir = new File(StubServers.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			for (; dir != null; dir = dir.getParentFile()) {
				File candidate = new File(dir, DATA_PATH);
				if (candidate.isFile()) {
					return candidate;
				}
			}
		} catch (URISyntaxException e) {
			// fall through to the relative path
		} catch (SecurityException e) {
			// fall through to the relative path
		}
		return f;
	}

	/**
	 * Usage: StubServers [dataFile]. Runs until the process is stopped. The SMTP stand-in takes port 25,
	 * the one the app's feedback mail goes to, and a PC client waits for its login: its QR text is
	 * printed (again after each login with it).
	 */
	public static void main(String[] args) throws Exception {
		UdpServer.verbose = !"false".equals(System.getProperty("stub.log"));
		final StubServers stubs = new StubServers(args.length > 0 ? new File(args[0]) : defaultDataFile(), 25);
		stubs.web();
		System.out.println("stub servers on " + HOST + " (data " + stubs.dataFile.getPath() + ")");
		System.out.println("route     UDP " + stubs.getRoutePort() + "  (setting serverAddress=" + HOST + ", serverPort="
				+ stubs.getRoutePort() + ")");
		System.out.println("QServer   UDP " + stubs.getPort(SLOT_QSERVER) + "  (slot 0)");
		System.out.println("MServer   UDP " + stubs.getPort(SLOT_MSERVER) + "  (slot 10)");
		System.out.println("AppServer UDP " + stubs.getPort(SLOT_APPSERVER) + "  (slot 11)");
		System.out.println("update    HTTP " + stubs.getPort(SLOT_UPDATE) + "  (slot 8)");
		System.out.println("attach    TCP " + stubs.getPort(SLOT_ATTACH) + "  (slot 9)");
		System.out.println("web API   HTTP 80, SMTP " + stubs.getSmtpPort());
		stubs.demen.pcWaiting = true;
		stubs.demen.showCode();
		System.out.flush();
		if (System.getProperty("stub.portFile") != null) {
			java.nio.file.Files.write(new File(System.getProperty("stub.portFile")).toPath(),
					String.valueOf(stubs.getRoutePort()).getBytes("US-ASCII"));
		}
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				stubs.stop();
			}
		});
		Thread.currentThread().join();
	}
}
