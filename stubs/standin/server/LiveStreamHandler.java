// Stand-in for the live-stream back ends (not served here): callable cloud functions (/functions/<name>), followers and
// followings REST (/users/...), conference push and HLS calls (/api/v3/... and the messaging server's api/v3), the
// lambda channel and user-status calls (/lambda), the new CMLM group push (/newcmlm), the conferences' HLS output
// (/hls) and the conference service's recording webhook; live state and subscriptions are kept in memory.
package standin.server;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import standin.server.Directory.Member;
import standin.server.Http.Req;
import standin.server.Http.Res;

final class LiveStreamHandler {

    static final String SAVED_STREAMS_BUCKET = System.getProperty("standin.savedStreamsBucket", "cm-saved-streams");
    static final String THUMBNAIL_BUCKET = System.getProperty("standin.thumbnailBucket", "cm-stream-thumbnails");

    private final StandInServer server;
    private final Directory dir;
    /** Members currently live, with their stream details. */
    final Map<String, Map<String, Object>> liveUsers = new LinkedHashMap<>();
    /** Stream id to the member ids allowed to watch it. */
    final Map<String, List<String>> streamAudience = new LinkedHashMap<>();
    /** Conference id to {member_id, started_at} of the conferences HLS was enabled for. */
    final Map<String, Map<String, Object>> hlsConferences = new LinkedHashMap<>();
    private int nextChannel = 1;
    private int nextJob = 1;

    LiveStreamHandler(StandInServer server) {
        this.server = server;
        this.dir = server.dir;
    }

    // ------------------------------------------------------------------ cloud functions

    /** Firebase callable protocol: POST {"data":...} answers {"result":...} or {"error":{status,message}}. */
    Res functions(Req req) {
        Map<String, Object> body = Json.asObj(req.json());
        Map<String, Object> data = body == null ? null : Json.asObj(body.get("data"));
        if (!"POST".equals(req.method) || data == null) {
            return callError(400, "INVALID_ARGUMENT", "POST {\"data\":{...}} expected");
        }
        String memberId = Json.str(data, "member_id");
        Member member = dir.member(memberId);
        if (member == null) {
            return callError(400, "INVALID_ARGUMENT", "Unknown member " + memberId);
        }
        String signature = Json.str(data, "signature");
        if (signature != null && !signature.equalsIgnoreCase(Http.md5Hex(memberId + Json.str(data, "time_stamp")))) {
            return callError(401, "UNAUTHENTICATED", "Invalid signature");
        }
        String action = Json.str(data, "action");
        switch (req.path) {
            case "manageSubscriptions":
                return result(manageSubscriptions(member, action, Json.str(data, "device_endpoint_arn"), Json.str(data, "followed_id")));
            case "updateLiveStreamCustomGroupMembers": {
                Directory.CustomGroup group = dir.customGroups.get(MessagingHandler.parseInt(Json.str(data, "custom_group_id")));
                if (group == null || !group.ownerId.equals(memberId)) {
                    return callError(404, "NOT_FOUND", "No custom group " + Json.str(data, "custom_group_id"));
                }
                List<String> ids = new ArrayList<>();
                for (Member m : dir.customGroupMembers(group)) {
                    ids.add(m.id);
                }
                String stream = Json.str(data, "stream_id");
                if ("add".equals(action)) {
                    streamAudience.put(stream, ids);
                    // as the function does: each member allowed in the live-stream database, the share done as progress
                    FirebaseDatabase database = FirebaseDatabase.getInstance(req.origin() + "/rtdb/livestream");
                    for (int i = 0; database != null && i < ids.size(); i++) {
                        database.getReference("StreamAllowedViewers/" + stream + "/members/" + ids.get(i)).setValue(true);
                        database.getReference("StreamAllowedViewers/" + stream + "/progress").setValue(100L * (i + 1) / ids.size());
                    }
                } else {
                    streamAudience.remove(stream);
                }
                return result(Json.obj("status", true, "stream_id", stream, "members", ids));
            }
            case "updateLiveUser": {
                Map<String, Object> live = Json.obj("member_id", memberId, "stream_type", Json.str(data, "stream_type"),
                        "started_at", System.currentTimeMillis());
                liveUsers.put(memberId, live);
                int notified = server.sns.publishToTopic(liveTopic(memberId), Json.write(Json.obj("data", Json.obj(
                        "push_type", "live_stream", "member_id", memberId, "alert", member.name() + " is live now"))));
                return result(Json.obj("status", true, "message", "Live status updated", "notified", notified));
            }
            case "updateLiveFollowingOrCustom": {
                List<String> followers = new ArrayList<>();
                for (String id : String.valueOf(Json.str(data, "followers")).split(",")) {
                    if (dir.member(id.trim()) != null) {
                        followers.add(id.trim());
                    }
                }
                if ("delete".equals(action)) {
                    liveUsers.remove(memberId);
                    return result(Json.obj("status", true, "message", "Live stream ended", "notified", 0));
                }
                liveUsers.put(memberId, Json.obj("member_id", memberId, "stream_type", Json.str(data, "stream_type"),
                        "group_id", Json.str(data, "group_id"), "audience", followers, "started_at", System.currentTimeMillis()));
                int notified = 0;
                for (String id : followers) {
                    notified += server.sns.deliverToMember(id, Json.write(Json.obj("data", Json.obj("push_type", "live_stream",
                            "member_id", memberId, "stream_type", Json.str(data, "stream_type"), "alert", member.name() + " is live now"))));
                }
                return result(Json.obj("status", true, "message", "Audience updated", "notified", notified, "audience", followers));
            }
            default:
                return callError(404, "NOT_FOUND", "No function " + req.path);
        }
    }

