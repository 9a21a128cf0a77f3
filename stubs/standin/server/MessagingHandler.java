// Stand-in for the app's messaging server (not served here): in-memory mailboxes (inbox and folders, sent, trash, drafts,
// read states, delivery reports, search, counts, server actions), login/sign-up/tokens, profile, feedback, QuickChat REST.
package standin.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;

import standin.server.Directory.Member;
import standin.server.Http.Req;
import standin.server.Http.Res;

/**
 * Paths arrive below "/msg/"; an "api/v1/" prefix (the market form of the base URL) is ignored.
 * Member-scoped calls need a valid X-Token for that member, or, without a token, the app's
 * signature md5(member_id + time_stamp). Ids of messages, receipts and drafts share one sequence,
 * so every id the app stores locally is unique.
 */
final class MessagingHandler implements Http.Handler {

    static final String INBOX = "Inbox";
    private static final int PAGE = 15;

    static final class Message {
        int id;
        String senderId;
        String subject = "";
        String body = "";
        boolean isPrivate;
        boolean canReplyAll;
        boolean broadcasted;
        double fontSize;
        long createdAt;
        Integer replyToId;
        Integer forwardedFromId;
        boolean recalled;
        boolean senderDeleted;
        final List<Map<String, Object>> attachments = new ArrayList<>();
        final List<String> users = new ArrayList<>();
        /** Group name to member ids, for system, custom and report groups. */
        final Map<String, List<String>> groups = new LinkedHashMap<>();
        final List<Receipt> receipts = new ArrayList<>();
    }

    static final class Receipt {
        int id;
        Message message;
        String memberId;
        int folderId;
        int folderBeforeTrash;
        boolean read;
        long at;
        long readyToFetchId;
        /** "box" (a folder), "trash" or "deleted". */
        String state = "box";
    }

    static final class Draft {
        int id;
        final Map<String, String> fields = new LinkedHashMap<>();
        final List<Map<String, Object>> attachments = new ArrayList<>();
        String recipients = "{\"users\":[],\"groups\":[]}";
        String messageType = "COMPOSE";
        Integer parentId;
        boolean viaSent;
        long createdAt;
        long updatedAt;
    }

    static final class Folder {
        int id;
        String title;
        int order;
    }

    static final class Box {
        String memberId;
        Folder inbox;
        final List<Folder> folders = new ArrayList<>();
        final List<Receipt> receipts = new ArrayList<>();
        final List<Message> sent = new ArrayList<>();
        final Map<Integer, Draft> drafts = new LinkedHashMap<>();
        final List<Map<String, Object>> actions = new ArrayList<>();
    }

    private final StandInServer server;
    private final Directory dir;
    private final Map<String, Box> boxes = new LinkedHashMap<>();
    final List<Map<String, Object>> feedback = new ArrayList<>();
    final List<Map<String, Object>> activityLog = new ArrayList<>();
    final List<Map<String, Object>> encodeJobs = new ArrayList<>();
    /** QuickChat push requests as received: sender, thread, text and the receivers pushed. */
    final List<Map<String, Object>> chatPushes = new ArrayList<>();
    private int nextId = 100;
    private int nextFolderId = 11;
    private int nextActionId = 1;
    private long readySeq = 1;

    MessagingHandler(StandInServer server) {
        this.server = server;
        this.dir = server.dir;
        seed();
    }

    private void seed() {
        Message welcome = newMessage("1001", "Welcome to Cloud Messaging", "Hello team, this inbox is ready for use.", false, true);
        welcome.users.add("1002");
        welcome.users.add("1003");
        deliver(welcome);
        Message report = newMessage("1002", "Weekly report", "The weekly numbers are attached to the team folder.", false, false);
        report.users.add("1001");
        deliver(report);
    }

    // ------------------------------------------------------------------ dispatch

    @Override
    public Res handle(Req req) {
        String path = req.path;
        if (path.startsWith("api/v1/")) {
            path = path.substring("api/v1/".length());
        }
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        String[] s = path.isEmpty() ? new String[]{""} : path.split("/");
        String verb = req.verb();
        switch (s[0]) {
            case "login":
                return login(req);
            case "auto_login":
                return autoLogin(req);
            case "access_token":
                return accessToken(req);
            case "versioned_applications":
                return versions(req, s);
            default:
                break;
        }
        if (s[0].equals("api") && s.length >= 6 && s[1].equals("v3") && s[2].equals("users") && s[4].equals("conferences")) {
            // Signed in the JSON body (live-stream HLSData), not by token.
            return server.live.conference(req, s[3], s[5], s.length > 6 ? s[6] : "");
        }
        String me = auth(req);
        Box box = box(me);
        if (s[0].equals("api") && s.length > 3 && s[1].equals("v2") && s[2].equals("quick_chat")) {
            return quickChat(req, me, s[3]);
        }
        switch (s[0]) {
            case "signup":
                return signup(req, me, box);
            case "user_signature":
                return Http.json(Json.obj("success", true, "data", dir.member(me).signature));
            case "update_user_signature":
                dir.member(me).signature = req.param("user[signature]", "");
                action(box, "user_signature_updated", "0", "", 0);
                return ok(Json.obj("user_signature", dir.member(me).signature));
            case "feedbacks":
                feedback.add(Json.obj("member_id", me, "content", req.param("feedback[content]", ""),
                        "application_version", req.param("feedback[application_version]"), "at", Http.iso(now())));
                return ok(Json.obj("feedback_id", feedback.size()));
            case "activities":
            case "exceptions":
                activityLog.add(Json.obj("member_id", me, "kind", s[0], "fields", req.form, "at", Http.iso(now())));
                return ok(Json.obj("id", activityLog.size()));
            case "reply_all_limit":
                return ok(Json.obj("reply_all_limit", 20));
            case "v2_login": {
                String details = req.param("application_name", "app") + ":" + Http.md5Hex(me + "-v2-" + nextId);
                dir.v2Credentials.add(details);
                return ok(Json.obj("login_details", details));
            }
            case "avatars":
                return avatars(req, me, s);
            case "quick_chat":
                return quickChat(req, me, s.length > 1 ? s[1] : "");
            case "folders":
                return folders(req, box, s, verb);
            case "received_messages":
                return received(req, box, s, verb);
            case "archived_received_messages":
                return trash(req, box, s, verb);
            case "messages":
                return sentMessages(req, box, s, verb);
            case "draft_messages":
                return drafts(req, box, s, verb);
            default:
                return Http.notFound(req.path);
        }
    }

    // ------------------------------------------------------------------ accounts and tokens

