// Stand-in for the app's CMLM server (not served here): system and custom groups, group members, line of sponsorship,
// connections, media links, app version and feedback, CMLM login, QuickChat group resolution, over the in-memory Directory
// (group resolution writes its result into the app's realtime-database stand-in, reached by the request's firebase_url).
package standin.server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import standin.server.Directory.CustomGroup;
import standin.server.Directory.Member;
import standin.server.Http.Req;
import standin.server.Http.Res;

/**
 * Paths arrive below "/cmlm/", optionally after a locale segment such as "en/". Replies are
 * {"response":{"status","message","data","key"}}. A non-empty access_token must be live;
 * calls without one act for their member_id (QuickChat's calls carry no token).
 */
final class CmlmHandler implements Http.Handler {

    /**
     * Not a plain back-reference: the server's Directory (dir) is read from it once, here and in
     * the constructor, and its s3 and content parts are also used.
     */
    private final StandInServer server;
    private final Directory dir;
    /**
     * Entries are appended by upload-feedback. The returned feedback_id is the list size after the
     * append, so the first feedback gets id 1 and ids count up from there.
     */
    final List<Map<String, Object>> feedback = new ArrayList<>();
    /**
     * Each group-resolution request that passes the signature check is appended here. This happens
     * before its thread is watched, so a request is recorded even when no database or thread_id is
     * given.
     */
    final List<Map<String, Object>> groupResolutions = new ArrayList<>();

    /** Free media links: title, sku, description, content type, image folder, image file. */
    static final String[][] MEDIA_LINKS = {
            {"Leadership Basics", "MED-1001", "A short talk on leading a growing team.", "audio", "media_links/thumbs", "leadership.png"},
            {"Product Tour", "MED-1002", "A walk through this season's products.", "video", "media_links/thumbs", "tour.png"},
            {"Success Stories", "MED-1003", "Members share how they built their business.", "video", "media_links/thumbs", "stories.png"},
    };

    CmlmHandler(StandInServer server) {
        this.server = server;
        this.dir = server.dir;
        for (String[] link : MEDIA_LINKS) {
            // Stores one thumbnail per media link under the key folder + "/" + file. These are the
            // same two values mediaLinks returns as image_url_postfix and image_file_name, so a
            // client that joins them finds the image in MEDIA_BUCKET.
            server.s3.put(StandInServer.MEDIA_BUCKET, link[4] + "/" + link[5], Png.square(64, link[1].hashCode()), "image/png");
        }
    }

