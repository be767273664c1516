/*
 * Pairs the other user's userUrl with the whole message list of that conversation, so both are
 * saved and read back as one JSON object.
 */
package com.jaldarix.models.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * The messages of one conversation, kept in local storage under the other user's userUrl.
 */
public class ChatMessages {

    @Expose
    @SerializedName("user_url")
    private String userUrl;
    @Expose
    @SerializedName("chat_messages")
    private ArrayList<ChatMessage> chatMessages;

    public String getUserUrl() {
        return userUrl;
    }

    public void setUserUrl(String userUrl) {
        this.userUrl = userUrl;
    }

    /**
     * Returns the stored list itself, so appending to it changes this object; it is null if the
     * key was absent.
     */
    public ArrayList<ChatMessage> getChatMessages() {
        return chatMessages;
    }

    public void setChatMessages(ArrayList<ChatMessage> chatMessages) {
        this.chatMessages = chatMessages;
    }
}