    private Res login(Req req) {
        String username = req.param("user[username]", req.param("username"));
        String password = req.param("user[password]", req.param("password"));
        Directory.Account account = dir.authenticate(username, password);
        if (account == null) {
            return Http.json(401, Json.obj("success", false, "message", "Invalid member id or password",
                    "response", Json.obj("status", false, "message", "Invalid member id or password")));
        }
        Map<String, Object> data = Json.obj("users", accountUsers(dir, account), "settings", settings(req));
        return Http.json(Json.obj("success", true, "data", data,
                "response", Json.obj("status", true, "message", "Logged in", "data", data)));
    }

    /** One entry per member of the account, with the keys the app saves its session from, and fresh tokens. */
    static List<Object> accountUsers(Directory dir, Directory.Account account) {
        List<Object> users = new ArrayList<>();
        for (String memberId : account.memberIds) {
            Member m = dir.member(memberId);
            if (m == null) {
                continue;
            }
            Directory.Token token = dir.issueToken(memberId);
            users.add(Json.obj("member_id", m.id, "user_id", account.username, "first_name", m.firstName,
                    "last_name", m.lastName, "session_key", dir.issueSession(memberId),
                    "access_token", token.access, "refresh_token", token.refresh));
        }
        return users;
    }

    /** The API settings the app stores after login (Utility.saveApiSettings). */
    static Map<String, Object> settings(Req req) {
        String web = req.origin() + "/web/";
        return Json.obj("TAC", web + "terms.html", "PRIVACY_POLICY", web + "privacy.html", "EULA", web + "eula.html",
                "S3_BUCKET", StandInServer.USER_BUCKET, "MEDIA_S3_BUCKET", StandInServer.MEDIA_BUCKET,
                "FEATURES_CONFIGURATION_BASE_URL", req.origin() + "/config/",
                "FEATURES_CONFIGURATION_BASE_URL_BETA", req.origin() + "/config/",
                "EMOJI_MAP_BASE_URL", req.origin() + "/emoji/");
    }

    private Res autoLogin(Req req) {
        Directory.Account account = dir.authenticate(req.param("user[username]"), req.param("user[password]"));
        String selected = req.param("select_member_id");
        if (account == null || (selected != null && !selected.isEmpty() && !account.memberIds.contains(selected))) {
            return Http.json(401, Json.obj("response", Json.obj("status", false, "message", "Invalid credentials")));
        }
        Directory.Token token = dir.issueToken(selected == null || selected.isEmpty() ? account.memberIds.get(0) : selected);
        return Http.json(Json.obj("response", Json.obj("status", true, "message", "Logged in",
                "data", Json.obj("user", tokenJson(token)))));
    }

    /** Refresh: JSON {"user":{"refresh_token":...}} or the form field user=&lt;that JSON&gt;. */
    private Res accessToken(Req req) {
        Map<String, Object> user = Json.asObj(Json.asObj(req.json()) == null ? null : Json.asObj(req.json()).get("user"));
        if (user == null && req.param("user") != null) {
            try {
                user = Json.asObj(Json.parse(req.param("user")));
            } catch (IllegalArgumentException e) {
                user = null;
            }
        }
        String refresh = user == null ? req.param("user[refresh_token]") : Json.str(user, "refresh_token");
        Directory.Token token = dir.refresh(refresh);
        if (token == null) {
            return Http.json(401, Json.obj("response", Json.obj("status", false, "message", "Invalid or expired refresh token")));
        }
        Map<String, Object> pair = tokenJson(token);
        return Http.json(Json.obj("response", Json.obj("status", true, "message", "Token refreshed",
                "data", Json.obj("users", pair, "user", pair))));
    }

    private static Map<String, Object> tokenJson(Directory.Token token) {
        return Json.obj("access_token", token.access, "refresh_token", token.refresh);
    }

    /**
     * The member a call acts for. A non-empty X-Token must be live and belong to the member named
     * in the request; without one the request must carry the app's signature.
     */
    private String auth(Req req) {
        String member = req.param("member_id");
        if (member == null || member.isEmpty()) {
            member = req.param("ltdid");
        }
        String token = req.header("X-Token");
        if (token != null && !token.isEmpty()) {
            int code = dir.checkAccess(token);
            if (code != Directory.TOKEN_OK) {
                throw tokenError(code);
            }
            String owner = dir.tokenMember(token);
            if (member != null && !member.isEmpty() && !owner.equals(member)) {
                throw tokenError(Directory.INSUFFICIENT_SCOPE);
            }
            return requireMember(owner);
        }
        String ts = req.param("time_stamp");
        String sig = req.param("signature");
        if (member != null && !member.isEmpty() && ts != null && sig != null && sig.equalsIgnoreCase(Http.md5Hex(member + ts))) {
            return requireMember(member);
        }
        if (sig != null && !sig.isEmpty()) {
            throw Http.fail(401, Json.obj("success", false, "message", "Invalid signature"));
        }
        throw tokenError(Directory.EMPTY_TOKEN);
    }

    private String requireMember(String id) {
        if (dir.member(id) == null) {
            throw Http.fail(404, Json.obj("success", false, "message", "Unknown member " + id));
        }
        return id;
    }

    static Http.Fail tokenError(int key) {
        String message = key == Directory.EXPIRED_TOKEN ? "Access token expired" : key == Directory.INVALID_TOKEN
                ? "Invalid access token" : key == Directory.INSUFFICIENT_SCOPE ? "Token does not belong to this member"
                : "Access token required";
        return Http.fail(401, Json.obj("success", false, "message", message,
                "response", Json.obj("status", false, "key", key, "message", message)));
    }

    private Res signup(Req req, String me, Box box) {
        Member m = dir.member(me);
        return ok(Json.obj("latest_action_id", nextActionId - 1, "inbox_id", box.inbox.id, "user_signature", m.signature,
                "first_name", m.firstName, "last_name", m.lastName,
                "settings", Json.obj("IMAGE_LONG_EDGE", 960, "VIDEO_LONG_EDGE", 1280, "VIDEO_BITRATE", 1500000,
                        "TAC", req.origin() + "/web/terms.html", "PRIVACY_POLICY", req.origin() + "/web/privacy.html",
                        "EULA", req.origin() + "/web/eula.html")));
    }

    private Res versions(Req req, String[] s) {
        if (s.length > 1 && s[1].equals("show_build_notes")) {
            return server.content.buildNotes(req);
        }
        return ok(Json.obj("versioned_application", Json.obj("versioned_application", server.versionJson())));
    }

