// Stand-in for the conferencing SDK (not served here): the conference service itself, which is not
// run here. It keeps the process's conferences in memory: ids and aliases, parameters, participants
// and recording; a stopped recording is handed to the app's back end (the stand-in server at the
// standin.url setting) as the service's recording webhook does.
package com.calvofen.sdk.services;

import com.calvofen.sdk.json.internal.MetadataHolder;
import com.calvofen.sdk.json.internal.ParamsHolder;
import com.calvofen.sdk.models.Participant;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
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
        long recordingStartedAt;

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
     * Stopping a running recording hands it, as recorded by the participant of that external id, to
     * the back end.
     *
     * @return false when the conference is not running
     */
    synchronized boolean setRecording(String conferenceId, boolean recording, String externalId) {
        Record record = get(conferenceId);
        if (null == record) return false;
        if (recording && !record.recording) record.recordingStartedAt = System.currentTimeMillis();
        if (!recording && record.recording) {
            postRecording(record, externalId, wav(System.currentTimeMillis() - record.recordingStartedAt));
        }
        record.recording = recording;
        return true;
    }

    /**
     * What the service recorded: the conference's sound for the time recording ran, as 8 kHz 8-bit
     * mono WAV. No media engine captures any here, so it is silence.
     */
    private static byte[] wav(long millis) {
        int samples = (int) (millis * 8);
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        Arrays.fill(wav.array(), 44, 44 + samples, (byte) 128);
        return wav.array();
    }

    /**
     * POSTs {recording_id, recording (base64)} to the back end's
     * api/v3/users/{externalId}/conferences/{id}/recording, off the caller's thread.
     */
    private static void postRecording(Record record, String externalId, byte[] media) {
        String base = System.getProperty("standin.url");
        if (null == base || null == externalId) return;
        String body = "{\"recording_id\":\"" + UUID.randomUUID() + "\",\"recording\":\""
                + Base64.getEncoder().encodeToString(media) + "\"}";
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(base + "/api/v3/users/" + externalId
                        + "/conferences/" + record.id + "/recording").openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                connection.getResponseCode();
                connection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }, "recording-webhook").start();
    }
}