    @Override
    public Res handle(Req req) {
        // The steps below only normalise the path: first the optional locale segment is dropped,
        // then any "/ltd/" segment. After that the token is checked and the routing starts.
        String path = req.path;
        String[] s = path.split("/");
        // The first segment is treated as a locale when it is two lowercase letters, optionally
        // followed by "-" or "_" and two more letters, and more of the path follows. So
        // "en/custom-groups/get-all-groups" and "pt-BR/..." are stripped, but "oauth/..." is kept.
        if (s.length > 1 && s[0].matches("[a-z]{2}([-_][A-Za-z]{2})?")) {
            path = path.substring(s[0].length() + 1);
        }
        // Removes an inner "ltd" segment, so "custom-groups/ltd/get-all-groups" routes like
        // "custom-groups/get-all-groups". A leading "ltd/" has no slash before it and is not
        // touched.
        path = path.replace("/ltd/", "/");
        String token = req.param("access_token");
        String tokenMember = null;
        // Only a non-empty token is checked. The latest-build call skips the check entirely, so
        // even an expired or invalid token still gets the version reply.
        if (token != null && !token.isEmpty() && !path.equals("oauth/apps/get-latest-build")) {
            int code = dir.checkAccess(token);
            if (code != Directory.TOKEN_OK) {
                String message = code == Directory.EXPIRED_TOKEN ? "Access token expired" : "Invalid access token";
                // The key carries the Directory code, so a client can tell an expired token from
                // an invalid one while both get HTTP 401.
                return Http.json(401, Json.obj("response", Json.obj("status", false, "key", code, "message", message)));
            }
            // After this point, a non-null tokenMember means the caller presented a live token.
            tokenMember = dir.tokenMember(token);
        }
        // An explicit member_id wins over the token's member. If neither is given, me stays null.
        String me = req.param("member_id");
        if (me == null || me.isEmpty()) {
            me = tokenMember;
        }
        // These calls do not need a member. They are answered before any member lookup or
        // ownership check.
        switch (path) {
            case "oauth/apps/get-latest-build":
                return ok(server.versionJson(), "Latest build");
            case "oauth/apps/upload-feedback":
                // Feedback needs a live token; a member_id alone is not enough. The entry is
                // stored under the token's member.
                if (tokenMember == null) {
                    return fail(401, "Access token required");
                }
                // A missing content parameter defaults to "", so both a missing and a blank
                // content give 422.
                if (req.param("content", "").trim().isEmpty()) {
                    return fail(422, "Feedback content is required");
                }
                feedback.add(Json.obj("member_id", tokenMember, "content", req.param("content"), "app_name", req.param("app_name"),
                        "application_version", req.param("application_version"), "at", Http.iso(System.currentTimeMillis())));
                return ok(Json.obj("feedback_id", feedback.size()), "Thank you for your feedback");
            case "media-service/show-build-notes":
                return server.content.buildNotes(req);
            case "media-service/get-free-contents":
                return mediaLinks(req);
            case "messaging-service/login-user": {
                // This call signs in with username and password instead of a token. Its reply puts
                // settings next to data inside response, which ok() cannot do.
                Directory.Account account = dir.authenticate(req.param("username"), req.param("password"));
                if (account == null) {
                    return fail(401, "Invalid member id or password");
                }
                return Http.json(Json.obj("response", Json.obj("status", true, "message", "Logged in",
                        "data", MessagingHandler.accountUsers(dir, account), "settings", MessagingHandler.settings(req), "key", 200)));
            }
            case "quick-chat/group-resolution":
                return groupResolution(req);
            default:
                break;
        }
        Member member = dir.member(me);
        // Handled before the ownership check at the next steps, so a token may look up any other
        // member. Looking up the token's own member gives 404.
        if (path.equals("connections/search-by-member")) {
            // member_id is the member searched for; the caller is the token's member.
            if (member == null || member.id.equals(tokenMember)) {
                return fail(404, "No member found with id " + me);
            }
            return ok(Json.arr(memberStats(member, false)), "Member found");
        }
        // Custom-group calls that work on a group id go to customGroup before the member check.
        // They work without a member_id, and customGroup checks ownership against the token
        // itself.
        if (path.startsWith("custom-groups/") && !needsMember(path)) {
            return customGroup(req, path, tokenMember);
        }
        // Every call below needs a known member.
        if (member == null) {
            return fail(404, "Unknown member " + me);
        }
        // A token must belong to the member named. The frontline and secondary-frontline calls are
        // exempt, so a signed-in member can browse another member's frontline. Without a token
        // there is no check.
        if (tokenMember != null && !path.startsWith("custom-groups/get-frontline") && !path.startsWith("custom-groups/get-secondary")
                && !tokenMember.equals(member.id)) {
            return Http.json(401, Json.obj("response", Json.obj("status", false, "key", Directory.INSUFFICIENT_SCOPE,
                    "message", "Token does not belong to this member")));
        }
        switch (path) {
            case "custom-groups/get-all-groups":
                return allGroups(req, member);
            case "custom-groups/get-system-groups": {
                List<Object> list = new ArrayList<>();
                // Each SYSTEM_GROUPS row is read as {key, name}. The key doubles as group_order,
                // and has_frontline only says the group is non-empty.
                for (Object[] g : Directory.SYSTEM_GROUPS) {
                    int size = dir.systemGroupMembers(member.id, (String) g[1]).size();
                    list.add(Json.obj("group_name", g[1], "group_key", g[0], "group_size", size, "group_order", g[0],
                            "has_frontline", size > 0, "is_active", true, "group_type", "system"));
                }
                return ok(list, "System groups");
            }
            case "custom-groups/get-system-groups-paged-members": {
                // An unknown group name, including the default "", gives null and so a 404.
                List<Member> all = dir.systemGroupMembers(member.id, req.param("group_name", ""));
                if (all == null) {
                    return fail(404, "Unknown group " + req.param("group_name"));
                }
                return ok(Json.obj("members", memberList(page(all, req.intParam("page_number", 1), req.intParam("page_size", 100))),
                        "total", all.size()), "Group members");
            }
            case "custom-groups/get-frontline-with-los-stats": {
                // The member whose frontline is listed can differ from the owner whose groups
                // scope it. Example: a token for A asks for B's frontline with group_name X. The
                // reply holds those of B's frontline who are in A's group X, plus A if A is in
                // that frontline.
                List<Member> frontline = dir.frontline(member.id);
                String owner = tokenMember != null ? tokenMember : member.id;
                List<Member> scope = dir.systemGroupMembers(owner, req.param("group_name", ""));
                List<Object> list = new ArrayList<>();
                for (Member m : frontline) {
                    // A missing or unknown group_name leaves scope null, and then the whole
                    // frontline is returned.
                    if (scope == null || scope.contains(m) || m.id.equals(owner)) {
                        list.add(memberStats(m, false));
                    }
                }
                return ok(list, "Frontline");
            }
            case "custom-groups/get-secondary-frontline-with-los-stats": {
                List<Object> list = new ArrayList<>();
                for (Member m : dir.frontline(member.id)) {
                    // Only frontline members flagged secondary are kept. memberStats is asked for
                    // the secondary view, so is_secondary is true for each of them.
                    if (m.secondary) {
                        list.add(memberStats(m, true));
                    }
                }
                return ok(list, "Secondary frontline");
            }
            case "custom-groups/create-new-custom-group":
            case "custom-groups/update-new-custom-group":
                // The path suffix picks between update and create. Both go through saveGroup.
                return saveGroup(req, member, path.endsWith("update-new-custom-group"));
            case "connections/get-member-connections": {
                List<Member> all = new ArrayList<>();
                for (String id : member.connections) {
                    // Connection ids that no longer resolve to a member are skipped, so the page
                    // and the list may be shorter than member.connections.
                    if (dir.member(id) != null) {
                        all.add(dir.member(id));
                    }
                }
                all.sort(Directory.BY_NAME);
                // page_no takes precedence over page_number, and the page defaults to 1.
                int pageNo = req.intParam("page_no", req.intParam("page_number", 1));
                List<Object> list = new ArrayList<>();
                for (Member m : page(all, pageNo, req.intParam("page_size", 100))) {
                    list.add(memberStats(m, false));
                }
                return ok(list, "Connections");
            }
            case "connections/add-new-member-connection":
            case "connections/remove-member-connection": {
                String other = req.param("connection_member_id", "");
                if (path.endsWith("add-new-member-connection")) {
                    // A member cannot connect to an unknown id or to themself.
                    if (dir.member(other) == null || other.equals(member.id)) {
                        return fail(404, "No member found with id " + other);
                    }
                    // If add reports no change, the id was already a connection and the call gives
                    // 409.
                    if (!member.connections.add(other)) {
                        return fail(409, "Member " + other + " is already a connection");
                    }
                    return ok(Json.obj("connection_member_id", other), "Connection added");
                }
                // Removal needs no existing member, only that the id is currently a connection.
                if (!member.connections.remove(other)) {
                    return fail(404, "Member " + other + " is not a connection");
                }
                return ok(Json.obj("connection_member_id", other), "Connection removed");
            }
            case "messaging-service/get-all-system-groups": {
                List<Object> list = new ArrayList<>();
                for (Object[] g : Directory.SYSTEM_GROUPS) {
                    list.add(Json.obj("group_name", g[1], "member_count", dir.systemGroupMembers(member.id, (String) g[1]).size()));
                }
                return ok(list, "System groups");
            }
            case "messaging-service/get-group-members": {
                List<Member> all;
                String groupId = req.param("group_id");
                if (groupId != null && !groupId.isEmpty()) {
                    // A group_id selects a custom group, which must belong to this member. Without
                    // one, group_name selects a system group.
                    CustomGroup g = dir.customGroups.get(MessagingHandler.parseInt(groupId));
                    if (g == null || !g.ownerId.equals(member.id)) {
                        return fail(404, "No such group " + groupId);
                    }
                    all = dir.customGroupMembers(g);
                } else {
                    all = dir.systemGroupMembers(member.id, req.param("group_name", ""));
                    if (all == null) {
                        return fail(404, "Unknown group " + req.param("group_name"));
                    }
                }
                return ok(Json.obj("members", memberList(page(all, req.intParam("page_number", 1), req.intParam("page_size", 100))),
                        "total", all.size()), "Group members");
            }
            case "messaging-service/get-members-substatus": {
                List<Object> list = new ArrayList<>();
                // Ids that match no member are left out silently, so the reply can be shorter than
                // the request.
                for (String id : req.csv("member_ids")) {
                    Member m = dir.member(id);
                    if (m != null) {
                        list.add(Json.obj("member_id", id, "sub_status", m.subscriptionStatus));
                    }
                }
                return ok(list, "Subscription status");
            }
            default:
                return Http.json(404, Json.obj("response", Json.obj("status", false, "message", "Unknown call " + path)));
        }
    }