    private Map<String, Object> manageSubscriptions(Member member, String action, String endpointArn, String followedId) {
        String endpoint = endpointArn == null ? "" : endpointArn;
        List<Object> changed = new ArrayList<>();
        switch (String.valueOf(action)) {
            case "loginAndAppUpdate":
            case "synchronize":
                if (!endpoint.isEmpty()) {
                    for (Map.Entry<String, Boolean> f : member.followings.entrySet()) {
                        if (f.getValue()) {
                            changed.add(server.sns.subscribe(liveTopic(f.getKey()), "application", endpoint));
                        }
                    }
                }
                break;
            case "logout":
                if (!endpoint.isEmpty()) {
                    changed.add(server.sns.unsubscribeEndpoint(endpoint));
                }
                break;
            case "followOrUnMute":
                if (dir.member(followedId) == null) {
                    return Json.obj("status", false, "message", "Unknown member " + followedId);
                }
                if (!member.followings.containsKey(followedId)) {
                    member.followingSince.put(followedId, System.currentTimeMillis());
                }
                member.followings.put(followedId, true);
                if (!endpoint.isEmpty()) {
                    changed.add(server.sns.subscribe(liveTopic(followedId), "application", endpoint));
                }
                break;
            case "unFollowOrMute":
                if (member.followings.containsKey(followedId)) {
                    member.followings.put(followedId, false);
                }
                for (Map.Entry<String, String[]> sub : new ArrayList<>(server.sns.subscriptions.entrySet())) {
                    if (sub.getValue()[0].equals(liveTopic(followedId)) && sub.getValue()[2].equals(endpoint)) {
                        server.sns.unsubscribe(sub.getKey());
                        changed.add(sub.getKey());
                    }
                }
                break;
            default:
                return Json.obj("status", false, "message", "Unknown action " + action);
        }
        return Json.obj("status", true, "action", action, "changed", changed);
    }

    String liveTopic(String memberId) {
        return server.sns.topicArn(StandInServer.TOPIC_PREFIX + "live-" + memberId);
    }

    private static Res result(Object value) {
        return Http.json(Json.obj("result", value));
    }

    private static Res callError(int status, String code, String message) {
        return Http.json(status, Json.obj("error", Json.obj("status", code, "message", message)));
    }

    // ------------------------------------------------------------------ followers and followings (root /users/...)

