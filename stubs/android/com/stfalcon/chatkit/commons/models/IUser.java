/*
 * Stand-in for stfalcon chatkit, which no reachable registry serves: the author of a message.
 */
package com.stfalcon.chatkit.commons.models;

public interface IUser {
    String getId();

    String getName();

    String getAvatar();
}
