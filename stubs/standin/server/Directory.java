// Stand-in for the app's servers (not served here): the in-memory member directory shared by the stand-in handlers
// (accounts, tokens and sessions, line of sponsorship, system and custom groups, connections, followings, app version, cloud config).
package standin.server;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Directory {

    /** Pin levels, lowest first. */
    static final List<String> PIN_LEVELS = Arrays.asList("Member", "Platinum", "Founder Platinum", "Ruby", "Sapphire",
            "Emerald", "Diamond", "Executive Diamond", "Double Diamond", "Triple Diamond", "Crown");

    /**
     * System groups every member has: key, name, lowest pin level (null: not filtered), frontline
     * only, secondary members only. "My LOS" and "My LOS - Secondary" are the groups the app pages
     * through to fill its line-of-sponsorship search.
     */
    static final Object[][] SYSTEM_GROUPS = {
            {1, "Frontline", null, true, false},
            {2, "My LOS", null, false, false},
            {3, "My LOS - Secondary", null, false, true},
            {4, "Platinum and above", "Platinum", false, false},
            {5, "Diamond and above", "Diamond", false, false},
    };

    static final class Member {
        final String id;
        String firstName;
        String lastName;
        String pinLevel;
        String sponsorId;
        boolean secondary;
        String signature = "";
        /** 0 trial, 1 subscribed, 2 none. */
        int subscriptionStatus = 1;
        int audioCredits = 3;
        final Set<String> connections = new LinkedHashSet<>();
        /** Followed member id to notification status. */
        final Map<String, Boolean> followings = new LinkedHashMap<>();
        final Map<String, Long> followingSince = new LinkedHashMap<>();
        boolean canGoLive = true;
        boolean canGoLiveWithCustom;

        Member(String id, String firstName, String lastName, String pinLevel, String sponsorId) {
            this.id = id;
            this.firstName = firstName;
            this.lastName = lastName;
            this.pinLevel = pinLevel;
            this.sponsorId = sponsorId;
        }

        String name() {
            return firstName + " " + lastName;
        }

        int pinRank() {
            return Math.max(0, PIN_LEVELS.indexOf(pinLevel));
        }
    }

    static final class Account {
        final String username;
        String password;
        final List<String> memberIds = new ArrayList<>();

        Account(String username, String password) {
            this.username = username;
            this.password = password;
        }
    }

    static final class Token {
        final String access;
        final String refresh;
        final String memberId;
        long accessExpires;
        final long refreshExpires;

        Token(String access, String refresh, String memberId, long accessExpires, long refreshExpires) {
            this.access = access;
            this.refresh = refresh;
            this.memberId = memberId;
            this.accessExpires = accessExpires;
            this.refreshExpires = refreshExpires;
        }
    }

    static final class CustomGroup {
        final int id;
        final String ownerId;
        String name;
        int order;
        /** Keys as the app sends them: member ids, or drill paths such as "1001-1004". */
        final List<String> includeLos = new ArrayList<>();
        final List<String> includeUser = new ArrayList<>();
        final List<String> excludeLos = new ArrayList<>();
        final List<String> groupsIncluded = new ArrayList<>();
        final long createdAt = System.currentTimeMillis();

        CustomGroup(int id, String ownerId, String name) {
            this.id = id;
            this.ownerId = ownerId;
            this.name = name;
        }
    }

    /** Results of a token check. */
    static final int TOKEN_OK = 0;
    static final int EMPTY_TOKEN = 499;
    static final int INVALID_TOKEN = 498;
    static final int EXPIRED_TOKEN = 419;
    static final int INSUFFICIENT_SCOPE = 401;

    final Map<String, Member> members = new LinkedHashMap<>();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Token> byAccess = new LinkedHashMap<>();
    final Map<String, Token> byRefresh = new LinkedHashMap<>();
    /** Session keys (V2 / CMLM login) to member id and expiry. */
    final Map<String, Object[]> sessions = new LinkedHashMap<>();
    /** Basic credentials the messaging server handed out for the V2 server. */
    final Set<String> v2Credentials = new LinkedHashSet<>();
    final Map<Integer, CustomGroup> customGroups = new LinkedHashMap<>();
    private int nextGroupId = 501;

    long accessTtlMillis = Long.getLong("standin.tokenTtlSeconds", 3600L) * 1000L;
    long refreshTtlMillis = 30L * 24 * 3600 * 1000;
    long sessionTtlMillis = 30L * 60 * 1000;

    /** Latest build the version endpoints offer; forced makes it a mandatory update. */
    String latestVersion = System.getProperty("standin.latestVersion", "1.0.0");
    boolean forcedUpdate = false;
    String updateUrl = "";

    /** featureSet.json, changeable at run time to drive the app's dynamic configuration. */
    final Map<String, Object> cloudConfig = new LinkedHashMap<>();

    Directory() {
        seed();
    }

    private void seed() {
        addMember("1001", "Alice", "Johnson", "Diamond", null);
        addMember("1002", "Bob", "Smith", "Platinum", "1001");
        addMember("1003", "Carol", "Diaz", "Emerald", "1001");
        addMember("1004", "Dana", "White", "Member", "1002");
        addMember("1005", "Evan", "Brown", "Ruby", "1002");
        addMember("1006", "Frank", "Miller", "Platinum", "1003");
        addMember("1007", "Grace", "Kim", "Sapphire", "1001");
        addMember("1008", "Hannah", "Lee", "Member", "1006");
        addAccount("1001", "secret1", "1001");
        addAccount("1002", "secret2", "1002");
        addAccount("1003", "secret3", "1003");
        members.get("1001").signature = "Alice Johnson, Diamond";
        members.get("1001").connections.add("1008");
        members.get("1002").connections.add("1003");
        follow("1001", "1002");
        follow("1003", "1001");
        follow("1002", "1001");
        // go-live rights (lambda user-status): 1001 may go live to followers and with a custom group, 1002 to
        // followers only, 1003 not at all; members without an account may go live (they are suggested to follow)
        members.get("1001").canGoLiveWithCustom = true;
        members.get("1003").canGoLive = false;
        CustomGroup leads = createCustomGroup("1001", "Team Leads");
        leads.includeUser.add("1002");
        leads.includeUser.add("1003");

        updateUrl = "http://127.0.0.1:" + StandInServer.port() + "/web/download.html";
        cloudConfig.put("ENABLE_MEDIA_LINKS", true);
        cloudConfig.put("ENABLE_CHANGEABLE_TEXT", true);
        cloudConfig.put("ENABLE_CUSTOM_EMOJI", true);
        cloudConfig.put("GROUP_MEMBERS_MAX_LIMIT", 150);
        cloudConfig.put("PUSH_LAMBDA_SYNC_INTERVAL", 24);
        cloudConfig.put("LIVESTREAM_ENABLED", false);
        cloudConfig.put("LIVESTREAM_VIEWER_WEBRTC_LIMIT", 10);
        cloudConfig.put("LIVESTREAM_CONFERENCE_QUALITY", "HD");
        cloudConfig.put("MEMBERS_PAGE_SIZE_LIMIT", 150);
        cloudConfig.put("IMAGE_LONG_EDGE", 960);
        cloudConfig.put("ENGLISH", Json.obj("NON_DRILLABLE_GROUPS_LIST", Json.arr("Frontline")));
        cloudConfig.put("SPANISH", Json.obj("NON_DRILLABLE_GROUPS_LIST", Json.arr("Primera línea")));
    }

    Member addMember(String id, String first, String last, String pinLevel, String sponsorId) {
        Member member = new Member(id, first, last, pinLevel, sponsorId);
        members.put(id, member);
        return member;
    }

    Account addAccount(String username, String password, String... memberIds) {
        Account account = new Account(username, password);
        account.memberIds.addAll(Arrays.asList(memberIds));
        accounts.put(username, account);
        return account;
    }

    void follow(String memberId, String followedId) {
        members.get(memberId).followings.put(followedId, true);
        members.get(memberId).followingSince.put(followedId, System.currentTimeMillis());
    }

    Member member(String id) {
        return id == null ? null : members.get(id.trim());
    }

    /** Null when the username is unknown or the password is wrong. */
    Account authenticate(String username, String password) {
        Account account = username == null ? null : accounts.get(username.trim());
        return account != null && account.password.equals(password) ? account : null;
    }

    // ---- tokens and sessions

    Token issueToken(String memberId) {
        long now = System.currentTimeMillis();
        Token token = new Token(UUID.randomUUID().toString().replace("-", ""), UUID.randomUUID().toString().replace("-", ""),
                memberId, now + accessTtlMillis, now + refreshTtlMillis);
        byAccess.put(token.access, token);
        byRefresh.put(token.refresh, token);
        return token;
    }

    /** TOKEN_OK or the error key the app's ServerOperation reacts to. */
    int checkAccess(String access) {
        if (access == null || access.isEmpty()) {
            return EMPTY_TOKEN;
        }
        Token token = byAccess.get(access);
        if (token == null) {
            return INVALID_TOKEN;
        }
        return System.currentTimeMillis() > token.accessExpires ? EXPIRED_TOKEN : TOKEN_OK;
    }

    String tokenMember(String access) {
        Token token = access == null ? null : byAccess.get(access);
        return token == null ? null : token.memberId;
    }

    /** Exchanges a refresh token for a new pair; the old pair stops working. Null if unknown or expired. */
    Token refresh(String refreshToken) {
        Token old = refreshToken == null ? null : byRefresh.get(refreshToken);
        if (old == null || System.currentTimeMillis() > old.refreshExpires) {
            return null;
        }
        byAccess.remove(old.access);
        byRefresh.remove(old.refresh);
        return issueToken(old.memberId);
    }

    /** Makes every access token of a member (all members when null) expire now. */
    int expireTokens(String memberId) {
        int count = 0;
        for (Token token : byAccess.values()) {
            if (memberId == null || memberId.equals(token.memberId)) {
                token.accessExpires = 0;
                count++;
            }
        }
        return count;
    }

    String issueSession(String memberId) {
        String key = UUID.randomUUID().toString();
        sessions.put(key, new Object[]{memberId, System.currentTimeMillis() + sessionTtlMillis});
        return key;
    }

    /** Member of a live session key, else null. */
    String sessionMember(String key) {
        Object[] session = key == null ? null : sessions.get(key);
        if (session == null || System.currentTimeMillis() > (Long) session[1]) {
            return null;
        }
        return (String) session[0];
    }

    // ---- line of sponsorship

    List<Member> frontline(String id) {
        List<Member> list = new ArrayList<>();
        for (Member m : members.values()) {
            if (id != null && id.equals(m.sponsorId)) {
                list.add(m);
            }
        }
        list.sort(BY_NAME);
        return list;
    }

    /** Everyone below the member, breadth first. */
    List<Member> downline(String id) {
        List<Member> list = new ArrayList<>();
        Deque<String> queue = new ArrayDeque<>();
        queue.add(id);
        while (!queue.isEmpty()) {
            for (Member m : frontline(queue.poll())) {
                list.add(m);
                queue.add(m.id);
            }
        }
        return list;
    }

    boolean inDownline(String ownerId, String memberId) {
        for (Member m : downline(ownerId)) {
            if (m.id.equals(memberId)) {
                return true;
            }
        }
        return false;
    }

    static final Comparator<Member> BY_NAME = Comparator.comparing((Member m) -> m.lastName.toLowerCase())
            .thenComparing(m -> m.firstName.toLowerCase());

    static Object[] systemGroup(String nameOrKey) {
        if (nameOrKey == null) {
            return null;
        }
        for (Object[] g : SYSTEM_GROUPS) {
            if (nameOrKey.trim().equalsIgnoreCase((String) g[1]) || nameOrKey.trim().equals(String.valueOf(g[0]))) {
                return g;
            }
        }
        return null;
    }

    /** Members of one of the owner's system groups; null for an unknown group. */
    List<Member> systemGroupMembers(String ownerId, String nameOrKey) {
        Object[] group = systemGroup(nameOrKey);
        if (group == null) {
            return null;
        }
        List<Member> source = (Boolean) group[3] ? frontline(ownerId) : downline(ownerId);
        List<Member> list = new ArrayList<>();
        int minRank = group[2] == null ? 0 : PIN_LEVELS.indexOf(group[2]);
        for (Member m : source) {
            if (m.pinRank() >= minRank && (!(Boolean) group[4] || m.secondary)) {
                list.add(m);
            }
        }
        list.sort(BY_NAME);
        return list;
    }

    /** The member id a custom-group key names: the last path segment, keeping a "-S" suffix. */
    static String memberOfKey(String key) {
        String k = key.trim();
        int i;
        if (k.endsWith("-S") || k.endsWith("-s")) {
            i = k.lastIndexOf('-', k.lastIndexOf('-') - 1);
        } else {
            i = k.lastIndexOf('-');
        }
        return i > 0 ? k.substring(i + 1) : k;
    }

    CustomGroup createCustomGroup(String ownerId, String name) {
        CustomGroup group = new CustomGroup(nextGroupId++, ownerId, name);
        int order = 0;
        for (CustomGroup g : customGroups.values()) {
            if (g.ownerId.equals(ownerId)) {
                order = Math.max(order, g.order + 1);
            }
        }
        group.order = order;
        customGroups.put(group.id, group);
        return group;
    }

    List<CustomGroup> customGroupsOf(String ownerId) {
        List<CustomGroup> list = new ArrayList<>();
        for (CustomGroup g : customGroups.values()) {
            if (g.ownerId.equals(ownerId)) {
                list.add(g);
            }
        }
        list.sort(Comparator.comparingInt(g -> g.order));
        return list;
    }

    CustomGroup customGroupNamed(String ownerId, String name) {
        for (CustomGroup g : customGroupsOf(ownerId)) {
            if (g.name.equalsIgnoreCase(name.trim())) {
                return g;
            }
        }
        return null;
    }

    /** Union of included system groups, lines and users, less excluded lines; the owner is left out. */
    List<Member> customGroupMembers(CustomGroup group) {
        Set<String> ids = new LinkedHashSet<>();
        for (String key : group.groupsIncluded) {
            List<Member> list = systemGroupMembers(group.ownerId, key.trim());
            if (list != null) {
                for (Member m : list) {
                    ids.add(m.id);
                }
            }
        }
        for (String key : group.includeLos) {
            String id = memberOfKey(key);
            if (members.containsKey(id)) {
                ids.add(id);
                for (Member m : downline(id)) {
                    ids.add(m.id);
                }
            }
        }
        for (String key : group.includeUser) {
            String id = memberOfKey(key);
            if (members.containsKey(id)) {
                ids.add(id);
            }
        }
        for (String key : group.excludeLos) {
            String id = memberOfKey(key);
            ids.remove(id);
            for (Member m : downline(id)) {
                ids.remove(m.id);
            }
        }
        ids.remove(group.ownerId);
        List<Member> list = new ArrayList<>();
        for (String id : ids) {
            list.add(members.get(id));
        }
        list.sort(BY_NAME);
        return list;
    }

    /** Included entries that no longer resolve to a member of the owner's line or connections. */
    List<String> brokenKeys(CustomGroup group) {
        List<String> broken = new ArrayList<>();
        List<String> keys = new ArrayList<>(group.includeLos);
        keys.addAll(group.includeUser);
        for (String key : keys) {
            String id = memberOfKey(key);
            Member owner = members.get(group.ownerId);
            boolean reachable = members.containsKey(id)
                    && (inDownline(group.ownerId, id) || (owner != null && owner.connections.contains(id)));
            if (!reachable) {
                broken.add(key);
            }
        }
        return broken;
    }

    /** Removes a member from the directory (its line moves up to its sponsor); used to break groups in tests. */
    boolean removeMember(String id) {
        Member gone = members.remove(id);
        if (gone == null) {
            return false;
        }
        for (Member m : members.values()) {
            if (id.equals(m.sponsorId)) {
                m.sponsorId = gone.sponsorId;
            }
            m.connections.remove(id);
            m.followings.remove(id);
        }
        for (Account account : accounts.values()) {
            account.memberIds.remove(id);
        }
        return true;
    }
}