    private Res avatars(Req req, String me, String[] s) {
        String key = "profile_photos/" + me + "_m.jpg";
        String thumb = "profile_photos/" + me + "_t.jpg";
        if ("DELETE".equals(req.verb())) {
            if (s.length > 1 && !s[1].equals(me)) {
                return Http.json(403, Json.obj("success", false, "message", "Not your picture"));
            }
            boolean removed = server.s3.delete(StandInServer.USER_BUCKET, key);
            server.s3.delete(StandInServer.USER_BUCKET, thumb);
            return Http.json(removed ? 200 : 404, Json.obj("success", removed, "message", removed ? "Picture removed" : "No picture"));
        }
        Http.Part part = req.parts.get("profile_pic_file");
        if (part == null || part.data.length == 0) {
            return Http.json(422, Json.obj("success", false, "message", "profile_pic_file is required"));
        }
        server.s3.put(StandInServer.USER_BUCKET, key, part.data, "image/jpeg");
        server.s3.put(StandInServer.USER_BUCKET, thumb, part.data, "image/jpeg");
        return ok(Json.obj("avatar_key", key, "size", part.data.length));
    }

    // ------------------------------------------------------------------ QuickChat REST

    private Res quickChat(Req req, String me, String action) {
        if (action.equals("encode_attachment")) {
            String s3key = req.param("s3key", "");
            String bucket = server.s3.bucketHolding(s3key);
            if (bucket == null) {
                return Http.json(404, Json.obj("success", false, "message", "No uploaded object " + s3key));
            }
            Map<String, Object> job = Json.obj("id", encodeJobs.size() + 1, "member_id", me, "bucket", bucket, "s3key", s3key,
                    "attachment_type", req.param("attachment_type"), "thread_id", req.param("thread_id"),
                    "message_id", req.param("message_id"), "status", "encoded", "at", Http.iso(now()));
            encodeJobs.add(job);
            // The encoder stores the playable copy beside the upload as enc_<name> (no transcoding: the same bytes),
            // then clears the message's pending flag in the QuickChat realtime database this server's origin hosts
            // (/rtdb/quickchat, an in-process stand-in reached through its public API).
            int slash = s3key.lastIndexOf('/') + 1;
            server.s3.put(bucket, s3key.substring(0, slash) + "enc_" + s3key.substring(slash), server.s3.get(bucket, s3key).data, "video/mp4");
            com.google.firebase.database.FirebaseDatabase database =
                    com.google.firebase.database.FirebaseDatabase.getInstance(req.origin() + "/rtdb/quickchat");
            String threadId = req.param("thread_id", "");
            String messageId = req.param("message_id", "");
            if (database != null && !threadId.isEmpty() && !messageId.isEmpty()) {
                database.getReference("threads/" + threadId + "/messages/" + messageId + "/is_pending").setValue(0);
            }
            return ok(job);
        }
        if (action.equals("send_push_notification")) {
            List<Object> receivers = Json.asArr(parseQuietly(req.param("receivers", "[]")));
            Map<String, Object> thread = Json.asObj(parseQuietly(req.param("thread", "{}")));
            int delivered = 0;
            List<Object> targets = new ArrayList<>();
            if (receivers != null) {
                for (Object o : receivers) {
                    Map<String, Object> r = Json.asObj(o);
                    String id = Json.str(r, "id");
                    if (id == null || id.equals(me)) {
                        continue;
                    }
                    Map<String, Object> data = Json.obj("alert", text(req, "text"), "title", req.param("title", ""),
                            "sender_name", req.param("sender_name", ""), "push_type", req.param("push_type", "quickchat"),
                            "chat_message_id", req.param("chat_message_id", ""), "sound", Json.str(r, "sound"),
                            "thread", thread == null ? null : Json.write(thread));
                    delivered += server.sns.deliverToMember(id, Json.write(Json.obj("data", data)));
                    targets.add(id);
                }
            }
            chatPushes.add(Json.obj("sender", me, "thread", thread, "text", text(req, "text"), "receivers", targets));
            return ok(Json.obj("receivers", targets, "delivered", delivered));
        }
        return Http.notFound("quick_chat/" + action);
    }