    /** Group calls that name a group id rather than a member. */
    private static boolean needsMember(String path) {
        // True means the call is served by the member switch in handle. Any other custom-groups
        // path goes to customGroup.
        return path.equals("custom-groups/get-all-groups") || path.equals("custom-groups/get-system-groups")
                || path.equals("custom-groups/get-system-groups-paged-members") || path.startsWith("custom-groups/get-frontline")
                || path.startsWith("custom-groups/get-secondary") || path.startsWith("custom-groups/create-new")
                || path.startsWith("custom-groups/update-new");
    }

    private Res allGroups(Req req, Member member) {
        List<Object> system = new ArrayList<>();
        // The system and user groups are included unless their flag is exactly "false", ignoring
        // case. The connections entry instead needs a truthy include_connections.
        if (!"false".equalsIgnoreCase(req.param("include_system", "true"))) {
            for (Object[] g : Directory.SYSTEM_GROUPS) {
                int size = dir.systemGroupMembers(member.id, (String) g[1]).size();
                // The name and size appear under both snake_case and camelCase keys, so callers
                // may read either form.
                system.add(Json.obj("group_id", g[0], "group_key", g[0], "group_name", g[1], "groupName", g[1], "group_order", g[0],
                        "group_size", size, "groupSize", size, "is_broken", false));
            }
        }
        List<Object> custom = new ArrayList<>();
        if (!"false".equalsIgnoreCase(req.param("include_user_group", "true"))) {
            for (CustomGroup g : dir.customGroupsOf(member.id)) {
                custom.add(groupJson(g));
            }
        }
        List<Object> connections = new ArrayList<>();
        if (Http.truthy(req.param("include_connections")) && !member.connections.isEmpty()) {
            // Connections appear as one pseudo-group and only when the member has at least one.
            // Its size is the raw count, including ids that may no longer resolve.
            connections.add(Json.obj("group_name", StandInServer.MY_CONNECTIONS, "groupName", StandInServer.MY_CONNECTIONS,
                    "group_order", 0, "group_size", member.connections.size(), "groupSize", member.connections.size(),
                    "is_connection", true));
        }
        return ok(Json.obj("system_groups", system, "user_groups", custom, "connections", connections), "Groups");
    }

