// Stand-in for the conferencing SDK (not served here): what a new conference is created with.
package com.calvofen.sdk.services.builders;

import com.calvofen.sdk.json.internal.MetadataHolder;
import com.calvofen.sdk.json.internal.ParamsHolder;

public class ConferenceCreateOptions {
    private String conferenceAlias;
    private MetadataHolder metadataHolder = new MetadataHolder();
    private ParamsHolder paramsHolder = new ParamsHolder();

    private ConferenceCreateOptions() {
    }

    public String getConferenceAlias() {
        return conferenceAlias;
    }

    public MetadataHolder getMetadataHolder() {
        return metadataHolder;
    }

    public ParamsHolder getParamsHolder() {
        return paramsHolder;
    }

    public static class Builder {
        private final ConferenceCreateOptions options = new ConferenceCreateOptions();

        public Builder setConferenceAlias(String conferenceAlias) {
            options.conferenceAlias = conferenceAlias;
            return this;
        }

        public Builder setMetadataHolder(MetadataHolder metadataHolder) {
            options.metadataHolder = metadataHolder;
            return this;
        }

        public Builder setParamsHolder(ParamsHolder paramsHolder) {
            options.paramsHolder = paramsHolder;
            return this;
        }

        public ConferenceCreateOptions build() {
            return options;
        }
    }
}
