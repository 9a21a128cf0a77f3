// Stand-in for the app's report server (not served here): dynamic groups (one per pin level) and their members within
// a member's line of sponsorship.
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.server.Directory.Member;
import standin.server.Http.Req;
import standin.server.Http.Res;

/** Paths arrive below "/report/", optionally after a locale segment. */
final class ReportHandler implements Http.Handler {

    private final Directory dir;

    ReportHandler(StandInServer server) {
        this.dir = server.dir;
    }

    @Override
    public Res handle(Req req) {
        String[] s = req.path.split("/");
        int i = s.length > 1 && s[0].matches("[a-z]{2}([-_][A-Za-z]{2})?") ? 1 : 0;
        if (s.length <= i || !s[i].equals("groups")) {
            return Http.notFound(req.path);
        }
        if (s.length == i + 1) {
            List<Object> list = new ArrayList<>();
            for (String level : Directory.PIN_LEVELS) {
                list.add(Json.obj("id", groupId(level), "name", level + " level"));
            }
            return Http.json(list);
        }
        Member m = dir.member(req.param("memberId"));
        List<Member> all = m == null ? null : groupMembers(dir, m.id, s[i + 1]);
        if (all == null) {
            return Http.json(404, Json.obj("message", "Unknown member or group"));
        }
        int take = Math.max(1, req.intParam("take", 100));
        int skip = Math.max(0, req.intParam("skip", 0));
        List<Object> results = new ArrayList<>();
        for (int k = skip; k < Math.min(all.size(), skip + take); k++) {
            Member x = all.get(k);
            results.add(Json.obj("memberId", x.id, "first_name", x.firstName, "last_name", x.lastName, "pin_level", x.pinLevel));
        }
        return Http.json(Json.obj("total", all.size(), "results", results));
    }

    static String groupId(String level) {
        return "pin-" + level.toLowerCase(Locale.ROOT).replace(' ', '-');
    }

    static String groupName(String id) {
        for (String level : Directory.PIN_LEVELS) {
            if (groupId(level).equals(id)) {
                return level + " level";
            }
        }
        return id;
    }

    /** Members of the owner's line at the pin level the group id names; null for an unknown id. */
    static List<Member> groupMembers(Directory dir, String ownerId, String id) {
        for (String level : Directory.PIN_LEVELS) {
            if (groupId(level).equals(id)) {
                List<Member> list = new ArrayList<>();
                for (Member m : dir.downline(ownerId)) {
                    if (m.pinLevel.equals(level)) {
                        list.add(m);
                    }
                }
                list.sort(Directory.BY_NAME);
                return list;
            }
        }
        return null;
    }
}
