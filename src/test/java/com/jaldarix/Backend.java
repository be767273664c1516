package com.jaldarix;

import com.jaldarix.stubs.StubServer;

import java.io.File;

/**
 * The replacement backend (stubs/server) for the tests: started once, in-process, on free ports of
 * 127.0.0.1, with the app's system properties pointed at it before the app reads them.
 */
public final class Backend {

    private static StubServer server;

    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = new StubServer(new File("stubs/data.json"), 0, freePort());
                server.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("sphere.api", server.baseUrl());
            System.setProperty("sphere.ws", server.wsUrl());
            System.setProperty("linkedin.www", server.baseUrl());
            System.setProperty("linkedin.api", server.baseUrl());
        }
        return server;
    }

    private static int freePort() throws Exception {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
