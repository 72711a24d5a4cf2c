// Stands in for the web API hosts the code names without a port (ZzyUtil.getPhpInterfaceUrl:
// bim.<domain>, mail.<domain>, bqapi.service.example; stubs/hosts maps them to 127.0.0.1): one HTTP
// server on 127.0.0.1:80. Each area adds its paths with on(path, handler) in StubServers.web(). Each
// request and its answer's status go to the stub's log.
package com.ixvitro.stub;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

final class WebApiServer {

	private final HttpServer http;

	WebApiServer(InetAddress host) throws IOException {
		http = HttpServer.create(new InetSocketAddress(host, 80), 0);
	}

	WebApiServer on(String path, HttpHandler handler) {
		http.createContext(path, e -> {
			handler.handle(e);
			if (UdpServer.verbose) {
				System.out.println("[web] " + e.getRequestMethod() + " http://" + e.getRequestHeaders().getFirst("Host")
						+ e.getRequestURI() + ": " + e.getResponseCode());
			}
		});
		return this;
	}

	void start() {
		http.start();
	}

	void stop() {
		http.stop(0);
	}
}
