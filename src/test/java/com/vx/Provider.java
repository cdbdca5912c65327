package com.vx;

import provider.ProviderServer;

/** Runs the provider's stand-in (stubs/) in-process and points DataParser at it. */
public class Provider {

	static ProviderServer server;

	public static ProviderServer start() throws Exception {
		if (server == null) {
			server = new ProviderServer(0);
			System.setProperty("provider.server", "http://127.0.0.1:" + server.port());
		}
		return server;
	}
}