    private Map<String, Object> groupJson(CustomGroup g) {
        int size = dir.customGroupMembers(g).size();
        // A group is reported as broken as soon as any of its keys is listed by brokenKeys.
        boolean broken = !dir.brokenKeys(g).isEmpty();
        return Json.obj("group_id", g.id, "group_name", g.name, "groupName", g.name, "group_order", g.order, "group_size", size,
                "groupSize", size, "is_broken", broken, "created_by", g.ownerId, "timestemp", Http.iso(g.createdAt));
    }

    private Res customGroup(Req req, String path, String tokenMember) {
        // A missing or unknown group_id gives 404 before any ownership check.
        CustomGroup g = dir.customGroups.get(MessagingHandler.parseInt(req.param("group_id", "")));
        if (g == null) {
            return fail(404, "No such group " + req.param("group_id"));
        }
        // Without a token there is no ownership check, so any group id is served.
        if (tokenMember != null && !tokenMember.equals(g.ownerId)) {
            return fail(403, "The group belongs to another member");
        }
        switch (path) {
            case "custom-groups/get-all-group-members-paged": {
                List<Member> all = dir.customGroupMembers(g);
                return ok(Json.obj("downline_users", memberList(page(all, req.intParam("page_number", 1), req.intParam("page_size", 100))),
                        "total", all.size()), "Group members");
            }
            case "custom-groups/get-group-detail":
            case "custom-groups/get-broken-group-detail": {
                // The broken-detail variant returns only the broken entries of include_los and
                // include_user. Its system groups and exclude_user are empty.
                boolean brokenOnly = path.endsWith("broken-group-detail");
                List<String> broken = dir.brokenKeys(g);
                List<Object> groups = new ArrayList<>();
                if (!brokenOnly) {
                    for (String key : g.groupsIncluded) {
                        Object[] sg = Directory.systemGroup(key);
                        // Included keys that name no system group are skipped.
                        if (sg != null) {
                            groups.add(Json.obj("group_name", sg[1], "group_key", sg[0], "group_order", sg[0],
                                    "group_size", dir.systemGroupMembers(g.ownerId, key).size()));
                        }
                    }
                }
                // include_los is passed as the second argument each time, so has_los_included is
                // true only for entries of the include_los list. exclude_user never filters to
                // broken entries.
                return ok(Json.obj("groups", groups, "include_los", entries(g.includeLos, g.includeLos, broken, brokenOnly),
                        "include_user", entries(g.includeUser, g.includeLos, broken, brokenOnly),
                        "exclude_user", brokenOnly ? new ArrayList<>() : entries(g.excludeLos, g.includeLos, broken, false),
                        "group_id", g.id, "group_name", g.name), "Group detail");
            }
            case "custom-groups/rename-existing-group": {
                // custom_group_name is preferred over group_name.
                String name = req.param("custom_group_name", req.param("group_name", "")).trim();
                if (name.isEmpty()) {
                    return fail(422, "Group name is required");
                }
                CustomGroup same = dir.customGroupNamed(g.ownerId, name);
                // Renaming a group to its own current name is allowed; only another group with
                // that name gives 409.
                if (same != null && same != g) {
                    return fail(409, "A group named " + name + " already exists");
                }
                g.name = name;
                return ok(groupJson(g), "Group renamed");
            }
            case "custom-groups/delete-new-custom-group":
                dir.customGroups.remove(g.id);
                return ok(Json.obj("group_id", g.id), "Group deleted");
            case "custom-groups/rebuild-group": {
                // A key is dropped when it equals a requested id or when the member derived from
                // it does. The removed count is the combined size before minus after. Example:
                // include_los [k1, k2] and include_user [k3], where k1 belongs to a requested id,
                // leaves 2 keys and reports 1.
                List<String> drop = req.csv("member_ids");
                int before = g.includeLos.size() + g.includeUser.size();
                g.includeLos.removeIf(k -> drop.contains(k) || drop.contains(Directory.memberOfKey(k)));
                g.includeUser.removeIf(k -> drop.contains(k) || drop.contains(Directory.memberOfKey(k)));
                return ok(Json.obj("group_id", g.id, "removed", before - g.includeLos.size() - g.includeUser.size()), "Group rebuilt");
            }
            default:
                return Http.json(404, Json.obj("response", Json.obj("status", false, "message", "Unknown call " + path)));
        }
    }

