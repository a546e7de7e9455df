/*
 * Gives a test a download that breaks partway: start() binds a free loopback port and holds each
 * response open until the gate is counted down, and url() reads that port back from the server
 * start() returned.
 */
package com.belvano.run;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

/** A test's own download server: declares 100,000 bytes, sends 40,000, waits for the gate and closes. */
public class CutShortServer {

	public static HttpServer start(CountDownLatch gate) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 100000);
			exchange.getResponseBody().write(new byte[40000]);
			exchange.getResponseBody().flush();
			try {
				gate.await();
			} catch (InterruptedException e) {
			}
			// Closing with 60,000 of the declared bytes unsent cuts the body short.
			exchange.close();
		});
		server.start();
		return server;
	}

	public static String url(HttpServer server) {
		return "http://localhost:" + server.getAddress().getPort() + "/cut.apk";
	}
}