    private static Object parseQuietly(String text) {
        try {
            return Json.parse(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ folders

    private Res folders(Req req, Box box, String[] s, String verb) {
        if (s.length == 1 && "GET".equals(verb)) {
            List<Object> list = new ArrayList<>();
            for (Folder f : orderedFolders(box)) {
                list.add(Json.obj("id", f.id, "title", f.title, "position", f.order));
            }
            return ok(Json.obj("folders", list));
        }
        if (s.length == 1 && "POST".equals(verb)) {
            String name = req.param("name", "").trim();
            String problem = folderNameProblem(box, name, null);
            if (problem != null) {
                return Http.json(422, Json.obj("success", false, "message", problem));
            }
            Folder f = new Folder();
            f.id = nextFolderId++;
            f.title = name;
            f.order = box.folders.size();
            box.folders.add(f);
            return ok(Json.obj("folder_id", f.id, "title", f.title));
        }
        if (s.length == 2 && s[1].equals("reorder")) {
            int order = 1;
            for (String id : req.csv("folder_ids")) {
                Folder f = folder(box, parseInt(id));
                if (f != null && f != box.inbox) {
                    f.order = order++;
                }
            }
            return ok(Json.obj("folder_ids", req.csv("folder_ids")));
        }
        Folder f = s.length == 2 ? folder(box, parseInt(s[1])) : null;
        if (f == null || f == box.inbox) {
            return Http.json(f == null ? 404 : 422, Json.obj("success", false, "message", f == null ? "No such folder" : "The inbox cannot be changed"));
        }
        if ("PUT".equals(verb)) {
            String name = req.param("name", "").trim();
            String problem = folderNameProblem(box, name, f);
            if (problem != null) {
                return Http.json(422, Json.obj("success", false, "message", problem));
            }
            f.title = name;
            return ok(Json.obj("folder_id", f.id, "title", f.title));
        }
        if ("DELETE".equals(verb)) {
            List<String> trashed = new ArrayList<>();
            for (Receipt r : box.receipts) {
                if (r.state.equals("box") && r.folderId == f.id) {
                    toTrash(r, box.inbox.id);
                    trashed.add(String.valueOf(r.id));
                }
            }
            box.folders.remove(f);
            if (!trashed.isEmpty()) {
                action(box, "delte_selected_messages", String.join(",", trashed), f.title, f.id);
            }
            return ok(Json.obj("folder_id", f.id, "trashed_messages", trashed.size()));
        }
        return Http.notFound(req.path);
    }

    private String folderNameProblem(Box box, String name, Folder self) {
        if (name.isEmpty()) {
            return "Folder name is required";
        }
        for (String reserved : new String[]{INBOX, "Sent", "Trash", "Draft", "Drafts", "Outbox"}) {
            if (reserved.equalsIgnoreCase(name)) {
                return "The name " + name + " is reserved";
            }
        }
        for (Folder f : box.folders) {
            if (f != self && f.title.equalsIgnoreCase(name)) {
                return "A folder named " + name + " already exists";
            }
        }
        if (self == null && box.folders.size() > 15) {
            return "No more than 15 folders";
        }
        return null;
    }

    private List<Folder> orderedFolders(Box box) {
        List<Folder> list = new ArrayList<>(box.folders);
        list.sort(Comparator.comparingInt((Folder f) -> f == box.inbox ? -1 : f.order));
        return list;
    }

    private Folder folder(Box box, int id) {
        for (Folder f : box.folders) {
            if (f.id == id) {
                return f;
            }
        }
        return null;
    }

    /** The folder a folder_id parameter names; empty or 0 means the inbox, an unknown id a folder with no messages. */
    private Folder folderParam(Req req, Box box) {
        int id = parseInt(req.param("folder_id", ""));
        Folder f = folder(box, id);
        if (f == null && id > 0) {
            f = new Folder();
            f.id = -1;
            f.title = "";
        }
        return f == null ? box.inbox : f;
    }

    // ------------------------------------------------------------------ received messages

    private Res received(Req req, Box box, String[] s, String verb) {
        String sub = s.length > 1 ? s[1] : "";
        if (s.length == 1 && "GET".equals(verb)) {
            List<Receipt> all = boxed(box, null);
            int unread = 0;
            for (Receipt r : all) {
                if (!r.read) {
                    unread++;
                }
            }
            List<Receipt> page = page(all, req.intParam("page", 1), req.intParam("per_page", PAGE));
            return listing(req, box, "received_messages", receiptsJson(box, page), Json.obj("unread_count", unread,
                    "total_count", all.size()));
        }
        switch (sub) {
            case "mobile_index": {
                List<Receipt> all = boxed(box, folderParam(req, box));
                List<Receipt> page = page(all, req.intParam("page", 1), req.intParam("per_page", PAGE));
                return listing(req, box, "received_messages", receiptsJson(box, page), Json.obj("total_count", all.size()));
            }
            case "older_irrespective_folder": {
                List<Receipt> page = page(boxed(box, null), req.intParam("page", 1), req.intParam("per_page", 100));
                return listing(req, box, "received_messages", receiptsJson(box, page), Json.obj());
            }
            case "search": {
                String q = req.param("q", "").trim().toLowerCase(Locale.ROOT);
                if (q.isEmpty()) {
                    return Http.json(Json.obj("success", false, "message", "Search text is required"));
                }
                List<Receipt> hits = new ArrayList<>();
                for (Receipt r : boxed(box, null)) {
                    Member sender = dir.member(r.message.senderId);
                    String text = (r.message.subject + " " + r.message.body + " " + (sender == null ? "" : sender.name())).toLowerCase(Locale.ROOT);
                    if (text.contains(q)) {
                        hits.add(r);
                    }
                }
                List<Receipt> page = page(hits, req.intParam("page", 1), req.intParam("per_page", PAGE));
                return listing(req, box, "received_messages", receiptsJson(box, page), Json.obj("total_count", hits.size()));
            }
            case "cross_platform_sync":
                return crossSync(req, box, "box");
            case "mark_as_read_bulk":
            case "mark_as_unread_bulk": {
                boolean read = sub.equals("mark_as_read_bulk");
                List<String> ids = new ArrayList<>(new LinkedHashSet<>(req.csv("received_message_ids")));
                List<String> done = new ArrayList<>();
                for (String id : ids) {
                    Receipt r = receipt(box, parseInt(id));
                    if (r != null && !r.state.equals("deleted")) {
                        r.read = read;
                        done.add(id);
                    }
                }
                if (done.isEmpty()) {
                    return Http.json(404, Json.obj("success", false, "message", "No such messages"));
                }
                String name = (read ? "read_" : "unread_") + (done.size() == 1 ? "single_message" : "selected_messages");
                action(box, name, String.join(",", done), "", 0);
                return ok(Json.obj("received_message_ids", done));
            }
            case "set_bulk_folder": {
                Folder target = folder(box, parseInt(req.param("folder_id", "")));
                if (target == null) {
                    return Http.json(404, Json.obj("success", false, "message", "No such folder"));
                }
                List<String> moved = new ArrayList<>();
                for (String id : req.csv("received_message_ids")) {
                    Receipt r = receipt(box, parseInt(id));
                    if (r != null && r.state.equals("box")) {
                        r.folderId = target.id;
                        r.readyToFetchId = readySeq++;
                        moved.add(id);
                    }
                }
                if (moved.isEmpty()) {
                    return Http.json(404, Json.obj("success", false, "message", "No such messages"));
                }
                action(box, "change_folder_bulk", String.join(",", moved), target.title, target.id);
                return ok(Json.obj("moved", moved, "folder_id", target.id));
            }
            case "destroy_collection": {
                List<String> trashed = new ArrayList<>();
                for (String id : req.csv("received_message_ids")) {
                    Receipt r = receipt(box, parseInt(id));
                    if (r != null && r.state.equals("box")) {
                        toTrash(r, r.folderId);
                        trashed.add(id);
                    }
                }
                if (trashed.isEmpty()) {
                    return Http.json(404, Json.obj("success", false, "message", "No such messages"));
                }
                action(box, "delte_selected_messages", String.join(",", trashed), "", 0);
                return ok(Json.obj("deleted", trashed));
            }
            case "destroy_all": {
                Folder f = folderParam(req, box);
                List<String> trashed = new ArrayList<>();
                for (Receipt r : boxed(box, f)) {
                    toTrash(r, r.folderId);
                    trashed.add(String.valueOf(r.id));
                }
                action(box, "delete_all", String.join(",", trashed), f.title, f.id);
                return ok(Json.obj("deleted", trashed.size()));
            }
            default:
                break;
        }
        String act = s.length > 2 ? s[2] : "";
        if (act.equals("older") || act.equals("newer")) {
            return directional(req, box, "received_messages", act, parseInt(sub));
        }
        Receipt r = receipt(box, parseInt(sub));
        if (r == null || r.state.equals("deleted")) {
            if (act.equals("reply") || act.equals("reply_all") || act.equals("forward")) {
                return sourceDeleted();
            }
            return Http.json(404, Json.obj("success", false, "message", "No such message"));
        }
        switch (act) {
            case "":
                if ("DELETE".equals(verb)) {
                    toTrash(r, r.folderId);
                    action(box, "delete_single_message", String.valueOf(r.id), folderTitle(box, r.folderBeforeTrash), r.folderBeforeTrash);
                    return ok(Json.obj("id", r.id));
                }
                return ok(Json.obj("received_message", receiptJson(box, r)));
            case "reply":
            case "reply_all":
            case "forward":
                if (r.message.recalled) {
                    return sourceDeleted();
                }
                return send(req, box, r.message, act, "received_messages");
            case "recipient_status":
                return statuses(r.message);
            case "recipients_group_detail":
                return groupDetail(req, r.message);
            default:
                return Http.notFound(req.path);
        }
    }

    private Res sourceDeleted() {
        return Http.json(Json.obj("success", false, "message", "The original message was deleted",
                "data", Json.obj("source_deleted", true)));
    }

    // ------------------------------------------------------------------ trash

    private Res trash(Req req, Box box, String[] s, String verb) {
        String sub = s.length > 1 ? s[1] : "";
        if (s.length == 1 || sub.equals("mobile_index")) {
            List<Receipt> all = trashed(box);
            return listing(req, box, "archived_received_messages", receiptsJson(box,
                    page(all, req.intParam("page", 1), req.intParam("per_page", PAGE))), Json.obj("total_count", all.size()));
        }
        if (sub.equals("cross_platform_sync")) {
            return crossSync(req, box, "trash");
        }
        if (sub.equals("destroy_all")) {
            List<String> ids = new ArrayList<>();
            for (Receipt r : trashed(box)) {
                r.state = "deleted";
                ids.add(String.valueOf(r.id));
            }
            action(box, "delete_all", String.join(",", ids), "Trash", 0);
            return ok(Json.obj("deleted", ids.size()));
        }
        Receipt r = receipt(box, parseInt(sub));
        String act = s.length > 2 ? s[2] : "";
        if (act.equals("older") || act.equals("newer")) {
            return directional(req, box, "archived_received_messages", act, parseInt(sub));
        }
        if (r == null || !r.state.equals("trash")) {
            return Http.json(404, Json.obj("success", false, "message", "No such message in trash"));
        }
        if (act.equals("restore")) {
            Folder f = folder(box, r.folderBeforeTrash);
            r.folderId = f == null ? box.inbox.id : f.id;
            r.state = "box";
            r.readyToFetchId = readySeq++;
            return ok(Json.obj("id", r.id, "folder_id", r.folderId));
        }
        if (act.isEmpty() && "DELETE".equals(verb)) {
            r.state = "deleted";
            action(box, "delete_single_message", String.valueOf(r.id), "Trash", 0);
            return ok(Json.obj("id", r.id));
        }
        return Http.notFound(req.path);
    }

    // ------------------------------------------------------------------ sent messages

    private Res sentMessages(Req req, Box box, String[] s, String verb) {
        if (s.length == 1) {
            if ("POST".equals(verb)) {
                return send(req, box, null, "compose", "messages");
            }
            List<Message> all = sentList(box);
            return listing(req, box, "messages", sentJson(page(all, req.intParam("page", 1), req.intParam("per_page", PAGE))),
                    Json.obj("total_count", all.size()));
        }
        String sub = s[1];
        if (sub.equals("mobile_index")) {
            List<Message> all = sentList(box);
            return listing(req, box, "messages", sentJson(page(all, req.intParam("page", 1), req.intParam("per_page", PAGE))),
                    Json.obj("total_count", all.size()));
        }
        if (sub.equals("cross_platform_sync")) {
            return crossSync(req, box, "sent");
        }
        String act = s.length > 2 ? s[2] : "";
        if (act.equals("older") || act.equals("newer")) {
            return directional(req, box, "messages", act, parseInt(sub));
        }
        Message m = sentMessage(box, parseInt(sub.split(",")[0]));
        if (m == null) {
            if (act.equals("reply") || act.equals("reply_all") || act.equals("forward")) {
                return sourceDeleted();
            }
            return Http.json(404, Json.obj("success", false, "message", "No such sent message"));
        }
        switch (act) {
            case "":
                if ("DELETE".equals(verb)) {
                    m.senderDeleted = true;
                    action(box, "delete_single_message", String.valueOf(m.id), "Sent", 0);
                    return ok(Json.obj("id", m.id));
                }
                return ok(Json.obj("message", Json.obj("message", sentMessageJson(m))));
            case "recall": {
                int recalled = 0;
                for (Receipt r : m.receipts) {
                    if (!r.state.equals("deleted")) {
                        r.state = "deleted";
                        recalled++;
                        action(box(r.memberId), "delete_single_message", String.valueOf(r.id), folderTitle(box(r.memberId), r.folderId), r.folderId);
                    }
                }
                m.recalled = true;
                return ok(Json.obj("id", m.id, "recalled_from", recalled));
            }
            case "resend": {
                if (m.recalled) {
                    return Http.json(422, Json.obj("success", false, "message", "A recalled message cannot be resent"));
                }
                for (Receipt r : m.receipts) {
                    Box rb = box(r.memberId);
                    if (!r.state.equals("box")) {
                        r.state = "box";
                        r.folderId = rb.inbox.id;
                    }
                    r.read = false;
                    r.at = now();
                    r.readyToFetchId = readySeq++;
                }
                return ok(Json.obj("id", m.id, "recipients", m.receipts.size()));
            }
            case "reply":
            case "reply_all":
            case "forward":
                return send(req, box, m, act, "messages");
            case "recipient_status":
                return statuses(m);
            case "recipients_group_detail":
                return groupDetail(req, m);
            default:
                return Http.notFound(req.path);
        }
    }

    // ------------------------------------------------------------------ drafts

    private Res drafts(Req req, Box box, String[] s, String verb) {
        String sub = s.length > 1 ? s[1] : "";
        if (sub.isEmpty() && "POST".equals(verb)) {
            Draft d = new Draft();
            d.id = nextId++;
            d.createdAt = now();
            fillDraft(req, d);
            box.drafts.put(d.id, d);
            action(box, "draft_message_update", String.valueOf(d.id), "Draft", 0);
            return ok(Json.obj("id", d.id, "draft_messages", Json.obj("id", d.id)));
        }
        if (sub.isEmpty() || sub.equals("mobile_index")) {
            List<Draft> all = draftList(box);
            return listing(req, box, "draft_messages", draftsJson(box, page(all, req.intParam("page", 1), req.intParam("per_page", PAGE))),
                    Json.obj("total_count", all.size()));
        }
        switch (sub) {
            case "cross_platform_sync":
                return crossSync(req, box, "draft");
            case "fetch_draft_messages": {
                List<Draft> found = new ArrayList<>();
                for (String id : req.csv("message_ids")) {
                    Draft d = box.drafts.get(parseInt(id));
                    if (d != null) {
                        found.add(d);
                    }
                }
                return listing(req, box, "draft_messages", draftsJson(box, found), Json.obj());
            }
            case "destroy_collection": {
                List<String> gone = new ArrayList<>();
                for (String id : req.csv("draft_message_ids")) {
                    if (box.drafts.remove(parseInt(id)) != null) {
                        gone.add(id);
                    }
                }
                if (gone.isEmpty()) {
                    return Http.json(404, Json.obj("success", false, "message", "No such drafts"));
                }
                action(box, "delte_selected_messages", String.join(",", gone), "Draft", 0);
                return ok(Json.obj("deleted", gone));
            }
            default:
                break;
        }
        String act = s.length > 2 ? s[2] : "";
        if (act.equals("older") || act.equals("newer")) {
            return directional(req, box, "draft_messages", act, parseInt(sub));
        }
        Draft d = box.drafts.get(parseInt(sub));
        if (d == null) {
            return Http.json(404, Json.obj("success", false, "message", "No such draft"));
        }
        if (act.isEmpty() && "PUT".equals(verb)) {
            fillDraft(req, d);
            action(box, "draft_message_update", String.valueOf(d.id), "Draft", 0);
            return ok(Json.obj("id", d.id, "draft_messages", Json.obj("id", d.id)));
        }
        if (act.isEmpty() && "DELETE".equals(verb)) {
            box.drafts.remove(d.id);
            action(box, "delete_single_message", String.valueOf(d.id), "Draft", 0);
            return ok(Json.obj("id", d.id));
        }
        if (act.equals("reply") || act.equals("reply_all") || act.equals("forward")) {
            Message parent = null;
            if (d.parentId != null) {
                if (d.viaSent) {
                    parent = sentMessage(box, d.parentId);
                } else {
                    Receipt r = receipt(box, d.parentId);
                    parent = r == null || r.state.equals("deleted") ? null : r.message;
                }
            }
            if (parent == null || parent.recalled) {
                return sourceDeleted();
            }
            return send(req, box, parent, act, "draft_messages");
        }
        if (act.isEmpty()) {
            return ok(Json.obj("draft_message", draftJson(box, d)));
        }
        return Http.notFound(req.path);
    }

    private void fillDraft(Req req, Draft d) {
        for (String key : new String[]{"subject", "body", "private", "can_reply_all", "font_size"}) {
            String value = req.param("message[" + key + "]");
            if (value != null) {
                d.fields.put(key, key.equals("subject") || key.equals("body") ? StringEscapeUtils.unescapeJava(value) : value);
            }
        }
        d.viaSent = Http.truthy(req.param("via_sent"));
        d.messageType = req.param("draft_message_detail[message_type]", d.messageType);
        d.recipients = req.param("draft_message_detail[recipients]", d.recipients);
        String parent = req.param("parent_id");
        d.parentId = parent == null || parent.isEmpty() ? d.parentId : Integer.valueOf(parseInt(parent));
        d.attachments.clear();
        d.attachments.addAll(attachments(req));
        d.updatedAt = now();
    }

    // ------------------------------------------------------------------ sending

    /**
     * Sends a compose, reply, reply-all or forward. Recipients come from the form; a reply adds
     * the parent's sender, a reply-all also the parent's other recipients. message[id] names the
     * draft being sent, which is then removed.
     */
    private Res send(Req req, Box box, Message parent, String kind, String responseKey) {
        String me = box.memberId;
        Message m = newMessage(me, text(req, "message[subject]"), text(req, "message[body]"),
                Http.truthy(req.param("message[private]")), Http.truthy(req.param("message[can_reply_all]")));
        m.fontSize = parseDouble(req.param("message[font_size]"));
        m.attachments.addAll(attachments(req));
        for (String id : req.params("recipient_users")) {
            addUser(m, id.replace("\"", "").trim());
        }
        for (String name : req.params("recipient_groups")) {
            List<Member> members = dir.systemGroupMembers(me, name);
            if (members != null) {
                m.groups.put(name, ids(members));
            } else if (name.trim().equalsIgnoreCase(StandInServer.MY_CONNECTIONS)) {
                m.groups.put(name, new ArrayList<>(dir.member(me).connections));
            }
        }
        for (String id : req.params("recipient_custom_groups")) {
            Directory.CustomGroup g = dir.customGroups.get(parseInt(id));
            if (g == null) {
                g = dir.customGroupNamed(me, id);
            }
            if (g != null && g.ownerId.equals(me)) {
                m.groups.put(g.name, ids(dir.customGroupMembers(g)));
            }
        }
        for (String id : req.params("recipient_report_groups")) {
            List<Member> members = ReportHandler.groupMembers(dir, me, id);
            if (members != null) {
                m.groups.put(ReportHandler.groupName(id), ids(members));
            }
        }
        if (parent != null) {
            if (kind.equals("forward")) {
                m.forwardedFromId = parent.id;
            } else {
                m.replyToId = parent.id;
                if (!parent.senderId.equals(me)) {
                    addUser(m, parent.senderId);
                } else {
                    for (String id : parent.users) {
                        addUser(m, id);
                    }
                }
                if (kind.equals("reply_all")) {
                    if (!parent.canReplyAll && !parent.senderId.equals(me)) {
                        return Http.json(422, Json.obj("success", false, "message", "Reply to all is not allowed for this message"));
                    }
                    for (Receipt r : parent.receipts) {
                        addUser(m, r.memberId);
                    }
                }
            }
        }
        m.users.remove(me);
        for (List<String> ids : m.groups.values()) {
            ids.remove(me);
        }
        m.broadcasted = !m.groups.isEmpty();
        if (recipientsOf(m).isEmpty()) {
            return Http.json(422, Json.obj("success", false, "message", "No valid recipients"));
        }
        String draftId = req.param("message[id]");
        if (draftId != null && box.drafts.remove(parseInt(draftId)) != null) {
            action(box, "delete_single_message", draftId, "Draft", 0);
        }
        deliver(m);
        action(box, "message_sending_complete", String.valueOf(m.id), "Sent", 0);
        return ok(Json.obj("id", m.id, responseKey, Json.obj("id", m.id), "recipient_count", m.receipts.size()));
    }

    /** The app sends subjects, bodies and chat texts in non-lossy ASCII (octal and hex escapes); the server keeps the text they stand for. */
    private static String text(Req req, String name) {
        return StringEscapeUtils.unescapeJava(req.param(name, ""));
    }

    private void addUser(Message m, String id) {
        if (dir.member(id) != null && !m.users.contains(id)) {
            m.users.add(id);
        }
    }

    private static List<String> ids(List<Member> members) {
        List<String> ids = new ArrayList<>();
        for (Member member : members) {
            ids.add(member.id);
        }
        return ids;
    }

    private Message newMessage(String senderId, String subject, String body, boolean isPrivate, boolean canReplyAll) {
        Message m = new Message();
        m.id = nextId++;
        m.senderId = senderId;
        m.subject = subject;
        m.body = body;
        m.isPrivate = isPrivate;
        m.canReplyAll = canReplyAll;
        m.createdAt = now();
        return m;
    }

    private static Set<String> recipientsOf(Message m) {
        Set<String> all = new LinkedHashSet<>(m.users);
        for (List<String> ids : m.groups.values()) {
            all.addAll(ids);
        }
        all.remove(m.senderId);
        return all;
    }

    /** Puts the message in the sender's Sent folder and one receipt in each recipient's inbox. */
    private void deliver(Message m) {
        box(m.senderId).sent.add(m);
        for (String id : recipientsOf(m)) {
            Box rb = box(id);
            Receipt r = new Receipt();
            r.id = nextId++;
            r.message = m;
            r.memberId = id;
            r.folderId = rb.inbox.id;
            r.at = m.createdAt;
            r.readyToFetchId = readySeq++;
            rb.receipts.add(r);
            m.receipts.add(r);
            Member sender = dir.member(m.senderId);
            server.sns.deliverToMember(id, Json.write(Json.obj("data", Json.obj("alert", (sender == null ? "" : sender.name() + ": ") + m.subject,
                    "title", m.subject, "badge", String.valueOf(unreadCount(rb))))));
        }
    }

    private List<Map<String, Object>> attachments(Req req) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> a : req.items("attachments")) {
            Map<String, Object> att = new LinkedHashMap<>();
            att.put("id", nextId++);
            String type = a.getOrDefault("attachment_type", "photo");
            att.put("attachment_type", type);
            att.put("content_type", a.getOrDefault("content_type", type));
            att.put("file_size", (long) parseDouble(a.get("file_size")));
            att.put("s3key", a.getOrDefault("s3key", ""));
            att.put("name", a.get("name"));
            att.put("weblink", a.get("weblink"));
            att.put("sku", a.get("sku"));
            if (a.containsKey("media_type")) {
                att.put("media_type", a.get("media_type"));
                att.put("thumbnail_url", a.getOrDefault("thumbnail_url", ""));
            }
            String duration = a.get("duration");
            if (duration != null && !duration.isEmpty() && !"null".equals(duration)) {
                att.put("duration", duration);
            }
            list.add(att);
        }
        return list;
    }

    // ------------------------------------------------------------------ delivery reports

    private Res statuses(Message m) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, List<String>> g : m.groups.entrySet()) {
            list.add(Json.obj("recipient_type", "group", "name", g.getKey(), "group_size", g.getValue().size()));
        }
        for (String id : m.users) {
            list.add(userStatus(m, id));
        }
        return ok(Json.obj("statuses", list, "recipient_count", m.receipts.size()));
    }

    private Res groupDetail(Req req, Message m) {
        List<String> ids = m.groups.get(req.param("group_name", ""));
        if (ids == null) {
            return Http.json(404, Json.obj("success", false, "message", "No such group in this message"));
        }
        List<Object> list = new ArrayList<>();
        for (String id : page(ids, req.intParam("page", 1), req.intParam("per_page", 100))) {
            list.add(userStatus(m, id));
        }
        return ok(Json.obj("statuses", list, "group_size", ids.size()));
    }

    private Map<String, Object> userStatus(Message m, String id) {
        Member member = dir.member(id);
        Receipt receipt = null;
        for (Receipt r : m.receipts) {
            if (r.memberId.equals(id)) {
                receipt = r;
            }
        }
        return Json.obj("recipient_type", "user", "name", member == null ? id : member.name(), "member_id", id,
                "read", receipt != null && receipt.read, "deleted", receipt == null || !receipt.state.equals("box"));
    }

    // ------------------------------------------------------------------ listings

    private Res directional(Req req, Box box, String type, String direction, int fromId) {
        long ready = parseInt(req.param("ready_to_fetch_id", "0"));
        boolean newer = direction.equals("newer");
        List<Object> out;
        if (type.equals("messages")) {
            List<Message> list = new ArrayList<>();
            for (Message m : sentList(box)) {
                if (newer ? m.id > fromId : m.id < fromId) {
                    list.add(m);
                }
            }
            out = sentJson(newer ? list : page(list, 1, PAGE));
        } else if (type.equals("draft_messages")) {
            List<Draft> list = new ArrayList<>();
            for (Draft d : draftList(box)) {
                if (newer ? d.id > fromId : d.id < fromId) {
                    list.add(d);
                }
            }
            out = draftsJson(box, newer ? list : page(list, 1, PAGE));
        } else {
            List<Receipt> source = type.equals("received_messages") ? boxed(box, folderParam(req, box)) : trashed(box);
            List<Receipt> list = new ArrayList<>();
            for (Receipt r : source) {
                boolean take = newer ? (ready > 0 ? r.readyToFetchId > ready : r.id > fromId) : r.id < fromId;
                if (take) {
                    list.add(r);
                }
            }
            out = receiptsJson(box, newer ? list : page(list, 1, PAGE));
        }
        return listing(req, box, type, out, Json.obj());
    }

    /** Reports which of the ids the app holds are no longer on the server in that list. */
    private Res crossSync(Req req, Box box, String kind) {
        Set<Integer> present = new LinkedHashSet<>();
        if (kind.equals("box")) {
            String folderId = req.param("folder_id", "");
            for (Receipt r : boxed(box, folderId.isEmpty() ? null : folderParam(req, box))) {
                present.add(r.id);
            }
        } else if (kind.equals("trash")) {
            for (Receipt r : trashed(box)) {
                present.add(r.id);
            }
        } else if (kind.equals("sent")) {
            for (Message m : sentList(box)) {
                present.add(m.id);
            }
        } else {
            present.addAll(box.drafts.keySet());
        }
        List<Object> missing = new ArrayList<>();
        for (String id : req.csv("message_ids")) {
            if (!present.contains(parseInt(id))) {
                missing.add(id);
            }
        }
        return ok(Json.obj("missing_messages", missing));
    }

    /** {success, data:{<type>:[...], actions_list, message_count, ...}}; actions newer than latest_action_id. */
    private Res listing(Req req, Box box, String type, List<Object> items, Map<String, Object> extra) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(type, items);
        data.put("message_count", items.size());
        data.putAll(extra);
        data.put("actions_list", actionsAfter(box, parseInt(req.param("latest_action_id", "0"))));
        return ok(data);
    }

    private List<Receipt> boxed(Box box, Folder folder) {
        List<Receipt> list = new ArrayList<>();
        for (Receipt r : box.receipts) {
            if (r.state.equals("box") && (folder == null || r.folderId == folder.id)) {
                list.add(r);
            }
        }
        list.sort(Comparator.comparingLong((Receipt r) -> r.at).thenComparingInt(r -> r.id).reversed());
        return list;
    }

    private List<Receipt> trashed(Box box) {
        List<Receipt> list = new ArrayList<>();
        for (Receipt r : box.receipts) {
            if (r.state.equals("trash")) {
                list.add(r);
            }
        }
        list.sort(Comparator.comparingLong((Receipt r) -> r.at).thenComparingInt(r -> r.id).reversed());
        return list;
    }

    private List<Message> sentList(Box box) {
        List<Message> list = new ArrayList<>();
        for (Message m : box.sent) {
            if (!m.senderDeleted) {
                list.add(m);
            }
        }
        list.sort(Comparator.comparingInt((Message m) -> m.id).reversed());
        return list;
    }

    private List<Draft> draftList(Box box) {
        List<Draft> list = new ArrayList<>(box.drafts.values());
        list.sort(Comparator.comparingInt((Draft d) -> d.id).reversed());
        return list;
    }

    private static <T> List<T> page(List<T> all, int page, int perPage) {
        int size = Math.max(1, perPage);
        int from = Math.max(0, (Math.max(1, page) - 1) * size);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    // ------------------------------------------------------------------ JSON views

    private List<Object> receiptsJson(Box box, List<Receipt> receipts) {
        List<Object> list = new ArrayList<>();
        for (Receipt r : receipts) {
            list.add(receiptJson(box, r));
        }
        return list;
    }

    private Map<String, Object> receiptJson(Box box, Receipt r) {
        Map<String, Object> message = messageCore(r.message);
        message.put("ready_to_fetch_id", r.readyToFetchId);
        message.put("received", Json.obj("id", r.id, "read", r.read, "at", Http.iso(r.at)));
        boolean inTrash = r.state.equals("trash");
        return Json.obj("folder_name", inTrash ? "Trash" : folderTitle(box, r.folderId), "folder_id", inTrash ? 0 : r.folderId,
                "message", message);
    }

    private List<Object> sentJson(List<Message> messages) {
        List<Object> list = new ArrayList<>();
        for (Message m : messages) {
            list.add(Json.obj("folder_name", "Sent", "folder_id", 0, "message", sentMessageJson(m)));
        }
        return list;
    }

    private Map<String, Object> sentMessageJson(Message m) {
        Map<String, Object> message = messageCore(m);
        message.put("created_at", Http.iso(m.createdAt));
        return message;
    }

    private Map<String, Object> messageCore(Message m) {
        Member sender = dir.member(m.senderId);
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("id", m.id);
        message.put("subject", m.subject);
        message.put("body", m.body);
        message.put("sender_name", sender == null ? m.senderId : sender.name());
        message.put("sender_member_id", m.senderId);
        message.put("private", m.isPrivate);
        message.put("icon_type", iconType(m.attachments));
        message.put("recipient_count", m.receipts.size());
        message.put("can_reply_all", m.canReplyAll);
        message.put("is_brodcasted", m.broadcasted);
        message.put("forwarded_from_id", m.forwardedFromId);
        message.put("reply_to_id", m.replyToId);
        message.put("font_size", m.fontSize);
        message.put("attachments", m.attachments);
        return message;
    }

    private List<Object> draftsJson(Box box, List<Draft> drafts) {
        List<Object> list = new ArrayList<>();
        for (Draft d : drafts) {
            list.add(draftJson(box, d));
        }
        return list;
    }

    private Map<String, Object> draftJson(Box box, Draft d) {
        Member me = dir.member(box.memberId);
        int count = 0;
        Map<String, Object> recipients = Json.asObj(parseQuietly(d.recipients));
        if (recipients != null) {
            List<Object> users = Json.asArr(recipients.get("users"));
            List<Object> groups = Json.asArr(recipients.get("groups"));
            count = (users == null ? 0 : users.size()) + (groups == null ? 0 : groups.size());
        }
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("id", d.id);
        message.put("created_at", Http.iso(d.createdAt));
        message.put("updated_at", Http.iso(d.updatedAt));
        message.put("subject", d.fields.getOrDefault("subject", ""));
        message.put("body", d.fields.getOrDefault("body", ""));
        message.put("sender_name", me.name());
        message.put("sender_member_id", me.id);
        message.put("private", Http.truthy(d.fields.get("private")));
        message.put("icon_type", iconType(d.attachments));
        message.put("recipient_count", count);
        message.put("can_reply_all", Http.truthy(d.fields.get("can_reply_all")));
        message.put("font_size", parseDouble(d.fields.get("font_size")));
        message.put("attachments", d.attachments);
        message.put("draft_message_detail", Json.obj("recipients", d.recipients, "message_type", d.messageType,
                "parent_id", d.parentId, "via_sent", d.viaSent));
        return Json.obj("folder_name", "Draft", "folder_id", 0, "message", message);
    }

    private static String iconType(List<Map<String, Object>> attachments) {
        return attachments.isEmpty() ? "text" : String.valueOf(attachments.get(0).get("attachment_type"));
    }

    // ------------------------------------------------------------------ state helpers

    Box box(String memberId) {
        Box box = boxes.get(memberId);
        if (box == null) {
            box = new Box();
            box.memberId = memberId;
            box.inbox = new Folder();
            box.inbox.id = nextFolderId++;
            box.inbox.title = INBOX;
            box.folders.add(box.inbox);
            boxes.put(memberId, box);
        }
        return box;
    }

    int unreadCount(Box box) {
        int unread = 0;
        for (Receipt r : box.receipts) {
            if (r.state.equals("box") && !r.read) {
                unread++;
            }
        }
        return unread;
    }

    private Receipt receipt(Box box, int id) {
        for (Receipt r : box.receipts) {
            if (r.id == id) {
                return r;
            }
        }
        return null;
    }

    private Message sentMessage(Box box, int id) {
        for (Message m : box.sent) {
            if (m.id == id && !m.senderDeleted) {
                return m;
            }
        }
        return null;
    }

    private void toTrash(Receipt r, int fromFolder) {
        r.folderBeforeTrash = fromFolder;
        r.state = "trash";
        r.readyToFetchId = readySeq++;
    }

    private String folderTitle(Box box, int id) {
        Folder f = folder(box, id);
        return f == null ? INBOX : f.title;
    }

    private void action(Box box, String name, String ids, String folderName, int folderId) {
        box.actions.add(Json.obj("id", nextActionId++, "name", name, "candidate_ids", ids, "candidate_folder", folderName,
                "folder_id", folderId));
    }

    private List<Object> actionsAfter(Box box, int afterId) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> a : box.actions) {
            if (((Integer) a.get("id")) > afterId) {
                list.add(a);
            }
        }
        return list;
    }

    private static Res ok(Object data) {
        return Http.json(Json.obj("success", true, "data", data));
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    static int parseInt(String text) {
        try {
            return text == null ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double parseDouble(String text) {
        try {
            return text == null || text.isEmpty() ? 0 : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