    Res users(Req req) {
        String[] s = req.path.split("/");
        Member m = s.length > 1 ? dir.member(s[1]) : null;
        if (m == null) {
            return Http.json(404, Json.obj("response", Json.obj("status", false, "message", "Unknown member")));
        }
        String ts = req.param("time_stamp");
        String sig = req.param("signature");
        if (ts == null || sig == null || !sig.equalsIgnoreCase(Http.md5Hex(m.id + ts))) {
            return Http.json(401, Json.obj("response", Json.obj("status", false, "message", "Invalid signature")));
        }
        int offset = Math.max(0, req.intParam("offset_value", 0));
        int limit = Math.max(1, req.intParam("limit_value", 50));
        if (s.length == 3 && s[2].equals("followers")) {
            List<Object> list = new ArrayList<>();
            for (Member f : dir.members.values()) {
                if (f.followings.containsKey(m.id)) {
                    list.add(Json.obj("user_id", f.id, "first_name", f.firstName, "last_name", f.lastName,
                            "following_since", Http.iso(f.followingSince.getOrDefault(m.id, 0L)), "thumbnail_url", thumbnail(req, f.id),
                            "notification_status", f.followings.get(m.id)));
                }
            }
            return wrap(Json.obj("followers", slice(list, offset, limit)), "Followers");
        }
        if (s.length == 3 && s[2].equals("followings")) {
            List<Object> followings = new ArrayList<>();
            for (Map.Entry<String, Boolean> f : m.followings.entrySet()) {
                Member x = dir.member(f.getKey());
                if (x != null) {
                    followings.add(Json.obj("user_id", x.id, "first_name", x.firstName, "last_name", x.lastName,
                            "following_since", Http.iso(m.followingSince.getOrDefault(x.id, 0L)), "thumbnail_url", thumbnail(req, x.id),
                            "notification_status", f.getValue()));
                }
            }
            List<Object> suggestions = new ArrayList<>();
            List<Member> near = new ArrayList<>(dir.frontline(m.id));
            if (dir.member(m.sponsorId) != null) {
                near.add(dir.member(m.sponsorId));
                near.addAll(dir.frontline(m.sponsorId));
            }
            for (Member x : near) {
                if (!x.id.equals(m.id) && !m.followings.containsKey(x.id) && x.canGoLive) {
                    suggestions.add(Json.obj("user_id", x.id, "first_name", x.firstName, "last_name", x.lastName,
                            "thumbnail_url", thumbnail(req, x.id)));
                }
            }
            return wrap(Json.obj("followings", slice(followings, offset, limit), "suggestions", suggestions), "Followings");
        }
        if (s.length >= 4 && s[2].equals("followings")) {
            Member target = dir.member(s[3]);
            if (target == null || target.id.equals(m.id)) {
                return Http.json(404, Json.obj("response", Json.obj("status", false, "message", "Unknown member " + s[3])));
            }
            if (s.length == 5 && s[4].equals("notifications")) {
                if (!m.followings.containsKey(target.id)) {
                    return Http.json(409, Json.obj("response", Json.obj("status", false, "message", "Not following " + target.id)));
                }
                boolean on = Http.truthy(req.param("notification_status"));
                m.followings.put(target.id, on);
                return wrap(Json.obj("notification_status", on), on ? "Notifications on" : "Notifications off");
            }
            boolean follow = Http.truthy(req.param("following_status"));
            if (follow) {
                if (!m.followings.containsKey(target.id)) {
                    m.followingSince.put(target.id, System.currentTimeMillis());
                    m.followings.put(target.id, true);
                }
            } else {
                m.followings.remove(target.id);
                m.followingSince.remove(target.id);
            }
            return wrap(Json.obj("target_member_id", target.id, "following_status", follow), follow ? "Followed" : "Unfollowed");
        }
        return Http.notFound(req.path);
    }

    private static String thumbnail(Req req, String id) {
        return req.origin() + "/s3/" + StandInServer.USER_BUCKET + "/profile_photos/" + id + "_m.jpg";
    }

