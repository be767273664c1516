/*
 * Stand-in for stfalcon chatkit, which no reachable registry serves: a message of the list.
 */
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

public interface IMessage {
    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();
}
