package com.jaldarix.models.v2;

/**
 * Pairs a User with the time of its last message. dateLastMsg is a Long that may be null, so
 * comparisons must handle null before unboxing.
 */
public class SortUserChat {

    private Long dateLastMsg;
    private User user;

    /**
     * 
     * @return
     *     The dateLastMsg
     */
    public Long getDateLastMsg() {
        return dateLastMsg;
    }

    /**
     * 
     * @param dateLastMsg
     *     The date_last_msg
     */
    public void setDateLastMsg(Long dateLastMsg) {
        this.dateLastMsg = dateLastMsg;
    }

    /**
     * 
     * @return
     *     The user
     */
    public User getUser() {
        return user;
    }

    /**
     * 
     * @param user
     *     The user
     */
    public void setUser(User user) {
        this.user = user;
    }

}
