/*
 * Adapts a chat message to ChatKit's IMessage interface. The constructor fixes the id, text,
 * author, creation date and source ChatMessage, and the getters return them unchanged. There are
 * no setters, so the values change only through the objects they refer to.
 */
package com.jaldarix.models.v2;

import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.Date;

public class SMessage implements IMessage {

    private String id;
    private String text;
    private SMessageUser user;
    private Date createdAt;
    private ChatMessage chatMessage;

    public SMessage(String id, String text, SMessageUser user, Date createdAt, ChatMessage cm) {
        this.id = id;
        this.text = text;
        this.user = user;
        this.createdAt = createdAt;
        this.chatMessage = cm;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public SMessageUser getUser() {
        return user;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    public ChatMessage getChatMessage(){
        return this.chatMessage;
    }
}
