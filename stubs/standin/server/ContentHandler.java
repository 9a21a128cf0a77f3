// Stand-in for the app's content servers (not served here): market list (/market), dynamic cloud config (/config),
// custom emoji catalogue and icons (/emoji) and the simple web pages (/web: EULA, terms, privacy, what's new, sign-up,
// forgot password, update download, product pictures, and one page that always fails).
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.server.Http.Req;
import standin.server.Http.Res;

final class ContentHandler {

    /** Emoji categories and codes served by /emoji/emojiMap.json. */
    static final String[][] EMOJIS = {
            {"people", "smile", "wink", "laugh", "thumbs_up"},
            {"nature", "sun", "leaf", "flower"},
            {"objects", "gift", "trophy", "star"},
    };

    private final StandInServer server;
    /** Markets offered by /market/list-v2.json: code and name. */
    final List<String[]> markets = new ArrayList<>();
    final List<Map<String, Object>> passwordResets = new ArrayList<>();

    ContentHandler(StandInServer server) {
        this.server = server;
        markets.add(new String[]{"US", "United States"});
        markets.add(new String[]{"MX", "Mexico"});
    }

    Res market(Req req) {
        if (!req.path.equals("list-v2.json")) {
            return Http.notFound(req.path);
        }
        List<Object> list = new ArrayList<>();
        for (String[] m : markets) {
            list.add(Json.obj("MarketBaseURLMessage", req.origin() + "/cmlm/", "MarketName", m[1], "MarketCode", m[0],
                    "MessagingServerURL", req.origin() + "/msg"));
        }
        return Http.json(Json.obj("markets", list));
    }

    Res config(Req req) {
        return req.path.equals("featureSet.json") ? Http.json(server.dir.cloudConfig) : Http.notFound(req.path);
    }

    Res emoji(Req req) {
        if (req.path.equals("emojiMap.json")) {
            List<Object> list = new ArrayList<>();
            for (String[] category : EMOJIS) {
                List<Object> icons = new ArrayList<>();
                for (int i = 1; i < category.length; i++) {
                    icons.add(Json.obj("code", ":" + category[i] + ":", "url", "icons/" + category[0] + "/" + category[i] + ".png"));
                }
                list.add(Json.obj("type", category[0], "icons", icons));
            }
            return Http.json(list);
        }
        String[] s = req.path.split("/");
        if (s.length == 3 && s[0].equals("icons") && s[2].endsWith(".png")) {
            String code = s[2].substring(0, s[2].length() - 4);
            for (String[] category : EMOJIS) {
                for (int i = 1; i < category.length; i++) {
                    if (category[0].equals(s[1]) && category[i].equals(code)) {
                        return Http.bytes(200, "image/png", Png.square(48, (s[1] + code).hashCode()));
                    }
                }
            }
        }
        return Http.notFound(req.path);
    }

    Res web(Req req) {
        String path = req.path;
        switch (path) {
            case "eula.html":
                return Http.html(200, Http.htmlPage("End User Licence Agreement",
                        "<p>By using this application you agree to use it for your own business communication only.</p>"));
            case "terms.html":
                return Http.html(200, Http.htmlPage("Terms and Conditions",
                        "<p>Messages you send are delivered to the members you choose and kept until they delete them.</p>"));
            case "privacy.html":
                return Http.html(200, Http.htmlPage("Privacy Policy",
                        "<p>We keep your member id, name, messages and attachments to deliver your messages.</p>"));
            case "whats-new.html":
                return buildNotes(req);
            case "download.html":
                return Http.html(200, Http.htmlPage("Update available",
                        "<p>Version " + Http.xmlEscape(server.dir.latestVersion) + " is available.</p>"));
            case "error.html":
                return Http.html(500, Http.htmlPage("Server error", "<p>This page failed on purpose.</p>"));
            case "signup":
                return signup(req);
            case "forgot-password":
                return forgotPassword(req);
            default:
                break;
        }
        if (path.startsWith("products/") && path.endsWith(".png")) {
            return Http.bytes(200, "image/png", Png.square(128, path.hashCode()));
        }
        return Http.html(404, Http.htmlPage("Not found", "<p>No page " + Http.xmlEscape(path) + "</p>"));
    }

    /** What's new for the version asked for (build notes of both servers). */
    Res buildNotes(Req req) {
        String version = req.param("version", server.dir.latestVersion);
        String body = "<p>Application: " + Http.xmlEscape(req.param("name", req.param("app_name", ""))) + "</p>"
                + "<ul><li>Faster inbox refresh</li><li>Custom groups can include whole lines of sponsorship</li>"
                + "<li>QuickChat photo and video messages</li></ul>"
                + "<p>Latest version: " + Http.xmlEscape(server.dir.latestVersion) + "</p>";
        return Http.html(200, Http.htmlPage("What's new in " + version, body));
    }

    private Res signup(Req req) {
        if (!"POST".equals(req.method)) {
            return Http.html(200, Http.htmlPage("Sign up", "<form method=\"post\">"
                    + "<p>Member id <input name=\"member_id\"></p><p>Password <input name=\"password\" type=\"password\"></p>"
                    + "<p>First name <input name=\"first_name\"></p><p>Last name <input name=\"last_name\"></p>"
                    + "<p>Sponsor id <input name=\"sponsor_id\"></p><p><button type=\"submit\">Sign up</button></p></form>"));
        }
        Directory dir = server.dir;
        String id = req.param("member_id", "").trim();
        String password = req.param("password", "");
        String first = req.param("first_name", "").trim();
        String last = req.param("last_name", "").trim();
        String sponsor = req.param("sponsor_id", "").trim();
        String problem = null;
        if (!id.matches("[A-Za-z0-9]+")) {
            problem = "Member id must be letters and digits";
        } else if (dir.member(id) != null || dir.accounts.containsKey(id)) {
            problem = "Member id " + id + " is already taken";
        } else if (password.length() < 6) {
            problem = "Password must have at least 6 characters";
        } else if (first.isEmpty() || last.isEmpty()) {
            problem = "First and last name are required";
        } else if (!sponsor.isEmpty() && dir.member(sponsor) == null) {
            problem = "Unknown sponsor " + sponsor;
        }
        if (problem != null) {
            return Http.html(422, Http.htmlPage("Sign up failed", "<p>" + Http.xmlEscape(problem) + "</p>"));
        }
        dir.addMember(id, first, last, "Member", sponsor.isEmpty() ? null : sponsor);
        dir.addAccount(id, password, id);
        return Http.html(201, Http.htmlPage("Welcome", "<p>Account " + Http.xmlEscape(id) + " created. You can log in now.</p>"));
    }

    private Res forgotPassword(Req req) {
        if (!"POST".equals(req.method)) {
            return Http.html(200, Http.htmlPage("Forgot password", "<form method=\"post\"><p>Member id <input name=\"member_id\"></p>"
                    + "<p><button type=\"submit\">Send reset link</button></p></form>"));
        }
        String id = req.param("member_id", "").trim();
        if (!server.dir.accounts.containsKey(id)) {
            return Http.html(404, Http.htmlPage("Forgot password", "<p>No account " + Http.xmlEscape(id) + "</p>"));
        }
        // Nothing is mailed here: the request is only appended to passwordResets with the member
        // id and the current time in ISO form, yet the page still says a reset link was sent.
        passwordResets.add(Json.obj("member_id", id, "at", Http.iso(System.currentTimeMillis())));
        return Http.html(200, Http.htmlPage("Forgot password", "<p>A reset link was sent to the e-mail address of account "
                + Http.xmlEscape(id) + ".</p>"));
    }
}