    private static List<Object> slice(List<Object> list, int offset, int limit) {
        return offset >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(offset, Math.min(list.size(), offset + limit)));
    }

    private static Res wrap(Object data, String message) {
        return Http.json(Json.obj("response", Json.obj("status", true, "message", message, "data", data, "key", 200)));
    }

    // ------------------------------------------------------------------ conferences (/api/v3 at the root and on /msg)

    Res api(Req req) {
        String[] s = req.path.split("/");
        if (s.length >= 6 && s[0].equals("v3") && s[1].equals("users") && s[3].equals("conferences")) {
            return conference(req, s[2], s[4], s[5]);
        }
        return Http.notFound(req.path);
    }

    Res conference(Req req, String memberId, String conferenceId, String action) {
        Member m = dir.member(memberId);
        if (m == null) {
            return push(404, false, "Unknown member " + memberId, "");
        }
        Map<String, Object> body = Json.asObj(req.json());
        String ts = body != null ? Json.str(body, "time_stamp") : req.param("time_stamp");
        String sig = body != null ? Json.str(body, "signature") : req.param("signature");
        if (sig != null && !sig.equalsIgnoreCase(Http.md5Hex(memberId + ts))) {
            return push(401, false, "Invalid signature", "");
        }
        if (action.equals("enable_hls")) {
            Map<String, Object> live = liveUsers.computeIfAbsent(memberId, k -> Json.obj("member_id", k));
            String url = req.origin() + "/hls/" + conferenceId + "/index.m3u8";
            live.put("conference_id", conferenceId);
            live.put("hls_url", url);
            hlsConferences.putIfAbsent(conferenceId, Json.obj("member_id", memberId, "started_at", System.currentTimeMillis()));
            publishHlsUrl(req.origin(), memberId, url);
            return push(200, true, "HLS enabled", url);
        }
        if (action.equals("recording")) {
            // the conference service's recording webhook: the recording is kept in the saved-streams bucket and the
            // member's stream of that conference gets its recording fields, as the back end writes them
            String key = memberId + "/" + conferenceId + ".wav";
            server.s3.put(SAVED_STREAMS_BUCKET, key, java.util.Base64.getDecoder().decode(Json.str(body, "recording")), "audio/wav");
            publishRecording(req.origin(), memberId, conferenceId, Json.obj("conference_url", req.origin() + "/s3/"
                    + SAVED_STREAMS_BUCKET + "/" + key, "conference_key", key, "recording_id", Json.str(body, "recording_id"),
                    "thumbnail_bucket", THUMBNAIL_BUCKET));
            return push(200, true, "Recording stored", key);
        }
        if (action.equals("push_notification")) {
            int notified = 0;
            for (Member f : dir.members.values()) {
                if (Boolean.TRUE.equals(f.followings.get(memberId))) {
                    notified += server.sns.deliverToMember(f.id, Json.write(Json.obj("data", Json.obj("push_type", "live_stream",
                            "member_id", memberId, "conference_id", conferenceId, "conference_alias", req.param("conference_alias"),
                            "stream_id", req.param("stream_id"), "alert", req.param("member_name", m.name()) + " is live now"))));
                }
            }
            return push(200, true, "Followers notified", String.valueOf(notified));
        }
        return push(404, false, "Unknown conference call " + action, "");
    }

    /** As the back end does, the URL goes into the live-stream database: LiveUsers/<member> and the member's live stream. */
    private static void publishHlsUrl(String origin, String memberId, String url) {
        readLiveStreamNode(origin, "LiveUsers/" + memberId, (database, user) -> {
            Object stream = user == null ? null : user.get("stream_id");
            if (stream != null) {
                database.getReference("LiveUsers/" + memberId + "/conference_hls_url").setValue(url);
                database.getReference("LiveStreams/" + memberId + "/" + stream + "/conference_hls_url").setValue(url);
            }
        });
    }

    /** Writes the fields into every LiveStreams/<member>/<stream> of the conference in the live-stream database. */
    private static void publishRecording(String origin, String memberId, String conferenceId, Map<String, Object> fields) {
        readLiveStreamNode(origin, "LiveStreams/" + memberId, (database, all) -> {
            for (Map.Entry<String, Object> stream : all == null ? Json.obj().entrySet() : all.entrySet()) {
                if (conferenceId.equals(Json.str(Json.asObj(stream.getValue()), "conference_id"))) {
                    for (Map.Entry<String, Object> field : fields.entrySet()) {
                        database.getReference("LiveStreams/" + memberId + "/" + stream.getKey() + "/" + field.getKey())
                                .setValue(field.getValue());
                    }
                }
            }
        });
    }

    /** Reads a node of the live-stream database once, then hands the database and the node's value on. */
    private static void readLiveStreamNode(String origin, String path, BiConsumer<FirebaseDatabase, Map<String, Object>> then) {
        FirebaseDatabase database = FirebaseDatabase.getInstance(origin + "/rtdb/livestream");
        if (database == null) {
            return;
        }
        database.getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                then.accept(database, Json.asObj(snapshot.getValue()));
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    /** /hls/<conference>/index.m3u8 and /hls/<conference>/<n>.ts while the conference's broadcaster is live. */
    Res hls(Req req) {
        String[] s = req.path.split("/");
        Map<String, Object> hls = s.length == 2 ? hlsConferences.get(s[0]) : null;
        String memberId = hls == null ? null : (String) hls.get("member_id");
        if (memberId == null || !liveUsers.containsKey(memberId)) {
            return Http.notFound(req.path);
        }
        long current = (System.currentTimeMillis() - (Long) hls.get("started_at")) / (Hls.SEGMENT_SECONDS * 1000L);
        if (s[1].equals("index.m3u8")) {
            return Http.bytes(200, "application/vnd.apple.mpegurl", Hls.playlist(current).getBytes(StandardCharsets.UTF_8));
        }
        long n = s[1].matches("\\d{1,9}\\.ts") ? Long.parseLong(s[1].substring(0, s[1].length() - 3)) : -1;
        if (n < 0 || n > current) {
            return Http.notFound(req.path);
        }
        return Http.bytes(200, "video/mp2t", Hls.segment(n, dir.member(memberId).name(), s[0]));
    }

    private static Res push(int status, boolean success, String message, String data) {
        return Http.json(status, Json.obj("success", success, "application", "messaging", "message", message, "data", data));
    }

    // ------------------------------------------------------------------ lambda and new CMLM

    Res lambda(Req req) {
        String[] s = req.path.split("/");
        if (req.path.equals("user-status")) {
            // who may go live (to followers) and who with a custom group; the app sends no key here
            List<Object> live = new ArrayList<>();
            List<Object> custom = new ArrayList<>();
            for (Member m : dir.members.values()) {
                if (m.canGoLive) {
                    live.add(m.id);
                }
                if (m.canGoLiveWithCustom) {
                    custom.add(m.id);
                }
            }
            return Http.json(Json.obj("users_who_can_go_live", live, "users_who_can_go_live_with_custom", custom));
        }
        String key = req.header("x-api-key");
        if (key == null || key.isEmpty()) {
            return Http.json(403, Json.obj("message", "Forbidden"));
        }
        if (s.length == 3 && s[0].equals("users") && s[2].equals("channels") && "POST".equals(req.method)) {
            if (dir.member(s[1]) == null) {
                return Http.json(404, Json.obj("response", Json.obj("status", false, "message", "Unknown member")));
            }
            String channel = "channel-" + s[1] + "-" + nextChannel++;
            return Http.json(Json.obj("response", Json.obj("message", "Channel created", "status", true,
                    "data", Json.obj("channel_id", channel, "message", "Channel ready"))));
        }
        return Http.notFound(req.path);
    }

    Res newCmlm(Req req) {
        String key = req.header("x-api-key");
        if (key == null || key.isEmpty()) {
            return Http.json(403, Json.obj("message", "Forbidden"));
        }
        if (!req.path.equals("push-api/notifications/notify-group")) {
            return Http.notFound(req.path);
        }
        Map<String, Object> body = Json.asObj(req.json());
        Directory.CustomGroup group = body == null ? null : dir.customGroups.get(MessagingHandler.parseInt(Json.str(body, "groupId")));
        if (group == null || !group.ownerId.equals(Json.str(body, "senderId"))) {
            return Http.json(404, Json.obj("message", "No such group for this sender"));
        }
        int notified = 0;
        for (Member m : dir.customGroupMembers(group)) {
            notified += server.sns.deliverToMember(m.id, Json.write(Json.obj("data", Json.obj("push_type", "live_stream",
                    "member_id", Json.str(body, "senderId"), "conference_id", Json.str(body, "conferenceId"),
                    "conference_alias", Json.str(body, "conferenceAlias"), "stream_id", Json.str(body, "streamId"),
                    "stream_type", "custom", "alert", Json.str(body, "senderName") + " is live now"))));
        }
        return Http.json(Json.obj("message", "Notification sent to " + notified + " devices", "jobId", "job-" + nextJob++));
    }
}
