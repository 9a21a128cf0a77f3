/*
 * Holds one conference participant's state for the SDK model layer and its JSON form, with Jackson
 * skipping unknown keys and the fields marked ignored. Identity rests on userId alone, which
 * equals and hashCode both use, so instances can serve as set or map keys by user. The participant
 * status is kept twice, as an enum and as its name string; setConferenceStatus writes both, the
 * string alone travels through JSON, and getConferenceStatus rebuilds the enum from it. Three
 * constructors seed the fields from a bare id, from ParticipantInfo or from a UserProfile, and
 * each sets quality to ULTRA_HIGH.
 */
package com.calvofen.sdk.models.v1;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.calvofen.sdk.json.ParticipantInfo;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConferenceUser {

    private String TAG = ConferenceUser.class.getSimpleName();

    @JsonIgnore
    private UserProfile profile;

    /**
     * Serialized under the "user_id" key rather than the Java name.
     */
    @JsonProperty("user_id")
    private String userId;

    private boolean isOwner;

    @JsonIgnore
    private ConferenceParticipantStatus conferenceStatus;

    @JsonIgnore
    private String deviceType;

    private String quality;

    @JsonIgnore
    private String status;

    @JsonIgnore
    private boolean isMuted = false;

    private boolean isRecordingOwner = false;

    private boolean isWhispering = false;

    /**
     * Name of the conferenceStatus constant; this is the form of the status that JSON carries,
     * since conferenceStatus itself is ignored.
     */
    private String conferenceStatusToString;

    @JsonIgnore
    private ParticipantInfo participantInfo = null;

    public boolean isRecordingOwner() {
        return isRecordingOwner;
    }

    public boolean isWhispering() {
        return isWhispering;
    }

    public void setOwner(boolean owner) {
        isOwner = owner;
    }

    public void setRecordingOwner(boolean recordingOwner) {
        isRecordingOwner = recordingOwner;
    }

    public void setWhispering(boolean whispering) {
        isWhispering = whispering;
    }

    public void setIsRecordingOwner(boolean isRecordingOwner) {
        this.isRecordingOwner = isRecordingOwner;
    }

    public ConferenceUser() {
    }

    /**
     * Falls back to parsing the stored name when the enum is unset, as after deserialization: a
     * stored "ON_AIR" yields ON_AIR through valueOf, which throws IllegalArgumentException for a
     * name with no matching constant. The parsed value is not stored, so each such call parses
     * again.
     */
    public ConferenceParticipantStatus getConferenceStatus() {
        if (conferenceStatus == null && conferenceStatusToString != null) {
            return ConferenceParticipantStatus.valueOf(conferenceStatusToString);
        }
        return conferenceStatus;
    }

    /**
     * The argument must be non-null, since its toString fills the name field; returns this so
     * calls can be chained.
     */
    public ConferenceUser setConferenceStatus(ConferenceParticipantStatus conferenceStatus) {
        this.conferenceStatus = conferenceStatus;
        this.conferenceStatusToString = this.conferenceStatus.toString();
        return this;
    }

    public UserProfile getProfile() {
        return profile;
    }

    public void setProfile(UserProfile profile) {
        this.profile = profile;
    }

    /**
     * Assigns conferenceStatus directly rather than through setConferenceStatus, so the status
     * name stays null until set separately.
     */
    public ConferenceUser(String userId, String deviceType) {
        this.userId = userId;
        this.deviceType = deviceType;
        this.conferenceStatus = ConferenceParticipantStatus.ON_AIR;
        this.participantInfo = null;
        this.isMuted = false;
        setQuality(ConferenceQuality.ULTRA_HIGH.StringValue());
    }

    /**
     * participantInfo must be non-null; its single name fills first, last and nick name alike, and
     * the same object is kept as participantInfo.
     */
    public ConferenceUser(String userId, String deviceType, ParticipantInfo participantInfo) {
        this.userId = userId;
        this.deviceType = deviceType;

        profile = new UserProfile();
        profile.setUserId(userId);
        profile.setPhotoId(participantInfo.getAvatarUrl());
        profile.setFirstName(participantInfo.getName());
        profile.setLastName(participantInfo.getName());
        profile.setNickName(participantInfo.getName());
        setWhispering(false);
        setQuality(ConferenceQuality.ULTRA_HIGH.StringValue());

        this.participantInfo = participantInfo;
        this.isMuted = false;
    }

    /**
     * Reads the name kept alongside conferenceStatus, not the status field.
     */
    @Deprecated
    public String getStatus() {
        return getConferenceStatusToString();
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * profile must be non-null; the status goes through the setter, so both the enum and its name
     * are set.
     */
    public ConferenceUser(UserProfile profile) {
        this.profile = profile;
        this.userId = profile.getUserId();
        setConferenceStatus(ConferenceParticipantStatus.IN_PROGRESS);
        setQuality(ConferenceQuality.ULTRA_HIGH.StringValue());
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setParticipantInfo(ParticipantInfo participantInfo) {
        this.participantInfo = participantInfo;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public ParticipantInfo getParticipantInfo() {
        return participantInfo;
    }

    public boolean isMuted() {
        return isMuted;
    }

    public void setMuted(boolean muted) {
        isMuted = muted;
    }

    public String getConferenceStatusToString() {
        return conferenceStatusToString;
    }

    public void setConferenceStatusToString(String conferenceStatusToString) {
        this.conferenceStatusToString = conferenceStatusToString;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public ConferenceUser setIsOwner(boolean owner) {
        isOwner = owner;
        return this;
    }


    @Override
    public String toString() {
        return "ConferenceUser{" +
                "participantInfo=" + participantInfo +
                ", participantId='" + userId + '\'' +
                '}';
    }

    /**
     * Equality needs a non-null userId on the other object that matches this one's; objects of
     * another type fall back to Object.equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj instanceof ConferenceUser) {
            ConferenceUser other = ((ConferenceUser) obj);
            return other.getUserId() != null && other.getUserId().equals(getUserId());
        } else return super.equals(obj);
    }

    /**
     * Agrees with equals by hashing userId alone, with 0 for a null id.
     */
    @Override
    public int hashCode() {
        return getUserId() != null ? getUserId().hashCode() : 0;
    }

    /**
     * Creates ParticipantInfo on first use, then overwrites name and avatar URL on every call,
     * nulls included; the profile is left unchanged.
     */
    public void updateIfNeeded(String name, String avatarUrl) {
        if (null == this.participantInfo) {
            this.participantInfo = new ParticipantInfo();
        }
        this.participantInfo.setName(name);
        this.participantInfo.setAvatarUrl(avatarUrl);
    }
}