    private List<Object> entries(List<String> keys, List<String> los, List<String> broken, boolean brokenOnly) {
        List<Object> list = new ArrayList<>();
        for (String key : keys) {
            // Broken status is looked up by the key, while the member details are looked up
            // through the member derived from the key.
            boolean isBroken = broken.contains(key);
            if (brokenOnly && !isBroken) {
                continue;
            }
            Member m = dir.member(Directory.memberOfKey(key));
            // A key whose member is unknown still gets an entry, with "Member" as first name and
            // the member part of the key as last name.
            list.add(Json.obj("member_id", key, "first_name", m == null ? "Member" : m.firstName,
                    "last_name", m == null ? Directory.memberOfKey(key) : m.lastName, "pin_level", m == null ? "" : m.pinLevel,
                    "no_of_downlines", m == null ? 0 : dir.downline(m.id).size(), "is_active", !isBroken,
                    "has_frontline", m != null && !dir.frontline(m.id).isEmpty(), "has_los_included", keys == los));
        }
        return list;
    }

    private Res saveGroup(Req req, Member member, boolean update) {
        // The name is trimmed first, so a name made only of spaces counts as missing.
        String name = req.param("group_name", "").trim();
        if (name.isEmpty()) {
            return fail(422, "Group name is required");
        }
        CustomGroup g;
        CustomGroup same = dir.customGroupNamed(member.id, name);
        if (update) {
            // An update needs an existing group owned by this member. A clash with another of the
            // member's groups gives 409.
            g = dir.customGroups.get(MessagingHandler.parseInt(req.param("group_id", "")));
            if (g == null || !g.ownerId.equals(member.id)) {
                return fail(404, "No such group " + req.param("group_id"));
            }
            if (same != null && same != g) {
                return fail(409, "A group with the same name already exists: " + name);
            }
            g.name = name;
        } else {
            if (same != null) {
                return fail(409, "A group with the same name already exists: " + name);
            }
            // A new group exists in the Directory before its lists are filled. That is why the
            // empty-group case below must remove it again.
            g = dir.createCustomGroup(member.id, name);
        }
        // Every save replaces all four lists with the request's values. An update must resend
        // every list it wants to keep.
        replace(g.includeLos, req.csv("include_los"));
        replace(g.includeUser, req.csv("include_user"));
        replace(g.excludeLos, req.csv("exclude_los"));
        replace(g.groupsIncluded, req.csv("groups_included"));
        // Only a new group must have members. An update may leave a group empty.
        if (dir.customGroupMembers(g).isEmpty() && !update) {
            dir.customGroups.remove(g.id);
            return fail(422, "The group has no members");
        }
        return ok(Json.obj("group_id", g.id, "group_name", g.name, "group_size", dir.customGroupMembers(g).size()),
                update ? "Group updated" : "Group created");
    }

