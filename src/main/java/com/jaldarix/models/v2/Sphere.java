/*
 * Gson model of a sphere as the API sends it. @SerializedName maps snake_case JSON keys to
 * camelCase fields. @Expose takes effect when Gson is configured to skip unannotated fields. Each
 * field has a plain getter and setter that store and return the value as is, with no checks or
 * copies.
 */
package com.jaldarix.models.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Sphere {

    @Expose
    private Integer id;
    @Expose
    private String name;
    @Expose
    @SerializedName("sphere_type")
    private SphereType sphereType;
    @Expose
    @SerializedName("sphere_apps")
    private Apps sphereApps;
    @Expose
    @SerializedName("cover")
    private String cover;
    /**
     * Start and end dates are kept as raw Long numbers from the JSON; no unit conversion or
     * ordering check happens here.
     */
    @Expose
    @SerializedName("date_start")
    private Long dateStart;
    @Expose
    @SerializedName("date_end")
    private Long dateEnd;
    /**
     * Boolean wrappers rather than primitives, so a missing key leaves null, and unboxing
     * getIsPrivate or getIsMember needs a null check.
     */
    @Expose
    @SerializedName("is_private")
    private Boolean isPrivate;
    @Expose
    @SerializedName("is_member")
    private Boolean isMember;
    /**
     * Starts as an empty list, so getSphereUsers is non-null when the key is absent. members and
     * sphereLabels have no default and stay null instead.
     */
    @Expose
    @SerializedName("sphere_users")
    private List<SphereUser> sphereUsers = new ArrayList<>();
    @Expose
    private String address;
    /**
     * Coordinates are Double wrappers and remain null when the JSON omits them.
     */
    @Expose
    private Double latitude;
    @Expose
    private Double longitude;
    @Expose
    private String resume;
    @Expose
    private List<UserProfile> members;
    /**
     * needPassword and hasAccess default to false rather than null, so a missing key reads as
     * false; an explicit JSON null still yields null.
     */
    @Expose
    @SerializedName("need_password")
    private Boolean needPassword = false;
    @Expose
    @SerializedName("has_access")
    private Boolean hasAccess = false;
    /**
     * Explicitly null by default, unlike sphereUsers, so callers must null-check before iterating.
     */
    @Expose
    @SerializedName("sphere_pushs")
    private List<SpherePush> spherePushs = null;
    @Expose
    @SerializedName("sphere_labels")
    private List<SphereLabel> sphereLabels;
    @Expose
    @SerializedName("user_sphere")
    private UserSphere userSphere;
    /**
     * A list of button objects, stored independently of the two fixed label and URL pairs below;
     * the model does not reconcile them.
     */
    @Expose
    @SerializedName("sphere_buttons")
    private List<SphereButton> sphereButtons;

    /**
     * First of two fixed custom buttons, each held as a separate label string and URL string.
     */
    @SerializedName("custom_button1_label")
    @Expose
    private String customButton1Label;
    @SerializedName("custom_button1_url")
    @Expose
    private String customButton1Url;

    @SerializedName("custom_button2_label")
    @Expose
    private String customButton2Label;
    @SerializedName("custom_button2_url")
    @Expose
    private String customButton2Url;

    /**
     * @return The id
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return The sphereType
     */
    public SphereType getSphereType() {
        return sphereType;
    }

    /**
     * @param sphereType The sphereType
     */
    public void setSphereType(SphereType sphereType) {
        this.sphereType = sphereType;
    }

    /**
     * @return The sphereApps
     */
    public Apps getSphereApps() {
        return sphereApps;
    }

    /**
     * @param sphereApps The sphereApps
     */
    public void setSphereApps(Apps sphereApps) {
        this.sphereApps = sphereApps;
    }

    /**
     * @return The cover
     */
    public String getCover() {
        return cover;
    }

    /**
     * @param cover The cover
     */
    public void setCover(String cover) {
        this.cover = cover;
    }

    public Long getDateStart() {
        return dateStart;
    }

    public void setDateStart(Long dateStart) {
        this.dateStart = dateStart;
    }

    public Long getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(Long dateEnd) {
        this.dateEnd = dateEnd;
    }

    public Boolean getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(Boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public Boolean getIsMember() {
        return isMember;
    }

    public void setIsMember(Boolean isMember) {
        this.isMember = isMember;
    }

    /**
     * @return The sphereUsers
     */
    public List<SphereUser> getSphereUsers() {
        // Returns the stored list itself, not a copy, so changes made by the caller change this
        // sphere.
        return sphereUsers;
    }

    /**
     * @param sphereUsers The sphereUsers
     */
    public void setSphereUsers(List<SphereUser> sphereUsers) {
        // Stores the caller's list directly, replacing the empty default; passing null makes
        // getSphereUsers return null.
        this.sphereUsers = sphereUsers;
    }

    /**
     * @return The address
     */
    public String getAddress() {
        return address;
    }

    /**
     * @param address The address
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     *
     * @return
     * The latitude
     */
    public Double getLatitude() {
        return latitude;
    }

    /**
     *
     * @param latitude
     * The latitude
     */
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    /**
     *
     * @return
     * The longitude
     */
    public Double getLongitude() {
        return longitude;
    }

    /**
     *
     * @param longitude
     * The longitude
     */
    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    /**
     * @return The resume
     */
    public String getResume() {
        return resume;
    }

    /**
     * @param resume The resume
     */
    public void setResume(String resume) {
        this.resume = resume;
    }

    /**
     * @return The members
     */
    public List<UserProfile> getMembers() {
        return members;
    }

    /**
     * @param members The members
     */
    public void setMembers(List<UserProfile> members) {
        this.members = members;
    }

    /**
     * Returns false unless the JSON or setNeedPassword supplied another value.
     */
    public Boolean getNeedPassword() {
        return needPassword;
    }

    public void setNeedPassword(Boolean needPassword) {
        this.needPassword = needPassword;
    }

    public Boolean getHasAccess() {
        return hasAccess;
    }

    public void setHasAccess(Boolean hasAccess) {
        this.hasAccess = hasAccess;
    }

    /**
     * May return null when the JSON had no sphere_pushs key.
     */
    public List<SpherePush> getSpherePushs() {
        return spherePushs;
    }

    public void setSpherePushs(List<SpherePush> spherePushs) {
        this.spherePushs = spherePushs;
    }

    /**
     * Null when absent, since this field has no default.
     */
    public List<SphereLabel> getSphereLabels() {
        return sphereLabels;
    }

    public void setSphereLabels(List<SphereLabel> sphereLabels) {
        this.sphereLabels = sphereLabels;
    }

    public UserSphere getUserSphere() {
        return userSphere;
    }

    public void setUserSphere(UserSphere userSphere) {
        this.userSphere = userSphere;
    }

    /**
     * Returns the stored list or null; no empty default is set for this field.
     */
    public List<SphereButton> getSphereButtons() {
        return sphereButtons;
    }

    public void setSphereButtons(List<SphereButton> sphereButtons) {
        this.sphereButtons = sphereButtons;
    }

    public String getCustomButton1Label() {
        return customButton1Label;
    }

    public void setCustomButton1Label(String customButton1Label) {
        this.customButton1Label = customButton1Label;
    }

    /**
     * The URL is kept exactly as received; no parsing or validation happens here.
     */
    public String getCustomButton1Url() {
        return customButton1Url;
    }

    public void setCustomButton1Url(String customButton1Url) {
        this.customButton1Url = customButton1Url;
    }

    public String getCustomButton2Label() {
        return customButton2Label;
    }

    public void setCustomButton2Label(String customButton2Label) {
        this.customButton2Label = customButton2Label;
    }

    public String getCustomButton2Url() {
        return customButton2Url;
    }

    /**
     * Label and URL setters are independent, so one can be changed without the other.
     */
    public void setCustomButton2Url(String customButton2Url) {
        this.customButton2Url = customButton2Url;
    }

}
