/*
 * Stand-in for the app's own HTTP backend: the state the server keeps (users and tokens, user
 * plays, follows, drama likes, UGC submissions, shared chats, push queues, the quick-match queue)
 * and the work each API call does on it. The catalogue (categories, dramas, roles, hot role plays,
 * banners, share info, story pack versions) comes from seed.json, read once at start; "{base}" in
 * it is replaced by the server's public base URL. BackendServer maps each "if" name to a method here.
 *
 * Play status: 0 recruiting, 1 acting, 2 a player exited (deleteuserplay), 3 recruitment cancelled.
 * Users' XMPP accounts are "u<userid>r<run mark>@localhost", made with the register command when the user registers.
 */
package com.talrivan.stub.backend;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class State {

    /** An application error: the reply entry carries this code instead of 200. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code) {
            super("code " + code);
            this.code = code;
        }
    }

    static final class User {
        int id, gender, quickmode = 3;
        String imei = "", nickname = "", avatar = "", birthday = "", gid = "", token = "", pass = "";
        /** followed user ids, liked drama ids, play ids hidden from this user's lists */
        Set<Integer> focus = new TreeSet<>(), likes = new TreeSet<>(), hidden = new TreeSet<>();
    }

    static final class Play implements Cloneable {
        int id, actionid, role1, role2 = -1, position, player1, player2, status, actionplayid;
        String title = "", content = "";
        JSONArray tags = new JSONArray();

        @Override
        protected Play clone() throws CloneNotSupportedException {
            return (Play) super.clone();
        }
    }

    /** The prosody VirtualHost (stubs/prosody/prosody.cfg.lua). */
    private static final String DOMAIN = "localhost";
    private final String run = Long.toString(System.currentTimeMillis(), 36);
    private final Random random = new SecureRandom();
    final JSONObject seed;
    private final Map<Integer, JSONObject> dramas = new LinkedHashMap<>(), roles = new HashMap<>();
    private final Map<Integer, User> users = new TreeMap<>();
    private final TreeMap<Integer, Play> plays = new TreeMap<>();
    private final JSONArray ugcRoles = new JSONArray(), ugcStories = new JSONArray(), shares = new JSONArray();
    private int nextUser, nextPlay, nextUgc = 10000;
    private final Map<String, JSONArray> pushes = new HashMap<>();
    private final List<Integer> waiting = new ArrayList<>();
    /** "user:play" -> the role a createsole offered that user in that open recruitment (inlist) */
    private final Map<String, Integer> offers = new HashMap<>();

    State(String seedText) throws Exception {
        seed = new JSONObject(seedText);
        JSONArray ds = seed.getJSONArray("dramas");
        for (int i = 0; i < ds.length(); i++) {
            JSONObject d = ds.getJSONObject(i);
            dramas.put(d.getInt("actionid"), d);
            JSONArray rs = d.getJSONArray("roles");
            for (int k = 0; k < rs.length(); k++) {
                JSONObject r = rs.getJSONObject(k);
                r.put("actionid", d.getInt("actionid")).put("actionname", d.getString("name"))
                        .put("devoter_id", 0).put("devoter_name", "").put("status", 3).put("verifytext", "");
                roles.put(r.getInt("id"), r);
            }
        }
    }

    // ---- users and tokens ----

    User byToken(String token) {
        for (User u : users.values()) {
            if (u.token.equals(token)) return u;
        }
        return null;
    }

    /**
     * The user's XMPP name. The state lives only as long as the server, so the ids start again at 1
     * each run: the local part carries this run's mark, so that a new user never gets an earlier
     * run's account with the messages the XMPP server still keeps for it.
     */
    String local(User u) {
        return "u" + u.id + "r" + run;
    }

    String jid(User u) {
        return u == null ? "" : local(u) + "@" + DOMAIN;
    }

    /** Logs a device in; an unknown device registers when the profile fields come along, else 404. */
    Object openlogin(User none, JSONObject p) throws Exception {
        String imei = p.optString("imei");
        User u = null;
        for (User x : users.values()) {
            if (x.imei.equals(imei)) u = x;
        }
        if (u == null) {
            if (!p.has("nickname")) throw new Fail(404);
            u = new User();
            u.id = ++nextUser;
            u.imei = imei;
            u.token = hex(16);
            u.pass = hex(8);
            users.put(u.id, u);
            registerXmpp(u);
        }
        profile(u, p);
        return login(u);
    }

    /** The "token" key is moved to the reply entry by the server. */
    private JSONObject login(User u) throws JSONException {
        return new JSONObject().put("u", jid(u)).put("p", u.pass).put("token", u.token);
    }

    private void profile(User u, JSONObject p) {
        u.avatar = p.optString("avatar", u.avatar);
        u.nickname = p.optString("nickname", u.nickname);
        u.birthday = p.optString("birthday", u.birthday);
        u.gid = p.optString("gid", u.gid);
        u.gender = p.optInt("gender", u.gender);
        u.quickmode = p.optInt("quickmode", u.quickmode);
    }

    Object getprivateinfo(User me, JSONObject p) throws Exception {
        return new JSONObject().put("userid", me.id).put("nickname", me.nickname).put("avatar", me.avatar)
                .put("gender", me.gender).put("birthday", me.birthday).put("quickmode", me.quickmode);
    }

    Object modprivateinfo(User me, JSONObject p) {
        profile(me, p);
        return null;
    }

    Object getmastercard(User me, JSONObject p) throws Exception {
        User u = users.get(p.optInt("userid"));
        if (u == null) throw new Fail(404);
        return person(u, me);
    }

    /** A user as card (getmastercard) and list item (fans, actionfans). */
    private JSONObject person(User u, User me) throws JSONException {
        return new JSONObject().put("userid", u.id).put("nickname", u.nickname).put("avatar", u.avatar)
                .put("gender", u.gender).put("isfocus", me.focus.contains(u.id) ? 1 : 0);
    }

    private void registerXmpp(User u) {
        List<String> cmd = new ArrayList<>(Arrays.asList(
                System.getProperty("talrivan.xmpp.register", "prosodyctl register").trim().split("\\s+")));
        cmd.addAll(Arrays.asList(local(u), DOMAIN, u.pass));
        try {
            Process pr = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String out = new String(pr.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (pr.waitFor() != 0) BackendServer.log("XMPP register of " + local(u) + " failed: " + out.trim());
        } catch (Exception e) {
            BackendServer.log("XMPP register of " + local(u) + " failed: " + e);
        }
    }

    // ---- catalogue ----

    JSONObject drama(int id) {
        JSONObject d = dramas.get(id);
        if (d == null) throw new Fail(404);
        return d;
    }

    /** Drama card (both "id"/"name" and "actionid"/"actionname" spellings) with its roles. */
    JSONObject card(JSONObject d) throws JSONException {
        int id = d.getInt("actionid");
        return new JSONObject().put("id", id).put("actionid", id).put("name", d.getString("name"))
                .put("actionname", d.getString("name")).put("desc", d.getString("desc"))
                .put("bg_icon", d.getString("bg_icon")).put("catagoryid", d.getInt("catagoryid"))
                .put("catagoryindex", d.optInt("catagoryindex")).put("roles", roles(id));
    }

    JSONArray cards(Predicate<JSONObject> which) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject d : dramas.values()) {
            if (which.test(d)) a.put(card(d));
        }
        return a;
    }

    Object actionsearch(User me, JSONObject p) throws Exception {
        String k = p.optString("keywords").trim().toLowerCase();
        return cards(d -> (d.optString("name") + " " + d.optString("desc")).toLowerCase().contains(k));
    }

    Object recommendcatagories(User me, JSONObject p) throws Exception {
        JSONArray cats = new JSONArray(seed.getJSONArray("categories").toString());
        for (int i = 0; i < cats.length(); i++) {
            int c = cats.getJSONObject(i).getInt("catagoryid");
            JSONArray some = cards(d -> d.optInt("catagoryid") == c);
            while (some.length() > 10) some.remove(10);
            cats.getJSONObject(i).put("catagory_dramas", some);
        }
        return cats;
    }

    JSONArray roles(int actionid) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject r : roles.values()) {
            if (r.getInt("actionid") == actionid) {
                int id = r.getInt("id");
                a.put(new JSONObject(r.toString()).put("play_count", count(pl -> pl.role1 == id || pl.role2 == id)));
            }
        }
        return a;
    }

    Object getaction(User me, JSONObject p) throws Exception {
        int id = p.optInt("actionid");
        return card(drama(id)).put("fan_count", fans(id).size()).put("played_count", count(pl -> pl.actionid == id))
                .put("isfocus", me.likes.contains(id) ? 1 : 0);
    }

    /** Hot role plays: the seed's story and role pairs, with how many plays of the pair are on. */
    Object recommendroleplays(User me, JSONObject p) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray rps = seed.getJSONArray("roleplays");
        for (int i = 0; i < rps.length(); i++) {
            Play pl = fromRoleplay(rps.getJSONObject(i));
            out.add(play(pl, null).put("playing_count", count(o -> o.status == 1 && o.actionid == pl.actionid
                    && (o.role1 == pl.role1 && o.role2 == pl.role2 || o.role1 == pl.role2 && o.role2 == pl.role1))));
        }
        return page(out, p);
    }

    private Play fromRoleplay(JSONObject rp) throws JSONException {
        Play pl = new Play();
        pl.actionid = rp.getInt("actionid");
        pl.role1 = rp.getInt("role1");
        pl.role2 = rp.getInt("role2");
        pl.actionplayid = rp.optInt("actionplayid");
        pl.title = rp.optString("actionplay_title");
        pl.content = rp.optString("actionplay_content");
        return pl;
    }

    // ---- plays ----

    /** A play with every key the list, detail and chat-list readers use; me may be null. */
    JSONObject play(Play p, User me) throws JSONException {
        JSONObject d = drama(p.actionid);
        JSONObject j = new JSONObject().put("userplayid", p.id).put("actionid", p.actionid)
                .put("action_name", d.getString("name")).put("action_desc", d.getString("desc"))
                .put("action_bg_icon", d.getString("bg_icon")).put("bg_icon", d.getString("bg_icon"))
                .put("status", p.status).put("position", p.position).put("actionplayid", p.actionplayid)
                .put("actionplay_title", p.title).put("actionplay_content", p.content).put("tags", p.tags);
        side(j, "1", p.player1, p.role1);
        side(j, "2", p.player2, p.role2);
        if (me != null) {
            String mine = me.id == p.player1 ? "1" : "2", opp = me.id == p.player1 ? "2" : "1";
            j.put("isfocus", me.focus.contains(j.getInt("player" + opp)) ? 1 : 0)
                    .put("role_opt_name", j.getString("role" + opp + "_name"))
                    .put("role_opt_avatar", j.getString("role" + opp + "_avatar"))
                    .put("role_me_avatar", j.getString("role" + mine + "_avatar"))
                    .put("player_opt_name", j.getString("player" + opp + "_name"))
                    .put("player_opt_xmpp", j.getString("player" + opp + "_xmpp"));
        }
        return j;
    }

    private void side(JSONObject j, String n, int player, int role) throws JSONException {
        User u = users.get(player);
        JSONObject r = roles.get(role);
        j.put("player" + n, player).put("player" + n + "_name", u == null ? "" : u.nickname)
                .put("player" + n + "_avatar", u == null ? "" : u.avatar).put("player" + n + "_xmpp", jid(u))
                .put("role" + n, role).put("role" + n + "_name", r == null ? "" : r.getString("name"))
                .put("role" + n + "_avatar", r == null ? "" : r.getString("avatar"))
                .put("role" + n + "_gender", r == null ? 2 : r.getInt("gender"));
    }

    /** Newest first, without the plays this user hid, paged when pindex is given. */
    JSONArray plays(User me, JSONObject p, Predicate<Play> which) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (Play pl : plays.descendingMap().values()) {
            if (which.test(pl) && !me.hidden.contains(pl.id)) out.add(play(pl, me));
        }
        return page(out, p);
    }

    Object getcatagoryuserplays(User me, JSONObject p) throws Exception {
        int c = p.optInt("catagoryid");
        return plays(me, p, pl -> pl.status <= 1 && dramas.get(pl.actionid).optInt("catagoryid") == c);
    }

    /** mine 0: plays this user posted; otherwise every play the user is in (userid: another user). */
    Object getmyuserplays(User me, JSONObject p) throws Exception {
        int uid = p.optInt("userid", me.id), mine = p.optInt("mine", -1);
        return plays(me, p, pl -> pl.status != 3 && (pl.player1 == uid || mine != 0 && pl.player2 == uid));
    }

    Object getuserplay(User me, JSONObject p) throws Exception {
        return play(myPlay(p, null), me);
    }

    /** The play named by "userplayid"; 404 if there is none or me (when given) is not in it. */
    private Play myPlay(JSONObject p, User me) {
        Play pl = plays.get(p.optInt("userplayid"));
        if (pl == null || me != null && pl.player1 != me.id && pl.player2 != me.id) throw new Fail(404);
        return pl;
    }

    private Play newPlay(User me, JSONObject p) throws JSONException {
        Play pl = new Play();
        pl.actionid = drama(p.optInt("actionid")).getInt("actionid");
        pl.role1 = p.optInt("role1");
        pl.role2 = p.optInt("role2", -1);
        if (!roles.containsKey(pl.role1)) throw new Fail(404);
        pl.position = p.optInt("position");
        pl.actionplayid = p.optInt("actionplayid");
        pl.title = p.optString("actionplay_title");
        pl.content = p.optString("actionplay_content");
        pl.player1 = me.id;
        return pl;
    }

    private int store(Play pl) {
        pl.id = ++nextPlay;
        plays.put(pl.id, pl);
        return pl.id;
    }

    /**
     * Posts a recruitment. Unless forced, another user's open recruitment on the same drama that
     * fits this one (their role is the one wanted, the role left open or mine) is offered instead.
     */
    Object createsole(User me, JSONObject p) throws Exception {
        Play n = newPlay(me, p);
        if (p.has("tags")) n.tags = p.getJSONArray("tags");
        if (p.optInt("force") != 1) {
            for (Play o : plays.values()) {
                if (o.status == 0 && o.player1 != me.id && o.actionid == n.actionid && o.role1 != n.role1
                        && (n.role2 == -1 || n.role2 == o.role1) && (o.role2 == -1 || o.role2 == n.role1)) {
                    // the details show the play as I would join it: my role in the second slot,
                    // which formcp without a roleid then takes
                    offers.put(me.id + ":" + o.id, n.role1);
                    Play joined = o.clone();
                    joined.role2 = n.role1;
                    return new JSONObject().put("userplayid", o.id).put("inlist", 1).put("details", play(joined, me));
                }
            }
        }
        return new JSONObject().put("userplayid", store(n)).put("inlist", 0);
    }

    /** Starts a play with a chosen user right away. */
    Object createcp(User me, JSONObject p) throws Exception {
        Play n = newPlay(me, p);
        User other = users.get(p.optInt("playerid"));
        if (other == null || other == me) throw new Fail(404);
        n.player2 = other.id;
        n.status = 1;
        store(n);
        push(other, 1, "对戏邀请", me.nickname + " 邀请你对戏", n.id, me.id);
        return new JSONObject().put("userplayid", n.id);
    }

    /** Joins a recruitment, taking roleid or else the open role. */
    Object formcp(User me, JSONObject p) throws Exception {
        Play pl = myPlay(p, null);
        if (pl.status != 0 || pl.player1 == me.id) throw new Fail(404);
        if (p.optInt("roleid") > 0) pl.role2 = p.getInt("roleid");
        else if (pl.role2 == -1) pl.role2 = offers.getOrDefault(me.id + ":" + pl.id, -1);
        pl.player2 = me.id;
        pl.status = 1;
        push(users.get(pl.player1), 1, "有人加入了你的招募", me.nickname + " 加入了你的招募", pl.id, me.id);
        return null;
    }

    /** The joiner picks a role for a recruitment that left it open. */
    Object ackcreatecp(User me, JSONObject p) throws Exception {
        Play pl = myPlay(p, me);
        if (pl.player2 != me.id || !roles.containsKey(p.optInt("roleid"))) throw new Fail(404);
        pl.role2 = p.getInt("roleid");
        push(users.get(pl.player1), 1, "对方选好了角色",
                me.nickname + " 选择了角色 " + roles.get(pl.role2).getString("name"), pl.id, me.id);
        return null;
    }

    Object quitcreatesole(User me, JSONObject p) {
        Play pl = myPlay(p, me);
        if (pl.player1 != me.id || pl.status != 0) throw new Fail(404);
        pl.status = 3;
        return null;
    }

    /** Exits an acting play; the partner is told by push type 6. */
    Object deleteuserplay(User me, JSONObject p) throws Exception {
        Play pl = myPlay(p, me);
        if (pl.status == 1) {
            pl.status = 2;
            User other = users.get(pl.player1 == me.id ? pl.player2 : pl.player1);
            push(other, 6, "对方已退出", me.nickname + " 退出了表演", pl.id, me.id);
        }
        return null;
    }

    Object hidemeuserplay(User me, JSONObject p) {
        me.hidden.add(myPlay(p, me).id);
        return null;
    }

    // ---- quick match ----

    /**
     * Enters the queue, or pairs with a waiting user whose match preference overlaps (quickmode bits:
     * 1 man and woman, 2 professional; when only "man and woman" is shared, genders must differ).
     */
    Object quickaction(User me, JSONObject p) throws Exception {
        if (waiting.contains(me.id)) return null;
        for (Integer id : waiting) {
            User o = users.get(id);
            int shared = me.quickmode & o.quickmode;
            if (shared == 0 || shared == 1 && o.gender == me.gender) continue;
            waiting.remove(id);
            JSONArray rps = seed.getJSONArray("roleplays");
            List<Play> fits = new ArrayList<>(), all = new ArrayList<>();
            for (int i = 0; i < rps.length(); i++) {
                Play pl = fromRoleplay(rps.getJSONObject(i));
                all.add(pl);
                if (shared != 1 || roles.get(pl.role1).getInt("gender") == o.gender
                        && roles.get(pl.role2).getInt("gender") == me.gender) fits.add(pl);
            }
            if (fits.isEmpty()) fits = all;
            Play pl = fits.get(random.nextInt(fits.size()));
            pl.player1 = o.id;
            pl.player2 = me.id;
            pl.status = 1;
            store(pl);
            push(o, 2, "匹配成功", "为你匹配到了 " + me.nickname, pl.id, me.id);
            push(me, 2, "匹配成功", "为你匹配到了 " + o.nickname, pl.id, o.id);
            return null;
        }
        waiting.add(me.id);
        return null;
    }

    Object quitquickaction(User me, JSONObject p) {
        waiting.remove(Integer.valueOf(me.id));
        return null;
    }

    // ---- follows and likes ----

    /** action 1 follows (push type 5 to the followed user), -1 unfollows. */
    Object fanu(User me, JSONObject p) throws Exception {
        User u = users.get(p.optInt("userid"));
        if (u == null) throw new Fail(404);
        if (p.optInt("action") == 1) {
            if (me.focus.add(u.id) && u != me) push(u, 5, "新粉丝", me.nickname + " 关注了你", 0, me.id);
        } else {
            me.focus.remove(u.id);
        }
        return null;
    }

    /** tab 1: people I follow, 2: my fans. */
    Object fans(User me, JSONObject p) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        int fanCount = 0;
        for (User u : users.values()) {
            boolean fan = u.focus.contains(me.id);
            if (fan) fanCount++;
            if (p.optInt("tab") == 2 ? fan : me.focus.contains(u.id)) out.add(person(u, me));
        }
        return new JSONObject().put("focus_count", me.focus.size()).put("fan_count", fanCount)
                .put("users", page(out, p));
    }

    Object isfocus(User me, JSONObject p) throws Exception {
        return new JSONObject().put("isfocus", me.focus.contains(p.optInt("userid")) ? 1 : 0);
    }

    /** action 1 likes a drama, -1 unlikes it. */
    Object fana(User me, JSONObject p) {
        int id = drama(p.optInt("actionid")).optInt("actionid");
        if (p.optInt("action") == 1) me.likes.add(id);
        else me.likes.remove(id);
        return null;
    }

    private List<User> fans(int actionid) {
        List<User> out = new ArrayList<>();
        for (User u : users.values()) {
            if (u.likes.contains(actionid)) out.add(u);
        }
        return out;
    }

    Object actionfans(User me, JSONObject p) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (User u : fans(p.optInt("actionid"))) out.add(person(u, me));
        return page(out, p);
    }

    Object userfocusedactions(User me, JSONObject p) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int id : me.likes) out.add(card(drama(id)));
        return page(out, p);
    }

    // ---- user content (kept "under review": status 0, not added to the catalogue) ----

    Object ugcdevoterole(User me, JSONObject p) throws Exception {
        JSONObject d = drama(p.optInt("actionid"));
        JSONObject r = new JSONObject().put("id", ++nextUgc).put("actionid", d.getInt("actionid"))
                .put("actionname", d.getString("name")).put("devoter_id", me.id).put("devoter_name", me.nickname)
                .put("play_count", 0);
        ugcRoles.put(role(r, p));
        return null;
    }

    Object moddevoterole(User me, JSONObject p) throws Exception {
        role(mine(ugcRoles, "id", p.optInt("ugcroleid"), me), p);
        return null;
    }

    private JSONObject role(JSONObject r, JSONObject p) throws JSONException {
        return r.put("name", p.optString("name")).put("gender", p.optInt("gender"))
                .put("avatar", p.optString("avatar")).put("status", 0).put("verifytext", "");
    }

    Object ugcdevoteactionplay(User me, JSONObject p) throws Exception {
        JSONObject d = drama(p.optInt("actionid"));
        JSONObject s = new JSONObject().put("ugcactionplayid", ++nextUgc).put("actionid", d.getInt("actionid"))
                .put("actionname", d.getString("name")).put("devoter_id", me.id).put("devoter_name", me.nickname);
        ugcStories.put(story(s, p));
        return null;
    }

    Object moddevoteactionplay(User me, JSONObject p) throws Exception {
        story(mine(ugcStories, "ugcactionplayid", p.optInt("ugcactionplayid"), me), p);
        return null;
    }

    private JSONObject story(JSONObject s, JSONObject p) throws JSONException {
        for (String n : new String[] {"1", "2"}) {
            int id = p.optInt("role" + n);
            JSONObject r = roles.get(id);
            s.put("role" + n, id).put("role" + n + "_name", r == null ? "" : r.getString("name"))
                    .put("role" + n + "_avatar", r == null ? "" : r.getString("avatar"));
        }
        return s.put("actionplay_title", p.optString("actionplay_title"))
                .put("actionplay_content", p.optString("actionplay_content")).put("status", 0).put("verifytext", "");
    }

    private JSONObject mine(JSONArray list, String key, int id, User me) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            if (o.getInt(key) == id && o.getInt("devoter_id") == me.id) return o;
        }
        throw new Fail(404);
    }

    JSONArray devoted(JSONArray list, User me) throws JSONException {
        JSONArray a = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getInt("devoter_id") == me.id) a.put(list.getJSONObject(i));
        }
        return a;
    }

    Object ugcdevotedroles(User me, JSONObject p) throws Exception {
        return devoted(ugcRoles, me);
    }

    Object ugcdevotedactionplays(User me, JSONObject p) throws Exception {
        return devoted(ugcStories, me);
    }

    /**
     * Test-only review hook (the app never calls it; no reviewer exists here): sets a submission's
     * status (0/1 reviewing, 2 rejected, other approved) and reason, and pushes type 7 to its devoter.
     */
    void review(boolean role, int id, int status, String verifytext) throws Exception {
        JSONArray list = role ? ugcRoles : ugcStories;
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            if (o.getInt(role ? "id" : "ugcactionplayid") == id) {
                o.put("status", status).put("verifytext", verifytext);
                push(users.get(o.getInt("devoter_id")), 7, "", verifytext, 0, 0);
                return;
            }
        }
        throw new Fail(404);
    }

    Object sharechathistory(User me, JSONObject p) throws Exception {
        myPlay(p, me);
        shares.put(new JSONObject().put("userid", me.id).put("userplayid", p.optInt("userplayid"))
                .put("chatimage", p.optString("chatimage")).put("time", System.currentTimeMillis()));
        return null;
    }

    // ---- pushes ----

    /** Queues a push payload for the user's client id (gid); users without one get nothing. */
    private void push(User to, int type, String subject, String body, int playId, int fromUser) throws JSONException {
        if (to == null || to.gid.isEmpty()) return;
        pushes.computeIfAbsent(to.gid, k -> new JSONArray()).put(new JSONObject().put("subject", subject)
                .put("body", body).put("type", type)
                .put("param", new JSONObject().put("userplayid", playId).put("userid", fromUser)));
    }

    JSONArray takePushes(String cid) {
        JSONArray a = pushes.remove(cid);
        return a == null ? new JSONArray() : a;
    }

    // ---- helpers ----

    private int count(Predicate<Play> which) {
        int n = 0;
        for (Play pl : plays.values()) {
            if (which.test(pl)) n++;
        }
        return n;
    }

    /** pindex starts at 1; without pindex the whole list. */
    private static JSONArray page(List<JSONObject> all, JSONObject p) {
        int size = p.optInt("pcount", 20), from = p.has("pindex") ? (p.optInt("pindex", 1) - 1) * size : 0;
        int to = p.has("pindex") ? Math.min(all.size(), from + size) : all.size();
        JSONArray a = new JSONArray();
        for (int i = Math.max(from, 0); i < to; i++) a.put(all.get(i));
        return a;
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }
}
