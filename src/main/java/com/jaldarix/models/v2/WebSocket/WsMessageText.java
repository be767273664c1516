/*
 * A WsMessage whose constructor presets its event to "message-text".
 */
package com.jaldarix.models.v2.WebSocket;

public class WsMessageText extends WsMessage
{
    public static final String EVENT = "message-text";

    public WsMessageText()
    {
        setEvent(EVENT);
    }
}
