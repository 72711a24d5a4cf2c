// Stands in for the app's update server (route slot 8, HTTP): GET /CheckQVersion?version=<v> answers
// "0" when the data file names no newer version than v, else "newVersion|apkUrl|remark" (GBK text).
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

final class UpdateServer {

	private final OrgData org;
	private HttpServer http;

	UpdateServer(OrgData org) {
		this.org = org;
	}

	void start(InetAddress host, int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(host, port), 0);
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
				String answer = org.updateVersion.length() > 0 && version.compareTo(org.updateVersion) < 0
						? org.updateVersion + "|" + org.updateUrl + "|" + org.updateRemark
						: "0";
				byte[] b = answer.getBytes(Charset.forName("GBK"));
				ex.sendResponseHeaders(200, b.length);
				OutputStream out = ex.getResponseBody();
				out.write(b);
				out.close();
			}
		});
		http.start();
	}

	int port() {
		return http.getAddress().getPort();
	}

	void stop() {
		http.stop(0);
	}
}