    private static void replace(List<String> into, List<String> values) {
        into.clear();
        // Removes duplicates while keeping the first-seen order, so "a,b,a" becomes [a, b].
        into.addAll(new LinkedHashSet<>(values));
    }

    private Res mediaLinks(Req req) {
        String type = req.param("content_type", "audio/video");
        List<Object> list = new ArrayList<>();
        for (String[] link : MEDIA_LINKS) {
            // This is a substring test. The default "audio/video" matches every row, while "video"
            // matches the two video links.
            if (type.contains(link[3])) {
                list.add(Json.obj("title", link[0], "sku_id", link[1], "description", link[2], "content_item_type_name", link[3],
                        "image_url_postfix", link[4], "image_file_name", link[5]));
            }
        }
        return ok(list, "Free contents");
    }

    private Res groupResolution(Req req) {
        String member = req.param("member_id", "");
        String ts = req.param("time_stamp", "");
        // The signature must equal the MD5 hex of member_id followed by time_stamp, compared
        // ignoring case. An unknown member fails the same way.
        if (dir.member(member) == null || !req.param("signature", "").equalsIgnoreCase(Http.md5Hex(member + ts))) {
            return fail(401, "Invalid signature");
        }
        Map<String, Object> entry = Json.obj("member_id", member, "thread_id", req.param("thread_id"), "firebase_url",
                req.param("firebase_url"), "version", req.param("version"), "at", Http.iso(System.currentTimeMillis()));
        groupResolutions.add(entry);
        FirebaseDatabase database = FirebaseDatabase.getInstance(req.param("firebase_url"));
        // Without a database or a thread_id the request is only recorded. In both cases the reply
        // goes out before any resolution runs.
        if (database != null && !req.param("thread_id", "").isEmpty()) {
            // The time is taken before the listener is attached. The listener uses it to ignore
            // IN_PROGRESS states written before this request.
            resolveWhenInProgress(database.getReference("threads/" + req.param("thread_id")), member, System.currentTimeMillis());
        }
        return ok(entry, "Group resolution queued");
    }

