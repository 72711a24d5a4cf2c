// Stands in for the app's update server (route slot 8, HTTP): GET /CheckQVersion?version=<v> answers
// "0" when the data file (or offer()) names no newer version than v, else "newVersion|apkUrl|remark"
// (GBK text); the offered version's package (the data file's update.package, or offer()'s) is served
// whole from GET /apk/BossmailQ.apk. What it is asked and answers goes to the stub's log.
package com.ixvitro.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;

final class UpdateServer {

	private final OrgData org;
	private HttpServer http;
	private volatile String version;
	private volatile String url;
	private volatile String remark;
	private volatile byte[] apk;

	UpdateServer(OrgData org) {
		this.org = org;
	}

	void start(InetAddress host, int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(host, port), 0);
		offer(org.updateVersion, org.updatePackage == null ? null : Files.readAllBytes(org.updatePackage.toPath()),
				org.updateRemark);
		http.createContext("/apk/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] b = apk;
				if (b == null) {
					log("GET " + ex.getRequestURI() + ": no package offered (404)");
					ex.sendResponseHeaders(404, -1);
					ex.close();
					return;
				}
				ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
				ex.sendResponseHeaders(200, b.length);
				OutputStream out = ex.getResponseBody();
				out.write(b);
				out.close();
				log("GET " + ex.getRequestURI() + ": the package, " + b.length + " bytes");
			}
		});
		http.createContext("/CheckQVersion", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String version = "";
				String query = ex.getRequestURI().getRawQuery();
				if (query != null) {
					for (String pair : query.split("&")) {
						if (pair.startsWith("version=")) {
							version = URLDecoder.decode(pair.substring(8), "UTF-8");
						}
					}
				}
				String offered = UpdateServer.this.version;
				String answer = offered.length() > 0 && version.compareTo(offered) < 0
						? offered + "|" + url + "|" + remark
						: "0";
				log("GET " + ex.getRequestURI() + ": " + answer);
				byte[] b = answer.getBytes(Charset.forName("GBK"));
				ex.sendResponseHeaders(200, b.length);
				OutputStream out = ex.getResponseBody();
				out.write(b);
				out.close();
			}
		});
		http.start();
	}

	/** Offers a new version whose package this server serves. */
	void offer(String version, byte[] apk, String remark) {
		this.apk = apk;
		this.url = "http://" + http.getAddress().getAddress().getHostAddress() + ":" + port() + "/apk/BossmailQ.apk";
		this.remark = remark;
		this.version = version;
	}

	private static void log(String msg) {
		if (UdpServer.verbose) {
			System.out.println("[update] " + msg);
		}
	}

	int port() {
		return http.getAddress().getPort();
	}

	void stop() {
		http.stop(0);
	}
}
