/*
 * Acts as a second chat user on the stub server's socket: the constructor connects, authenticates
 * and waits for the acknowledgement, say() sends a text frame and waits likewise, and next() scans
 * the queue that onMessage fills from the socket's thread. Outgoing frames carry the iterator as a
 * string, 0 for the auth frame and counting up from there.
 */
package com.jaldarix;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The other user of a conversation, on the chat socket of the stub server as the app talks to it.
 */
public class ChatPeer extends WebSocketClient {

    /**
     * Frames of other events that next() polls before its match are taken off the queue and lost.
     */
    public final BlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();
    private int iterator;

    public ChatPeer(String accessToken, String userUrl) throws Exception {
        super(new URI(Backend.server().wsUrl()));
        connectBlocking(5, TimeUnit.SECONDS);
        JsonObject auth = new JsonObject();
        auth.addProperty("event", "auth");
        auth.addProperty("iterator", String.valueOf(iterator++));
        auth.addProperty("accessToken", accessToken);
        auth.addProperty("userUrl", userUrl);
        send(auth.toString());
        // next() throws AssertionError if no ack comes within 10 s, so a silent server fails the
        // constructor too.
        if (!next("auth-ack").get("success").getAsBoolean()) throw new IllegalStateException("auth refused");
    }

    public void say(String to, String body) throws Exception {
        JsonObject frame = new JsonObject();
        frame.addProperty("event", "message-text");
        frame.addProperty("iterator", String.valueOf(iterator++));
        frame.addProperty("to", to);
        frame.addProperty("body", body);
        send(frame.toString());
        next("message-text-ack");
    }

    /** The next frame of this event, within 10 s. */
    public JsonObject next(String event) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Polling in 100 ms slices lets the deadline be checked even when no frames arrive.
            JsonObject frame = received.poll(100, TimeUnit.MILLISECONDS);
            if (frame != null && event.equals(frame.get("event").getAsString())) return frame;
        }
        throw new AssertionError("no " + event + " frame");
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onMessage(String message) {
        received.add(JsonParser.parseString(message).getAsJsonObject());
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception ex) {
    }
}
