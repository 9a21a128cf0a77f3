// Stand-in for the conferencing SDK (not served here): the conference service itself, which is not
// run here. It keeps the process's conferences in memory: ids and aliases, parameters, participants
// and recording.
package com.calvofen.sdk.services;

import com.calvofen.sdk.json.internal.MetadataHolder;
import com.calvofen.sdk.json.internal.ParamsHolder;
import com.calvofen.sdk.models.Participant;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class LocalConferences {

    static final class Record {
        final String id;
        final String alias;
        final String pinCode;
        final boolean dolbyVoice;
        final Map<String, Object> metadata;
        final Map<String, Participant> participants = new LinkedHashMap<>();
        boolean recording;

        private Record(String id, String alias, String pinCode, boolean dolbyVoice, Map<String, Object> metadata) {
            this.id = id;
            this.alias = alias;
            this.pinCode = pinCode;
            this.dolbyVoice = dolbyVoice;
            this.metadata = metadata;
        }
    }

    private final Map<String, Record> byId = new HashMap<>();
    private final Map<String, Record> byAlias = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /**
     * A conference still running under the alias is returned as it is; otherwise a new one is made.
     * Without an alias the id serves as alias.
     */
    synchronized Record create(String alias, MetadataHolder metadata, ParamsHolder params) {
        Record existing = null == alias ? null : byAlias.get(alias);
        if (null != existing) return existing;

        String id = UUID.randomUUID().toString();
        String pinCode = String.valueOf(10000000 + random.nextInt(90000000));
        Record record = new Record(id, null == alias ? id : alias, pinCode, params.isDolbyVoice(),
                new HashMap<>(metadata.getValues()));
        byId.put(record.id, record);
        byAlias.put(record.alias, record);
        return record;
    }

    synchronized Record get(String conferenceId) {
        return null == conferenceId ? null : byId.get(conferenceId);
    }

    synchronized void add(Record record, Participant participant) {
        record.participants.put(participant.getId(), participant);
    }

    /**
     * A conference ends when its last participant leaves.
     */
    synchronized void remove(Record record, Participant participant) {
        record.participants.remove(participant.getId());
        if (record.participants.isEmpty()) {
            byId.remove(record.id);
            byAlias.remove(record.alias);
        }
    }

    synchronized List<Participant> participants(Record record) {
        return new ArrayList<>(record.participants.values());
    }

    /**
     * @return false when the conference is not running
     */
    synchronized boolean setRecording(String conferenceId, boolean recording) {
        Record record = get(conferenceId);
        if (null == record) return false;
        record.recording = recording;
        return true;
    }
}