    /**
     * The queued job: it runs once the app has marked the thread IN_PROGRESS after this request
     * (details/group_status 2 with a newer last_sync), as the app does on the reply.
     */
    private void resolveWhenInProgress(final DatabaseReference thread, final String owner, final long requestedAt) {
        // The listener stays attached across changes until one of the two removals below runs.
        thread.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A thread that is absent or not a map is treated like one without details.
                Map<String, Object> node = snapshot.getValue() instanceof Map ? (Map<String, Object>) snapshot.getValue() : null;
                Map<String, Object> details = node == null ? null : (Map<String, Object>) node.get("details");
                if (details == null) {
                    // A thread without details is treated as gone, so the listener is dropped and
                    // nothing is resolved.
                    thread.removeEventListener(this);
                } else if (number(details.get("group_status")) == 2 && number(details.get("last_sync")) >= requestedAt) {
                    // Removing the listener before resolving means the job runs at most once per
                    // request.
                    thread.removeEventListener(this);
                    resolveGroups(thread, owner, node);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    /**
     * Compares the thread's recipients with the current members of the groups they came in by
     * (recipients/<id>/group_id, group_name, group_type 1 custom | 2 system) and writes
     * threads/<tid>/group_diff: [{group_id, group_name, group_type, recipients: {<id>: {status 1 add |
     * 2 remove, first_name, last_name}}}] with details/group_status COMPLETED (1); when nothing
     * changed, "" and UPDATED (4). Members of a group not yet in the thread are to be added; included
     * members who came in by a group and are in none of the thread's groups now are to be removed.
     * The creator is never listed.
     */
    private void resolveGroups(DatabaseReference thread, String owner, Map<String, Object> node) {
        // A thread without a recipients map resolves against no recipients.
        Map<String, Object> recipients = node.get("recipients") instanceof Map ? (Map<String, Object>) node.get("recipients") : Json.obj();
        Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
        Map<String, List<String>> cameBy = new LinkedHashMap<>();
        for (Map.Entry<String, Object> r : recipients.entrySet()) {
            Map<String, Object> recipient = (Map<String, Object>) r.getValue();
            // Recipients without a group_type were added on their own. They belong to no group and
            // are never listed as removals.
            if (recipient.get("group_type") == null) {
                continue;
            }
            // The key joins type, id and name, so a custom and a system group with the same id
            // stay distinct.
            String key = recipient.get("group_type") + "/" + recipient.get("group_id") + "/" + recipient.get("group_name");
            if (!groups.containsKey(key)) {
                groups.put(key, Json.obj("group_id", number(recipient.get("group_id")), "group_name", recipient.get("group_name"),
                        "group_type", number(recipient.get("group_type"))));
                cameBy.put(key, new ArrayList<>());
            }
            // Only recipients with is_included absent or equal to 1 can later be listed for
            // removal. Others still make their group known.
            if (!recipient.containsKey("is_included") || number(recipient.get("is_included")) == 1) {
                cameBy.get(key).add(r.getKey());
            }
        }
        Map<String, List<Member>> current = new LinkedHashMap<>();
        Set<String> inGroups = new HashSet<>();
        for (Map.Entry<String, Map<String, Object>> g : groups.entrySet()) {
            List<Member> members = null;
            if (number(g.getValue().get("group_type")) == 1) {
                // A custom group that is gone or owned by someone else counts as having no current
                // members. So does an unknown system group.
                CustomGroup group = dir.customGroups.get((int) number(g.getValue().get("group_id")));
                members = group == null || !group.ownerId.equals(owner) ? null : dir.customGroupMembers(group);
            } else {
                members = dir.systemGroupMembers(owner, (String) g.getValue().get("group_name"));
            }
            current.put(g.getKey(), members == null ? new ArrayList<>() : members);
            for (Member m : current.get(g.getKey())) {
                // inGroups is the union over all of the thread's groups. A recipient who is still
                // in any one of them is kept.
                inGroups.add(m.id);
            }
        }
        List<Object> diff = new ArrayList<>();
        Set<String> listed = new HashSet<>();
        for (Map.Entry<String, Map<String, Object>> g : groups.entrySet()) {
            Map<String, Object> changes = new LinkedHashMap<>();
            for (Member m : current.get(g.getKey())) {
                // listed makes each member appear once in the whole diff. The first group in
                // recipient order claims them.
                if (!m.id.equals(owner) && !recipients.containsKey(m.id) && listed.add(m.id)) {
                    changes.put(m.id, Json.obj("status", 1L, "first_name", m.firstName, "last_name", m.lastName));
                }
            }
            for (String id : cameBy.get(g.getKey())) {
                // Example: recipients B and C came in by system group X, and X now holds B and D.
                // D is listed with status 1, C with status 2, and B stays unchanged.
                if (!id.equals(owner) && !inGroups.contains(id) && listed.add(id)) {
                    Member m = dir.member(id);
                    changes.put(id, Json.obj("status", 2L, "first_name", m == null ? "Member" : m.firstName,
                            "last_name", m == null ? id : m.lastName));
                }
            }
            if (!changes.isEmpty()) {
                Map<String, Object> item = new LinkedHashMap<>(g.getValue());
                item.put("recipients", changes);
                diff.add(item);
            }
        }
        // An empty diff writes "" and UPDATED (4). Otherwise the list is written with COMPLETED
        // (1).
        thread.child("group_diff").setValue(diff.isEmpty() ? "" : diff);
        thread.child("details/group_status").setValue(diff.isEmpty() ? 4L : 1L);
    }

    private static long number(Object value) {
        // Only Number values count. A string such as "2" gives -1, just like a missing value.
        return value instanceof Number ? ((Number) value).longValue() : -1;
    }

    private Map<String, Object> memberStats(Member m, boolean secondaryView) {
        List<Member> frontline = dir.frontline(m.id);
        // has_los_included is always false here. is_secondary is forced true in the secondary
        // view.
        return Json.obj("member_id", m.id, "first_name", m.firstName, "last_name", m.lastName, "user_id", m.id,
                "pin_level", m.pinLevel, "no_of_downlines", dir.downline(m.id).size(), "has_frontline", !frontline.isEmpty(),
                "has_los_included", false, "is_secondary", secondaryView || m.secondary);
    }

    private List<Object> memberList(List<Member> members) {
        List<Object> list = new ArrayList<>();
        for (Member m : members) {
            list.add(Json.obj("member_id", m.id, "user_id", m.id, "first_name", m.firstName, "last_name", m.lastName,
                    "pin_level", m.pinLevel, "no_of_downlines", dir.downline(m.id).size(), "sponsor_id", m.sponsorId,
                    "is_secondary", m.secondary));
        }
        return list;
    }

    /**
     * Pages are 1-based, and both page and size are raised to at least 1. With 250 items and size
     * 100, page 3 returns items 200 to 249, page 4 returns an empty list, and page 0 acts as page
     * 1.
     */
    static <T> List<T> page(List<T> all, int page, int size) {
        int perPage = Math.max(1, size);
        int from = (Math.max(1, page) - 1) * perPage;
        // Returns a copy, so callers may change it without touching the source list.
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + perPage)));
    }

    static Res ok(Object data, String message) {
        // The HTTP status is not passed, while the body carries key 200.
        return Http.json(Json.obj("response", Json.obj("status", true, "message", message, "data", data, "key", 200)));
    }

    static Res fail(int status, String message) {
        // Failures carry no data and no key. The HTTP status passed in is the only code.
        return Http.json(status, Json.obj("response", Json.obj("status", false, "message", message)));
    }
}
