/*
 * Immutable holder that passes a chat participant's id, name and avatar to ChatKit through the
 * IUser getters; the values are fixed at construction because there are no setters.
 */
package com.jaldarix.models.v2;

import com.stfalcon.chatkit.commons.models.IUser;

/**
 * Adapts a chat user to the ChatKit IUser interface.
 */
public class SMessageUser implements IUser {

    private String id;
    private String name;
    private String avatar;

    public SMessageUser(String id, String name, String avatar) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
