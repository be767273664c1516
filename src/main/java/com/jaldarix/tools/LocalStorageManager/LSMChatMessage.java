/*
 * Keeps each user's chat messages in app storage as one list of ChatMessages entries, each pairing
 * a user url with its messages. Reads go through getStoredDatas. Writes rebuild the whole list
 * from the stored one and pass it to flush, which stores it under the "chat_messages_WS" key. The
 * add and replace methods change only an entry whose url already matches; for an unknown url they
 * write the stored list back unchanged.
 */
package com.jaldarix.tools.LocalStorageManager;

import android.content.Context;

import com.jaldarix.models.v2.ChatMessage;
import com.jaldarix.models.v2.ChatMessages;
import com.jaldarix.tools.AppDatasManager;

import java.util.ArrayList;

public class LSMChatMessage {

    public static ArrayList<ChatMessages> getAll(Context context) {
        return getStoredDatas(context);
    }

    /**
     * Returns the messages of the first entry whose url matches, or a new empty list when none
     * does.
     */
    public static ArrayList<ChatMessage> get(Context context, String userUrl) {
        ArrayList<ChatMessages> storedDatas = getStoredDatas(context);
        ArrayList<ChatMessage> out = new ArrayList<>();
        for (ChatMessages chatMessages : storedDatas) {
            if (chatMessages.getUserUrl().equals(userUrl))
                return chatMessages.getChatMessages();
        }
        return out;
    }

    public static void add(Context context, String userUrl, ChatMessage message) {
        ArrayList<ChatMessages> storedDatas = getStoredDatas(context);
        ArrayList<ChatMessages> out = new ArrayList<>();
        for (ChatMessages chatMessages : storedDatas) {
            if (chatMessages.getUserUrl().equals(userUrl)) {
                // Builds a new entry with the old messages followed by the new one, so 3 stored
                // messages become 4, and keeps the entry's place in the list.
                ArrayList<ChatMessage> _list = new ArrayList<>();
                _list.addAll(chatMessages.getChatMessages());
                _list.add(message);
                ChatMessages _chatMessages = new ChatMessages();
                _chatMessages.setUserUrl(userUrl);
                _chatMessages.setChatMessages(_list);
                out.add(_chatMessages);
            } else
                out.add(chatMessages);
        }
        // Every entry is written back, including untouched ones, because the whole list is stored
        // under one key.
        flush(context, out);
    }

    /**
     * Works like the single-message add but appends all of newMessages in their order; an empty
     * list rewrites the stored data unchanged.
     */
    public static void add(Context context, String userUrl, ArrayList<ChatMessage> newMessages) {
        ArrayList<ChatMessages> storedDatas = getStoredDatas(context);
        ArrayList<ChatMessages> out = new ArrayList<>();
        for (ChatMessages chatMessages : storedDatas) {
            if (chatMessages.getUserUrl().equals(userUrl)) {
                ArrayList<ChatMessage> _list = new ArrayList<>();
                _list.addAll(chatMessages.getChatMessages());
                _list.addAll(newMessages);
                ChatMessages _chatMessages = new ChatMessages();
                _chatMessages.setUserUrl(userUrl);
                _chatMessages.setChatMessages(_list);
                out.add(_chatMessages);
            } else
                out.add(chatMessages);
        }
        flush(context, out);
    }


    /**
     * Each matching entry gets newMessages as its list in place of the old one, keeping its
     * position.
     */
    public static void replace(Context context, String userUrl, ArrayList<ChatMessage> newMessages) {
        ArrayList<ChatMessages> storedDatas = getStoredDatas(context);
        ArrayList<ChatMessages> out = new ArrayList<>();
        for (ChatMessages chatMessages : storedDatas) {
            if (!chatMessages.getUserUrl().equals(userUrl))
                out.add(chatMessages);
            else {
                ChatMessages _chatMessages = new ChatMessages();
                _chatMessages.setUserUrl(userUrl);
                _chatMessages.setChatMessages(newMessages);
                out.add(_chatMessages);
            }
        }
        flush(context, out);
    }

    /**
     * Keeps every entry whose url differs, in order, and drops all that match.
     */
    public static void remove(Context context, String userUrl) {
        ArrayList<ChatMessages> storedDatas = getStoredDatas(context);
        ArrayList<ChatMessages> out = new ArrayList<>();
        for (ChatMessages chatMessages : storedDatas)
            if (!chatMessages.getUserUrl().equals(userUrl))
                out.add(chatMessages);
        flush(context, out);
    }

    /**
     * Clears every conversation at once by storing an empty list under the key flush uses.
     */
    public static void remove(Context context) {
        AppDatasManager.setAppDatas(context, new ArrayList<ChatMessages>(), "chat_messages_WS");
    }

    public static void flush(Context context, ArrayList<ChatMessages> messages) {
        AppDatasManager.setAppDatas(context, messages, "chat_messages_WS");
    }

    public static ArrayList<ChatMessages> getStoredDatas(Context context) {
        ArrayList<ChatMessages> result = AppDatasManager.getWSChatMessagesAppDatas(context);
        // A null read becomes an empty list, so callers can loop without a null check.
        if (result == null)
            return new ArrayList<>();
        else
            return result;
    }
}
