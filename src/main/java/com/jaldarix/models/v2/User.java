/*
 * Gson model of a user as the API returns it, nesting profile info, apps, a sphere label, a last
 * message and a list of positions. @SerializedName maps the snake_case JSON keys to fields. Each
 * getter and setter stores and returns the value directly, with no checks.
 */
package com.jaldarix.models.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class User {

    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("user_infos")
    private UserInfos userInfos;
    @Expose
    @SerializedName("user_apps")
    private Apps userApps;
    /**
     * Kept as the raw string from the JSON and returned unchanged by getXmppToken.
     */
    @Expose
    @SerializedName("xmpp_token")
    private String xmppToken;
    @Expose
    @SerializedName("sphere_name")
    private String sphereName;
    /**
     * Boolean wrapper, so an absent is_blocked key leaves null.
     */
    @Expose
    @SerializedName("is_blocked")
    private Boolean isBlocked;
    @Expose
    @SerializedName("is_contact")
    private Boolean isContact;
    /**
     * Raw Long from the JSON; no unit conversion happens here.
     */
    @Expose
    @SerializedName("date_contact")
    private Long dateContact;
    @Expose
    @SerializedName("sphere_label")
    private SphereLabel sphereLabel;
    @Expose
    @SerializedName("last_message")
    private LastMessage lastMessage;
    /**
     * No default list, so getUserPositions returns null when the key is absent.
     */
    @Expose
    @SerializedName("user_positions")
    private List<UserPosition> userPositions;

    /**
     * Codes 1 for block and 0 for unblock. Gson skips static fields, so these never appear in
     * JSON, and they neither read nor change isBlocked.
     */
    public static final int SEND_BLOCK_STATUS = 1 ;
    public static final int SEND_UNBLOCK_STATUS = 0 ;


    /**
     *
     * @return
     * The id
     */
    public Integer getId() {
        return id;
    }

    /**
     *
     * @param id
     * The id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     *
     * @return
     * The userInfos
     */
    public UserInfos getUserInfos() {
        return userInfos;
    }

    /**
     *
     * @param userInfos
     * The user_infos
     */
    public void setUserInfos(UserInfos userInfos) {
        this.userInfos = userInfos;
    }

    /**
     *
     * @return
     * The userApps
     */
    public Apps getUserApps() {
        return userApps;
    }

    /**
     *
     * @param userApps
     * The user_apps
     */
    public void setUserApps(Apps userApps) {
        this.userApps = userApps;
    }

    /**
     *
     * @return
     * The xmppToken
     */
    public String getXmppToken() {
        return xmppToken;
    }

    /**
     *
     * @param xmppToken
     * The xmpp_token
     */
    public void setXmppToken(String xmppToken) {
        this.xmppToken = xmppToken;
    }

    /**
     *
     * @return
     * The sphere_name
     */
    public String getSphereName() {return sphereName;}

    /**
     *
     * @param sphereName
     * The sphere_name
     */
    public void setSphereName(String sphereName) {
        this.sphereName = sphereName;
    }

    /**
     *
     * @return
     * The isBlocked
     */
    public Boolean getIsBlocked() {
        // Returns the wrapper as stored, so unboxing needs a null check.
        return isBlocked;
    }

    /**
     *
     * @param isBlocked
     * The is_blocked
     */
    public void setIsBlocked(Boolean isBlocked) {
        this.isBlocked = isBlocked;
    }

    /**
     *
     * @return
     * The isContact
     */
    public Boolean getIsContact() {
        // Null when is_contact was missing from the JSON.
        return isContact;
    }

    /**
     *
     * @param isContact
     * The is_contact
     */
    public void setIsContact(Boolean isContact) {
        this.isContact = isContact;
    }

    /**
     *
     * @return
     * The dateContact
     */
    public Long getDateContact() {
        // Returns the stored Long or null; no default is applied.
        return dateContact;
    }

    /**
     *
     * @param dateContact
     * The date_contact
     */
    public void setDateContact(Long dateContact) {
        this.dateContact = dateContact;
    }

    /**
     *
     * @return
     * The sphereLabel
     */
    public SphereLabel getSphereLabel() {
        // Returns the nested SphereLabel object itself, not a copy.
        return sphereLabel;
    }

    /**
     *
     * @param sphereLabel
     * The sphere_label
     */
    public void setSphereLabel(SphereLabel sphereLabel) {
        this.sphereLabel = sphereLabel;
    }

    /**
     * Null when the JSON had no last_message.
     */
    public LastMessage getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(LastMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    /**
     * Returns the stored list itself, or null, so callers must check before iterating.
     */
    public List<UserPosition> getUserPositions() {
        return userPositions;
    }

    public void setUserPositions(List<UserPosition> userPositions) {
        this.userPositions = userPositions;
    }
}
