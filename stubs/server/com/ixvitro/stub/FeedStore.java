// Stands in for the feed ("work circle") part of the app's AppServer and the feed backgrounds of its
// QServer: posts, comments, praises and reposts with their visibility, the "my feed messages" each
// account gets about them (mentions, comments, replies, praises, reposts), and each account's header
// background. Every change is stored and told to the sessions of the accounts it concerns with the
// sync notice 30034, after which their clients sync the lists (30012 -> 30013, 30020 -> 30021) and
// select what they lack (30014 -> 30015, 30024 -> 30025). Kept in memory. The public methods act as
// one account through the same paths the client's commands take, for playing the other account.
package com.ixvitro.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class FeedStore {

	/** A post: feed ids, times (unix seconds) and the body fields as the client sends them. */
	public static final class Feed {
		public long id;
		public long personId;
		public long time;
		/** Last change of the post or of its comments and praises; what the list sync reports. */
		long changed;
		/** 0 normal, 1 deleted. */
		public int state;
		long sourceType;
		public String content = "";
		public long sourcePersonId;
		public long sourceFeedId;
		/** Latitude, longitude and address in the client's order, or null for no location. */
		String[] location;
		public final List<long[]> ats = new ArrayList<long[]>();
		/** 0 everyone, 1 only the departments listed. */
		int recvType;
		final List<Long> depts = new ArrayList<Long>();
		/** fileId, size, width, height per picture. */
		public final List<long[]> attaches = new ArrayList<long[]>();
		public final List<Comment> comments = new ArrayList<Comment>();
	}

	/** A comment (type 0) or a praise (type 1) of a post. */
	public static final class Comment {
		public long id;
		public long feedId;
		public int type;
		public long time;
		public long personId;
		/** 0 normal, 1 cancelled. */
		public int state;
		public long replyId;
		public long replyCommentId;
		public String content = "";
		public final List<long[]> ats = new ArrayList<long[]>();
	}

	/** One entry of an account's "my feed messages". */
	public static final class Message {
		public long id;
		public long owner;
		public long feedId;
		public long commentId;
		public long fromId;
		/** 0 @ in a post, 1 comment, 2 @ in a comment, 3 praise, 4 repost, 5 reply. */
		public int type;
		public long time;
		/** 0 normal, 1 its post or comment deleted, 2 deleted by its owner. */
		public int state;
	}

	static final int CMD_SYNC_NOTIFY = 30034;
	static final int TYPE_COMMENT = 0;
	static final int TYPE_PRAISE = 1;
	/** Result states of the trans replies (SMessageTransAck3): 0 done, 1 failed, 2 not found, 4 source post gone. */
	static final int OK = 0;
	static final int FAILED = 1;
	static final int NOT_FOUND = 2;
	static final int SOURCE_GONE = 4;

	private static final Map<OrgData, FeedStore> STORES = new WeakHashMap<OrgData, FeedStore>();

	private final OrgData org;
	private final Map<Long, Feed> feeds = new LinkedHashMap<Long, Feed>();
	private final Map<Long, Comment> comments = new LinkedHashMap<Long, Comment>();
	private final List<Message> messages = new ArrayList<Message>();
	/** Background per person: fileId, size, time. */
	private final Map<Long, long[]> backgrounds = new LinkedHashMap<Long, long[]>();
	private long nextFeedId = 5000;
	private long nextCommentId = 70000;
	private long nextMessageId = 900;
	private UdpServer appServer;
	private UdpServer qServer;

	private FeedStore(OrgData org) {
		this.org = org;
	}

	/** The store of one directory, shared by the AppServer and the QServer built on it. */
	static synchronized FeedStore of(OrgData org) {
		FeedStore s = STORES.get(org);
		if (s == null) {
			s = new FeedStore(org);
			STORES.put(org, s);
		}
		return s;
	}

	// ---------------------------------------------------------------- registration

	/** The AppServer's feed commands. */
	void registerApp(UdpServer app) {
		appServer = app;
		app.on(30012, false, (s, r) -> listSync(s, r.body().u32()));
		app.on(30014, true, this::select);
		app.on(30008, true, this::publish);
		app.on(30010, false, (s, r) -> transResult(s, 30011, r, deleteFeed(s.person.id, transSid(r))));
		app.on(30016, true, this::comment);
		app.on(30018, false, this::praise);
		app.on(30032, false, (s, r) -> transResult(s, 30033, r, cancel(s.person.id, transSid(r))));
		app.on(30020, false, (s, r) -> messageSync(s, r.body().u32()));
		app.on(30022, false, this::personSync);
		app.on(30024, true, this::messageSelect);
		app.on(30026, false, (s, r) -> transResult(s, 30027, r, new long[] { transSid(r), OK, now() }));
		app.on(30028, true, this::deleteMessages);
	}

	/** The QServer's feed background commands (227 set -> 228, 229 get -> 230). */
	void registerQ(UdpServer q) {
		qServer = q;
		q.on(227, false, this::setBackground);
		q.on(229, false, this::getBackground);
	}

	// ---------------------------------------------------------------- client commands

	/** 30013: (feedId, personId, time, state) for the posts the account may see changed since. */
	private synchronized void listSync(Session s, long since) {
		Wire.Out o = new Wire.Out();
		int n = 0;
		Wire.Out items = new Wire.Out();
		for (Feed f : feeds.values()) {
			if (f.changed >= since && visible(f, s.person.id)) {
				items.u32(f.id).u32(f.personId).u32(f.changed).u32(f.state);
				n++;
			}
		}
		appServer.pushPacket(s, 30013, o.u32(n).bytes(items.toBytes()).toBytes());
	}

	/** 30014 (transId, count, then feedId and 1, or feedId, 2 and time) -> 30015 with the posts and their comments. */
	private synchronized void select(Session s, UdpServer.Request r) {
		Wire.In in = r.body();
		long transId = in.u32();
		long count = in.u32();
		List<Long> ids = new ArrayList<Long>();
		for (long i = 0; i < count; i++) {
			ids.add(in.u32());
			if (in.u32() == 2) {
				in.u32();
			}
		}
		appServer.pushPacket(s, 30015, feedsBody(transId, ids, s.person.id));
	}

	/**
	 * The body of 30015 and 30025: lead, count, then per post its id, state and error (0 = the body
	 * follows: person, time, source type, content, source person and post, location, @ list,
	 * visibility, pictures), and its comments and praises.
	 */
	private byte[] feedsBody(long lead, List<Long> ids, long viewer) {
		Wire.Out o = new Wire.Out().u32(lead).u32(ids.size());
		for (long id : ids) {
			Feed f = feeds.get(id);
			boolean shown = f != null && f.state == 0 && visible(f, viewer);
			o.u32(id).u32(f != null && f.state != 0 ? 1 : 0).u32(shown ? 0 : (f == null ? 2 : 1));
			if (shown) {
				byte[] content = Wire.utf8(f.content);
				o.u32(f.personId).u32(f.time).u32(f.sourceType).u32(content.length).bytes(content);
				o.u32(f.sourcePersonId).u32(f.sourceFeedId);
				if (f.location != null) {
					o.u32(0);
					for (String v : f.location) {
						byte[] b = Wire.utf8(v);
						o.u32(b.length).bytes(b);
					}
				} else {
					o.u32(1);
				}
				o.u32(f.ats.size());
				for (long[] at : f.ats) {
					o.u32(at[0]).u32(at[1]);
				}
				o.u32(f.recvType);
				if (f.recvType != 0) {
					o.u32(f.depts.size());
					for (long d : f.depts) {
						o.u32(d);
					}
				}
				o.u32(f.attaches.size());
				for (long[] a : f.attaches) {
					o.u32(a[0]).u32(a[1]).u32(a[2]).u32(a[3]);
				}
			}
			List<Comment> cs = shown ? f.comments : Collections.<Comment> emptyList();
			o.u32(cs.size());
			for (Comment c : cs) {
				o.u32(c.type).u32(c.id).u32(c.time).u32(c.personId).u32(c.state);
				if (c.type == TYPE_COMMENT && c.state == 0) {
					byte[] content = Wire.utf8(c.content);
					o.u32(c.replyId).u32(c.replyCommentId).u32(content.length).bytes(content).u32(c.ats.size());
					for (long[] at : c.ats) {
						o.u32(at[0]).u32(at[1]);
					}
				}
			}
		}
		return o.toBytes();
	}

	/** 30008 (SendNewFeedMessage) -> 30009 (transId, new post id, state, time). */
	private void publish(Session s, UdpServer.Request r) {
		Wire.In in = r.body();
		long transId = in.u32();
		Feed f = new Feed();
		in.u32(); // the client's own time: the server stamps the post
		f.sourceType = in.u32();
		f.content = string(in);
		f.sourcePersonId = in.u32();
		f.sourceFeedId = in.u32();
		if (in.u32() == 0) {
			f.location = new String[] { string(in), string(in), string(in) };
		}
		long atCount = in.u32();
		for (long i = 0; i < atCount; i++) {
			f.ats.add(new long[] { in.u32(), in.u32() });
		}
		f.recvType = (int) in.u32();
		if (f.recvType == 1) {
			long n = in.u32();
			for (long i = 0; i < n; i++) {
				f.depts.add(in.u32());
			}
		}
		long attachCount = in.u32();
		for (long i = 0; i < attachCount; i++) {
			f.attaches.add(new long[] { in.u32(), in.u32(), in.u32(), in.u32() });
		}
		long[] result = publish(s.person.id, f);
		appServer.push(s, 30009, new Wire.Out().u32(transId).u32(result[0]).u32(result[1]).u32(result[2]).toBytes());
	}

	/** 30016 (SendFeedCommentMessage) -> 30017 (transId, comment id, state, time). */
	private void comment(Session s, UdpServer.Request r) {
		Wire.In in = r.body();
		long transId = in.u32();
		in.u32(); // the client's time
		Comment c = new Comment();
		c.feedId = in.u32();
		c.replyId = in.u32();
		c.replyCommentId = in.u32();
		c.content = string(in);
		long atCount = in.u32();
		for (long i = 0; i < atCount; i++) {
			c.ats.add(new long[] { in.u32(), in.u32() });
		}
		long[] result = comment(s.person.id, c);
		appServer.log(s.person.account + " comment on " + c.feedId + " reply " + c.replyId + "/" + c.replyCommentId + ": state " + result[1]);
		appServer.push(s, 30017, new Wire.Out().u32(transId).u32(result[0]).u32(result[1]).u32(result[2]).toBytes());
	}

	/** 30018 (transId, feedId) -> 30019 (transId, praise id, state, time). */
	private void praise(Session s, UdpServer.Request r) {
		transResult(s, 30019, r, praise(s.person.id, transSid(r)));
	}

	/** 30022 (personId, time) -> 30023: personId, count, then (feedId, time, state) of that person's posts. */
	private synchronized void personSync(Session s, UdpServer.Request r) {
		Wire.In in = r.body();
		long personId = in.u32();
		long since = in.u32();
		Wire.Out items = new Wire.Out();
		int n = 0;
		for (Feed f : feeds.values()) {
			if (f.personId == personId && f.changed >= since && visible(f, s.person.id)) {
				items.u32(f.id).u32(f.changed).u32(f.state);
				n++;
			}
		}
		appServer.pushPacket(s, 30023, new Wire.Out().u32(personId).u32(n).bytes(items.toBytes()).toBytes());
	}

	/** 30021: (id, feedId, commentId, fromId, type, time, state) of the account's messages changed since. */
	private synchronized void messageSync(Session s, long since) {
		Wire.Out items = new Wire.Out();
		int n = 0;
		for (Message m : messages) {
			if (m.owner == s.person.id && m.state != 2 && m.time >= since) {
				items.u32(m.id).u32(m.feedId).u32(m.commentId).u32(m.fromId).u32(m.type).u32(m.time).u32(m.state);
				n++;
			}
		}
		appServer.pushPacket(s, 30021, new Wire.Out().u32(n).bytes(items.toBytes()).toBytes());
	}

	/** 30024 (time, count, message ids) -> 30025 with the posts (and comments) those messages are about. */
	private synchronized void messageSelect(Session s, UdpServer.Request r) {
		Wire.In in = r.body();
		in.u32();
		long count = in.u32();
		Set<Long> ids = new LinkedHashSet<Long>();
		for (long i = 0; i < count; i++) {
			long id = in.u32();
			for (Message m : messages) {
				if (m.id == id && m.owner == s.person.id) {
					ids.add(m.feedId);
				}
			}
		}
		appServer.pushPacket(s, 30025, feedsBody(0, new ArrayList<Long>(ids), s.person.id));
	}

	/** 30028 (transId, 0 and a count of ids, or 1 and the largest id) -> 30029 (transId, 0, state, time). */
	private synchronized void deleteMessages(Session s, UdpServer.Request r) {
		Wire.In in = r.body();
		long transId = in.u32();
		long type = in.u32();
		List<Long> ids = new ArrayList<Long>();
		long max = -1;
		if (type == 0) {
			long n = in.u32();
			for (long i = 0; i < n; i++) {
				ids.add(in.u32());
			}
		} else {
			max = in.u32();
		}
		for (Message m : messages) {
			if (m.owner == s.person.id && (ids.contains(m.id) || m.id <= max)) {
				m.state = 2;
			}
		}
		appServer.push(s, 30029, new Wire.Out().u32(transId).u32(0).u32(OK).u32(now()).toBytes());
	}

	/** 227 (transId, fileId, size) -> 228 (transId, state, time). */
	private void setBackground(Session s, UdpServer.Request r) {
		Wire.In in = r.body();
		long transId = in.u32();
		long fileId = in.u32();
		long size = in.u32();
		long time = setBackground(s.person.id, fileId, size);
		qServer.push(s, 228, new Wire.Out().u32(transId).u32(OK).u32(time).toBytes());
	}

	/** 229 (transId, personId, time) -> 230 (transId, personId, fileId, size, time); fileId 0 = none newer. */
	private synchronized void getBackground(Session s, UdpServer.Request r) {
		Wire.In in = r.body();
		long transId = in.u32();
		long personId = in.u32();
		long since = in.u32();
		long[] bg = backgrounds.get(personId);
		Wire.Out o = new Wire.Out().u32(transId).u32(personId);
		if (bg != null && bg[2] > since) {
			o.u32(bg[0]).u32(bg[1]).u32(bg[2]);
		} else {
			o.u32(0).u32(0).u32(bg == null ? 0 : bg[2]);
		}
		qServer.push(s, 230, o.toBytes());
	}

	private void transResult(Session s, int cmd, UdpServer.Request r, long[] result) {
		appServer.push(s, cmd, new Wire.Out().u32(r.body().u32()).u32(result[0]).u32(result[1]).u32(result[2]).toBytes());
	}

	/** The id after the transId of an SMessageTransSid. */
	private static long transSid(UdpServer.Request r) {
		Wire.In in = r.body();
		in.u32();
		return in.u32();
	}

	private static String string(Wire.In in) {
		return in.fixed((int) in.u32());
	}

	// ---------------------------------------------------------------- the store's rules

	/** Stores a new post of the account; returns { id, state, time }. A repost of a deleted post is refused. */
	synchronized long[] publish(long personId, Feed f) {
		if (f.sourceFeedId != 0) {
			Feed src = feeds.get(f.sourceFeedId);
			if (src == null || src.state != 0) {
				return new long[] { 0, SOURCE_GONE, now() };
			}
		}
		f.id = nextFeedId++;
		f.personId = personId;
		f.time = now();
		f.changed = f.time;
		feeds.put(f.id, f);
		Set<Long> told = new LinkedHashSet<Long>();
		for (long[] at : f.ats) {
			if (at[1] != personId && visible(f, at[1])) {
				message(at[1], f.id, 0, personId, 0);
				told.add(at[1]);
			}
		}
		if (f.sourceFeedId != 0) {
			Feed src = feeds.get(f.sourceFeedId);
			if (src.personId != personId) {
				message(src.personId, f.id, 0, personId, 4);
			}
		}
		notifyViewers(f);
		return new long[] { f.id, OK, f.time };
	}

	/** Stores a comment of the account; returns { id, state, time }. */
	synchronized long[] comment(long personId, Comment c) {
		Feed f = feeds.get(c.feedId);
		if (f == null || f.state != 0 || !visible(f, personId)) {
			return new long[] { 0, NOT_FOUND, now() };
		}
		if (c.replyCommentId != 0) {
			Comment target = comments.get(c.replyCommentId);
			if (target == null || target.state != 0) {
				return new long[] { 0, NOT_FOUND, now() };
			}
		}
		c.id = nextCommentId++;
		c.type = TYPE_COMMENT;
		c.personId = personId;
		c.time = now();
		add(f, c);
		Set<Long> told = new LinkedHashSet<Long>();
		told.add(personId);
		if (c.replyCommentId != 0 && told.add(c.replyId)) {
			message(c.replyId, f.id, c.id, personId, 5);
		}
		if (told.add(f.personId)) {
			message(f.personId, f.id, c.id, personId, 1);
		}
		for (long[] at : c.ats) {
			if (visible(f, at[1]) && told.add(at[1])) {
				message(at[1], f.id, c.id, personId, 2);
			}
		}
		notifyViewers(f);
		return new long[] { c.id, OK, c.time };
	}

	/** Stores a praise of the account (one per post and person); returns { id, state, time }. */
	synchronized long[] praise(long personId, long feedId) {
		Feed f = feeds.get(feedId);
		if (f == null || f.state != 0 || !visible(f, personId)) {
			return new long[] { 0, NOT_FOUND, now() };
		}
		for (Comment old : f.comments) {
			if (old.type == TYPE_PRAISE && old.personId == personId && old.state == 0) {
				return new long[] { old.id, OK, old.time };
			}
		}
		Comment c = new Comment();
		c.id = nextCommentId++;
		c.feedId = feedId;
		c.type = TYPE_PRAISE;
		c.personId = personId;
		c.time = now();
		add(f, c);
		if (f.personId != personId) {
			message(f.personId, f.id, c.id, personId, 3);
		}
		notifyViewers(f);
		return new long[] { c.id, OK, c.time };
	}

	/** Cancels the account's own comment or praise; returns { id, state, time }. */
	synchronized long[] cancel(long personId, long commentId) {
		Comment c = comments.get(commentId);
		if (c == null || c.state != 0) {
			return new long[] { commentId, NOT_FOUND, now() };
		}
		if (c.personId != personId) {
			return new long[] { commentId, FAILED, now() };
		}
		c.state = 1;
		c.time = now();
		Feed f = feeds.get(c.feedId);
		f.changed = c.time;
		for (Message m : messages) {
			if (m.commentId == commentId && m.state == 0) {
				m.state = 1;
				m.time = c.time;
				tell(m.owner);
			}
		}
		notifyViewers(f);
		return new long[] { commentId, OK, c.time };
	}

	/** Deletes the account's own post; returns { id, state, time }. */
	synchronized long[] deleteFeed(long personId, long feedId) {
		Feed f = feeds.get(feedId);
		if (f == null || f.state != 0) {
			return new long[] { feedId, NOT_FOUND, now() };
		}
		if (f.personId != personId) {
			return new long[] { feedId, FAILED, now() };
		}
		f.state = 1;
		f.changed = now();
		for (Message m : messages) {
			if (m.feedId == feedId && m.state == 0) {
				m.state = 1;
				m.time = f.changed;
				tell(m.owner);
			}
		}
		notifyViewers(f);
		return new long[] { feedId, OK, f.changed };
	}

	/** Sets the account's header background; returns its time. */
	synchronized long setBackground(long personId, long fileId, long size) {
		long time = now();
		backgrounds.put(personId, new long[] { fileId, size, time });
		return time;
	}

	private void add(Feed f, Comment c) {
		f.comments.add(c);
		comments.put(c.id, c);
		f.changed = c.time;
	}

	private void message(long owner, long feedId, long commentId, long fromId, int type) {
		Message m = new Message();
		m.id = nextMessageId++;
		m.owner = owner;
		m.feedId = feedId;
		m.commentId = commentId;
		m.fromId = fromId;
		m.type = type;
		m.time = now();
		messages.add(m);
	}

	/** Whether the account may see the post: its author, everyone, or a member of a listed department or its sub-departments. */
	private boolean visible(Feed f, long personId) {
		if (f.recvType == 0 || f.personId == personId) {
			return true;
		}
		OrgData.Person p = org.byId(personId);
		for (long d = p == null ? 0 : p.dept; d != 0;) {
			if (f.depts.contains(d)) {
				return true;
			}
			OrgData.Dept dept = org.depts.get(d);
			d = dept == null ? 0 : dept.parent;
		}
		return false;
	}

	/** Sends the sync notice to every account that may see the post, the one who changed it included (its other devices). */
	private void notifyViewers(Feed f) {
		for (OrgData.Person p : org.persons.values()) {
			if (visible(f, p.id)) {
				tell(p.id);
			}
		}
	}

	private void tell(long personId) {
		if (appServer == null) {
			return;
		}
		synchronized (appServer) {
			for (Session s : appServer.sessionsOf(personId)) {
				appServer.push(s, CMD_SYNC_NOTIFY, new byte[0]);
			}
		}
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	// ---------------------------------------------------------------- acting as an account
	// (the AppServer's lock first, as on its receive thread, so the notices go out in order)

	/** Publishes a post as the account (pictures: fileId, size, width, height, uploaded before); returns the post. */
	public Feed publishAs(long personId, String content, long[][] ats, long[][] pictures) {
		Feed f = new Feed();
		f.content = content;
		for (long[] at : ats) {
			f.ats.add(at);
		}
		for (long[] p : pictures) {
			f.attaches.add(p);
		}
		synchronized (appServer) {
			return publish(personId, f)[1] == OK ? f : null;
		}
	}

	/** Reposts a post inside the circle as the account. */
	public Feed repostAs(long personId, long sourceFeedId, String content) {
		Feed f = new Feed();
		f.content = content;
		f.sourceFeedId = sourceFeedId;
		Feed src = feed(sourceFeedId);
		f.sourcePersonId = src == null ? 0 : src.personId;
		synchronized (appServer) {
			return publish(personId, f)[1] == OK ? f : null;
		}
	}

	public long commentAs(long personId, long feedId, String content) {
		Comment c = new Comment();
		c.feedId = feedId;
		c.content = content;
		synchronized (appServer) {
			return comment(personId, c)[0];
		}
	}

	public long praiseAs(long personId, long feedId) {
		synchronized (appServer) {
			return praise(personId, feedId)[0];
		}
	}

	public boolean cancelAs(long personId, long commentId) {
		synchronized (appServer) {
			return cancel(personId, commentId)[1] == OK;
		}
	}

	public boolean deleteAs(long personId, long feedId) {
		synchronized (appServer) {
			return deleteFeed(personId, feedId)[1] == OK;
		}
	}

	// ---------------------------------------------------------------- what the store holds

	public synchronized Feed feed(long id) {
		return feeds.get(id);
	}

	/** The account's posts, oldest first. */
	public synchronized List<Feed> feedsOf(long personId) {
		List<Feed> l = new ArrayList<Feed>();
		for (Feed f : feeds.values()) {
			if (f.personId == personId) {
				l.add(f);
			}
		}
		return l;
	}

	/** The account's feed messages in their normal state. */
	public synchronized List<Message> messagesOf(long personId) {
		List<Message> l = new ArrayList<Message>();
		for (Message m : messages) {
			if (m.owner == personId && m.state == 0) {
				l.add(m);
			}
		}
		return l;
	}

	/** The account's background: fileId, size, time; or null. */
	public synchronized long[] backgroundOf(long personId) {
		return backgrounds.get(personId);
	}
}
