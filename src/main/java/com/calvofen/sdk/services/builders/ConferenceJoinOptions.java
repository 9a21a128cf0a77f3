/*
 * Collects the settings for joining a conference through a nested builder. The builder creates one
 * empty options object, and its constructors fill in the conference id. Optional setters add the
 * participant type or params holder, and build hands that same object out for callers to read
 * through the getters.
 */
package com.calvofen.sdk.services.builders;

import com.calvofen.sdk.json.internal.ParamsHolder;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.services.conference.information.ConferenceParticipantType;

public class ConferenceJoinOptions {
    private ParamsHolder paramsHolder;
    private String conferenceId;
    private ConferenceParticipantType conferenceParticipantType;

    /**
     * Private so that instances only come from Builder.
     */
    private ConferenceJoinOptions() {

    }

    public String getConferenceId() {
        return conferenceId;
    }

    public ParamsHolder getParamsHolder() {
        return paramsHolder;
    }

    public ConferenceParticipantType getConferenceParticipantType() {
        return conferenceParticipantType;
    }

    public static class Builder {
        private ConferenceJoinOptions options;

        private Builder() {
            options = new ConferenceJoinOptions();
        }

        @Deprecated
        public Builder(String conferenceAlias) {
            this();
            options.conferenceId = conferenceAlias;
        }

        public Builder(Conference conference) {
            this();
            options.conferenceId = conference.getId();
        }

        @Deprecated
        public Builder setParamsHolder(ParamsHolder paramsHolder) {
            options.paramsHolder = paramsHolder;
            return this;
        }

        public Builder setConferenceParticipantType(ConferenceParticipantType conferenceParticipantType) {
            options.conferenceParticipantType = conferenceParticipantType;
            return this;
        }

        /**
         * Returns the object the builder has been filling, not a copy, so later setter calls on
         * this builder still change it.
         */
        public ConferenceJoinOptions build() {
            return options;
        }
    }
}
