// Working replacement of the app's own server, its state: groups with their members and group codes, shared routes
// with their points, photos and markers and the groups they are shared with, stars, reviews, markers shared with a
// group, live broadcasts with their positions and feedback, kept in memory. Each method answers one
// endpoint in the shape the app parses: a ResponseBean {err, msg, rno, ltm}, with lists as JSON text in msg.
package appserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ServerState {
    /** How long a group code lets others join. */
    static final long CODE_VALIDITY = 7L * 24 * 3600 * 1000;

    static final class Group {
        long sgid;
        String name;
        String creator;
        long makeTime;
        String code = "";
        long codeExpiry;
        final Map<String, JSONObject> members = new LinkedHashMap<>();
        final List<Object> markers = new ArrayList<>();
    }

    static final class Broadcast {
        int interval;
        boolean live = true;
        final List<JSONObject> positions = new ArrayList<>();
    }

    private final Map<Long, Group> groups = new LinkedHashMap<>();
    private final Map<String, Group> codes = new HashMap<>();
    private final Map<Long, JSONObject> routes = new LinkedHashMap<>();
    /** Per group id (0: shared with everyone), the routes shared with it and when. */
    private final Map<Long, Map<Long, Long>> shares = new HashMap<>();
    private final Map<Long, Set<String>> stars = new HashMap<>();
    private final Map<Long, List<JSONObject>> reviews = new HashMap<>();
    private final Map<String, Broadcast> broadcasts = new HashMap<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private long nextSgid = 1;
    private long nextSrid = 1001;
    private long lastTime;

    static JSONObject answer(int err, String msg, int rno, long ltm) {
        JSONObject o = new JSONObject(true);
        o.put("err", err);
        o.put("msg", msg);
        o.put("rno", rno);
        o.put("ltm", ltm);
        return o;
    }

    /** A strictly increasing clock, so that "since" queries see each change once. */
    private long now() {
        lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
        return lastTime;
    }

    /** Nine capital letters; the fifth is the sum of the other eight mod 26 (JoinGroupFragment checks this). */
    private String newCode(Group group) {
        String code;
        do {
            char[] c = new char[9];
            int sum = 0;
            for (int i = 0; i < 9; i++) {
                if (i != 4) {
                    int v = random.nextInt(26);
                    sum += v;
                    c[i] = (char) ('A' + v);
                }
            }
            c[4] = (char) ('A' + sum % 26);
            code = new String(c);
        } while (codes.containsKey(code));
        codes.remove(group.code);
        codes.put(code, group);
        group.code = code;
        group.codeExpiry = now() + CODE_VALIDITY;
        return code;
    }

    private JSONObject member(Group group, String aid, String name) {
        JSONObject m = new JSONObject(true);
        m.put("aid", aid);
        m.put("mnm", name);
        m.put("mkt", now());
        m.put("sgid", group.sgid);
        return m;
    }

    public synchronized JSONObject buildGroup(String name, String nickname, String aid) {
        if (name == null || name.isEmpty() || aid == null || aid.isEmpty()) {
            return answer(1, "A group needs a name and its creator.", 0, 0L);
        }
        for (Group g : groups.values()) {
            if (g.creator.equals(aid) && g.name.equals(name)) {
                return answer(10, "You have a group of this name.", -1, 0L);
            }
        }
        Group group = new Group();
        group.sgid = nextSgid++;
        group.name = name;
        group.creator = aid;
        group.makeTime = now();
        group.members.put(aid, member(group, aid, nickname));
        groups.put(group.sgid, group);
        newCode(group);
        return answer(0, group.code, 1, group.makeTime);
    }

    public synchronized JSONObject joinGroup(String code, String nickname, String aid) {
        Group group = code == null ? null : codes.get(code);
        if (group == null) {
            return answer(2, "No group has this code.", 0, 0L);
        }
        if (group.codeExpiry < System.currentTimeMillis()) {
            return answer(3, "This group code has expired.", 0, 0L);
        }
        if (group.members.containsKey(aid)) {
            return answer(0, group.name, 10, group.makeTime);
        }
        group.members.put(aid, member(group, aid, nickname));
        return answer(0, group.name, 1, group.makeTime);
    }

    /** The groups that aid belongs to, as GroupBean JSON with their members (lmb). */
    public synchronized JSONObject groupsOf(String aid) {
        JSONArray list = new JSONArray();
        for (Group g : groups.values()) {
            JSONObject me = g.members.get(aid);
            if (me == null) {
                continue;
            }
            boolean valid = g.codeExpiry >= System.currentTimeMillis();
            JSONObject o = new JSONObject(true);
            o.put("gnm", g.name);
            o.put("gno", valid ? g.code : "");
            o.put("pwd", valid ? String.valueOf(g.codeExpiry / 1000) : "");
            o.put("mnm", me.getString("mnm"));
            o.put("aid", g.creator);
            o.put("lmb", new ArrayList<>(g.members.values()));
            o.put("mkt", g.makeTime);
            o.put("sgid", g.sgid);
            list.add(o);
        }
        return answer(0, list.isEmpty() ? "" : list.toJSONString(), list.size(), 0L);
    }

    /** Only the creator deletes a group, and only once no one else is in it. */
    public synchronized JSONObject deleteGroup(String aid, long sgid) {
        Group group = groups.get(sgid);
        if (group == null) {
            return answer(4, "No such group.", 0, 0L);
        }
        if (!group.creator.equals(aid)) {
            return answer(5, "Only the creator can delete a group.", 0, 0L);
        }
        if (group.members.size() > 1) {
            return answer(0, "The group still has members.", -1, 0L);
        }
        groups.remove(sgid);
        codes.remove(group.code);
        shares.remove(sgid);
        return answer(0, "", 1, 0L);
    }

    /** The creator removes a member, or a member leaves. */
    public synchronized JSONObject deleteMember(String aid, long sgid, String memberAid) {
        Group group = groups.get(sgid);
        if (group == null) {
            return answer(4, "No such group.", 0, 0L);
        }
        if (!aid.equals(memberAid) && !group.creator.equals(aid) || group.creator.equals(memberAid)) {
            return answer(6, "This member can't be removed by you.", 0, 0L);
        }
        return answer(0, "", group.members.remove(memberAid) != null ? 1 : 0, 0L);
    }

    /** A new code for a member's group: msg is the code, ltm when it expires. */
    public synchronized JSONObject applyGroupCode(String aid, long sgid) {
        Group group = groups.get(sgid);
        if (group == null || !group.members.containsKey(aid)) {
            return answer(4, "No such group of yours.", 0, 0L);
        }
        String code = newCode(group);
        return answer(0, code, 1, group.codeExpiry);
    }

    /** A route with its points (pts), markers (mkl) and photos (phl), shared with group gi (0: everyone); msg is its srid. */
    public synchronized JSONObject uploadRoute(long gi, JSONObject route) {
        if (route == null || route.getString("aid") == null) {
            return answer(1, "A route needs its owner.", 0, 0L);
        }
        if (gi != 0 && !groups.containsKey(gi)) {
            return answer(4, "No such group.", 0, 0L);
        }
        long srid = nextSrid++;
        route.put("srid", srid);
        JSONArray photos = route.getJSONArray("phl");
        route.put("pto", photos == null ? 0 : photos.size());
        route.put("shr", 0);
        routes.put(srid, route);
        long time = now();
        shares.computeIfAbsent(gi, k -> new LinkedHashMap<>()).put(srid, time);
        return answer(0, String.valueOf(srid), 1, time);
    }

    /** Shares a route on the server with another group; rno 0 when it is there already. */
    public synchronized JSONObject shareRoute(long srid, long gi) {
        JSONObject route = routes.get(srid);
        if (route == null) {
            return answer(7, "No such shared route.", 0, 0L);
        }
        if (gi != 0 && !groups.containsKey(gi)) {
            return answer(4, "No such group.", 0, 0L);
        }
        Map<Long, Long> shared = shares.computeIfAbsent(gi, k -> new LinkedHashMap<>());
        if (shared.containsKey(srid)) {
            return answer(0, "", 0, shared.get(srid));
        }
        long time = now();
        shared.put(srid, time);
        route.put("shr", route.getIntValue("shr") + 1);
        return answer(0, "", 1, time);
    }

    private JSONObject withCounts(JSONObject route) {
        JSONObject o = new JSONObject(true);
        o.putAll(route);
        long srid = route.getLongValue("srid");
        o.put("sta", stars.getOrDefault(srid, Set.of()).size());
        o.put("rvw", reviews.getOrDefault(srid, List.of()).size());
        return o;
    }

    /** The routes shared with group gi after time st, without points, markers and photos; ltm the latest share. */
    public synchronized JSONObject sharedRoutes(long gi, long st) {
        JSONArray list = new JSONArray();
        long latest = st;
        for (Map.Entry<Long, Long> e : shares.getOrDefault(gi, Map.of()).entrySet()) {
            if (e.getValue() > st) {
                JSONObject o = withCounts(routes.get(e.getKey()));
                o.remove("pts");
                o.remove("mkl");
                o.remove("phl");
                o.put("sgid", gi);
                o.put("sht", e.getValue());
                list.add(o);
                latest = Math.max(latest, e.getValue());
            }
        }
        return answer(0, list.toJSONString(), list.size(), latest);
    }

    public synchronized JSONObject routeDetail(long srid) {
        JSONObject route = routes.get(srid);
        if (route == null) {
            return answer(7, "No such shared route.", 0, 0L);
        }
        return answer(0, withCounts(route).toJSONString(), 1, 0L);
    }

    /** Stars, reviews and shares of each route shared with group gi (StarsReviewsBean). */
    public synchronized JSONObject starsReviews(long gi) {
        JSONArray list = new JSONArray();
        for (Long srid : shares.getOrDefault(gi, Map.of()).keySet()) {
            JSONObject route = withCounts(routes.get(srid));
            JSONObject o = new JSONObject(true);
            o.put("sid", srid);
            o.put("str", route.getIntValue("sta"));
            o.put("rvw", route.getIntValue("rvw"));
            o.put("shr", route.getIntValue("shr"));
            list.add(o);
        }
        return answer(0, list.toJSONString(), list.size(), 0L);
    }

    /** One star per device and route, given or taken back; rno is the route's stars now. */
    public synchronized JSONObject star(long srid, boolean plus, String aid) {
        if (!routes.containsKey(srid)) {
            return answer(7, "No such shared route.", 0, 0L);
        }
        Set<String> set = stars.computeIfAbsent(srid, k -> new HashSet<>());
        if (plus) {
            set.add(aid);
        } else {
            set.remove(aid);
        }
        return answer(0, "", set.size(), 0L);
    }

    public synchronized JSONObject addReview(JSONObject review) {
        long srid = review.getLongValue("sid");
        if (!routes.containsKey(srid)) {
            return answer(7, "No such shared route.", 0, 0L);
        }
        reviews.computeIfAbsent(srid, k -> new ArrayList<>()).add(review);
        return answer(0, "", 1, review.getLongValue("mkt"));
    }

    /** The reviews of a route made after minMakeTime (ReviewBean list). */
    public synchronized JSONObject reviews(long srid, long minMakeTime) {
        JSONArray list = new JSONArray();
        long latest = minMakeTime;
        for (JSONObject r : reviews.getOrDefault(srid, List.of())) {
            if (r.getLongValue("mkt") > minMakeTime) {
                list.add(r);
                latest = Math.max(latest, r.getLongValue("mkt"));
            }
        }
        return answer(0, list.toJSONString(), list.size(), latest);
    }

    /** The owner (im) renames a route and sets its description and type. */
    public synchronized JSONObject renameRoute(long srid, String aid, String name, String desc, int type) {
        JSONObject route = routes.get(srid);
        if (route == null || !route.getString("aid").equals(aid)) {
            return answer(7, "No such shared route of yours.", 0, 0L);
        }
        route.put("rnm", name);
        route.put("dsc", desc);
        route.put("rtp", type);
        return answer(0, "", 1, 0L);
    }

    /** Takes the owner's routes of a comma-separated srid list off the server, with their stars and reviews. */
    public synchronized JSONObject removeAllShares(String aid, String sids) {
        int removed = 0;
        for (String sid : sids.split(",")) {
            if (sid.isEmpty()) {
                continue;
            }
            long srid = Long.parseLong(sid.trim());
            JSONObject route = routes.get(srid);
            if (route != null && route.getString("aid").equals(aid)) {
                routes.remove(srid);
                stars.remove(srid);
                reviews.remove(srid);
                for (Map<Long, Long> shared : shares.values()) {
                    shared.remove(srid);
                }
                removed++;
            }
        }
        return answer(0, "Shared routes removed: " + removed, removed, 0L);
    }

    /** Markers (MarkerBean list) a member shares with a group; rno is how many were received. */
    public synchronized JSONObject shareMarkers(long gi, String aid, String nickname, JSONArray markers) {
        Group group = groups.get(gi);
        if (group == null || !group.members.containsKey(aid)) {
            return answer(4, "No such group of yours.", 0, 0L);
        }
        int n = markers == null ? 0 : markers.size();
        if (n > 0) {
            for (Object marker : markers) {
                ((JSONObject) marker).put("mnm", nickname);
                group.markers.add(marker);
            }
        }
        return answer(0, "", n, now());
    }

    /** Starts (rno 1; 0 when it runs already) or ends a live broadcast of device aid begun at bt. */
    public synchronized JSONObject liveBroadcast(boolean start, String aid, long bt, int interval) {
        String key = aid + "," + bt;
        Broadcast b = broadcasts.get(key);
        if (!start) {
            if (b == null || !b.live) {
                return answer(0, "", 0, 0L);
            }
            b.live = false;
            return answer(0, "", 1, bt);
        }
        if (b != null) {
            return answer(0, "", 0, bt);
        }
        b = new Broadcast();
        b.interval = interval;
        broadcasts.put(key, b);
        return answer(0, "", 1, bt);
    }

    public synchronized JSONObject livePosition(String aid, long bt, JSONObject location) {
        Broadcast b = broadcasts.get(aid + "," + bt);
        if (b == null || !b.live) {
            return answer(8, "No live broadcast.", 0, 0L);
        }
        b.positions.add(location);
        return answer(0, "", b.positions.size(), location.getLongValue("tm"));
    }

    /** The page the broadcast's link opens: its positions, latest last. */
    public synchronized String livePage(String aid, long bt) {
        Broadcast b = broadcasts.get(aid + "," + bt);
        StringBuilder page = new StringBuilder("<html><body><h1>Live positions</h1><ol>");
        if (b != null) {
            for (JSONObject p : b.positions) {
                page.append("<li>").append(p.getLongValue("tm")).append(": ").append(p.getDoubleValue("lat"))
                        .append(",").append(p.getDoubleValue("lng")).append(" +-").append(p.getFloatValue("acc"))
                        .append(" m</li>");
            }
        }
        return page.append("</ol>").append(b == null ? "No such broadcast." : b.live ? "Live" : "Ended")
                .append("</body></html>").toString();
    }

    /** An uploaded payment is acknowledged; it grants nothing (see expiryTime). */
    public synchronized JSONObject payment() {
        return answer(0, "", 1, now());
    }

    /** Stands in for a licence server, so it always refuses: no paid time for any token (ltm 0, which the pay
     *  screen reads as "Expiry: none." and stores nothing). */
    public synchronized JSONObject expiryTime() {
        return answer(0, "", 0, 0L);
    }

    public synchronized JSONObject feedback(String device, String name, String contact, String text) {
        JSONObject f = new JSONObject(true);
        f.put("im", device);
        f.put("nm", name);
        f.put("p", contact);
        f.put("fb", text);
        feedback.add(f);
        return answer(0, "", 1, now());
    }
}
