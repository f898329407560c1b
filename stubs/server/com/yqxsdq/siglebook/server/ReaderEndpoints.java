/*
 * Backend replacement: the reader API endpoints (account, user books, novice pack, sidebar modules,
 * chapter catalog and contents, read-over and progress reports). Registered by ReaderServer.start.
 *
 * Data folder (all optional):
 *   books/<bookId>.txt   a book's text, UTF-8. Chapters start at lines that, trimmed, match
 *                        "第<digits or Chinese numerals>章..." (e.g. "第1章 开始"); the line is the chapter
 *                        name, the lines up to the next such line (trimmed) its text. Chapter ids are
 *                        "1", "2", ... in order. Text before the first heading is dropped; a file with
 *                        no heading is one chapter "1" named "正文".
 *   paid_chapters.json   {"<bookId>":["3","4"], ...} the paid chapters (all others are free)
 *   book_messages.json   {"<bookId>":{"copyRightTime":"2025-01-01"}, ...} per-book messages
 *   exit_alert.json      {"title","content","contentUrl","okTxt","rurl","type"} the exit alert
 *   account.json         {"nickName","avatarUrl","vip","adFree"} template for new accounts
 *                        (default nickName "书友<uid>", others empty/false)
 *   novice_pack.json     {"id":1,"content":"<p>..</p>"} the novice pack on offer
 *   sidebar.json         {"sidebarVersion":2,"list":[{"id","modename","modedesc","modetips","url","imgurl",
 *                        "is_read"(1 = red dot)}]} the sidebar modules
 *
 * Endpoints (GET, every request carries cnid, version, vname and uid once the app has an account;
 * answers {"error_code":"0",...} or {"error_code":"1","msg":...}):
 *   /user/account     the account for uid; without a known uid a new account (uids "1", "2", ...):
 *                     data {uid, nickName, avatarUrl, vip, adFree, novicePackState}
 *   /user/books       bids=<comma list of shelf book ids>: exitAlert (from exit_alert.json, absent when
 *                     none), bookInfos [{bookId, copyRightTime}] for the listed books with a message
 *   /novice/info      data {id, content}; id 0 and empty content when there is no pack or uid has
 *                     claimed it
 *   /novice/receive   packId: data {code, msg}: "0" claimed (recorded, account novicePackState 1),
 *                     "1" already claimed by this uid, "2" no such pack; no uid is an error
 *   /sidebar/modules  version: data = sidebar.json when its sidebarVersion is newer than version,
 *                     no data when unchanged
 *   /book/catalog     bookId: data {isRed:false, volumes:[{name:"正文", chapters:[{id, name, bookId}]}]}
 *   /book/content     bookId, chapterId: data {bookId, data: chapter text}; a paid chapter has no data but
 *                     url "/book/detail.html?bookId=..&chapterId=.." (its pay page)
 *   /user/readover    bookId: recorded in readOvers()
 *   /user/progress    chapterId, uploadType, saveTime: recorded in progressReports()
 */
package com.yqxsdq.siglebook.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

public class ReaderEndpoints {

    private static final Pattern CHAPTER_HEADING = Pattern.compile("^第[0-9零〇一二两三四五六七八九十百千万]+章.*");
    private static final Map<ReaderServer, ReaderEndpoints> INSTANCES =
            Collections.synchronizedMap(new WeakHashMap<ReaderServer, ReaderEndpoints>());

    private final ReaderServer server;
    private final Map<String, JSONObject> accounts = new HashMap<>();
    private final Set<String> packClaims = new HashSet<>();
    private final List<Map<String, String>> readOvers = new ArrayList<>();
    private final List<Map<String, String>> progress = new ArrayList<>();

    private ReaderEndpoints(ReaderServer server) {
        this.server = server;
    }

    static void register(ReaderServer s) {
        ReaderEndpoints e = new ReaderEndpoints(s);
        INSTANCES.put(s, e);
        s.route("/user/account", e::account);
        s.route("/user/books", e::userBooks);
        s.route("/novice/info", e::noviceInfo);
        s.route("/novice/receive", e::noviceReceive);
        s.route("/sidebar/modules", e::sidebar);
        s.route("/book/catalog", e::catalog);
        s.route("/book/content", e::content);
        s.route("/user/readover", e::readOver);
        s.route("/user/progress", e::progress);
    }

    /** The endpoints registered on this server. */
    public static ReaderEndpoints of(ReaderServer s) {
        return INSTANCES.get(s);
    }

    /** A copy of the read-over reports received so far, each as its request parameters. */
    public List<Map<String, String>> readOvers() {
        synchronized (this) {
            return new ArrayList<>(readOvers);
        }
    }

    /** A copy of the progress reports received so far, each as its request parameters. */
    public List<Map<String, String>> progressReports() {
        synchronized (this) {
            return new ArrayList<>(progress);
        }
    }

    // ---------------------------------------------------------------- account and user books

    private synchronized JSONObject account(Map<String, String> params) throws IOException, JSONException {
        JSONObject account = accounts.get(params.get("uid"));
        if (account == null) {
            String uid = String.valueOf(accounts.size() + 1);
            JSONObject template = server.readJson("account.json");
            if (template == null) {
                template = new JSONObject();
            }
            account = new JSONObject().put("uid", uid)
                    .put("nickName", template.optString("nickName", "书友" + uid))
                    .put("avatarUrl", template.optString("avatarUrl"))
                    .put("vip", template.optBoolean("vip"))
                    .put("adFree", template.optBoolean("adFree"))
                    .put("novicePackState", 0);
            accounts.put(uid, account);
        }
        return ReaderServer.ok().put("data", new JSONObject(account.toString()));
    }

    private JSONObject userBooks(Map<String, String> params) throws IOException, JSONException {
        JSONObject answer = ReaderServer.ok();
        JSONObject alert = server.readJson("exit_alert.json");
        if (alert != null) {
            answer.put("exitAlert", alert);
        }
        JSONObject messages = server.readJson("book_messages.json");
        JSONArray infos = new JSONArray();
        String bids = params.get("bids");
        for (String bookId : ReaderServer.isEmpty(bids) ? new String[0] : bids.split(",")) {
            JSONObject message = messages == null ? null : messages.optJSONObject(bookId);
            if (message != null) {
                infos.put(new JSONObject().put("bookId", bookId)
                        .put("copyRightTime", message.optString("copyRightTime")));
            }
        }
        return answer.put("bookInfos", infos);
    }

    // ---------------------------------------------------------------- novice pack and sidebar

    private synchronized JSONObject noviceInfo(Map<String, String> params) throws IOException, JSONException {
        JSONObject pack = server.readJson("novice_pack.json");
        JSONObject data = new JSONObject().put("id", 0).put("content", "");
        if (pack != null && !packClaims.contains(params.get("uid"))) {
            data.put("id", pack.optInt("id")).put("content", pack.optString("content"));
        }
        return ReaderServer.ok().put("data", data);
    }

    private synchronized JSONObject noviceReceive(Map<String, String> params) throws IOException, JSONException {
        String uid = params.get("uid");
        if (ReaderServer.isEmpty(uid)) {
            return ReaderServer.error("no account");
        }
        JSONObject pack = server.readJson("novice_pack.json");
        JSONObject data = new JSONObject();
        if (pack == null || !String.valueOf(pack.optInt("id")).equals(params.get("packId"))) {
            data.put("code", "2").put("msg", "礼包不存在");
        } else if (!packClaims.add(uid)) {
            data.put("code", "1").put("msg", "您已领取过新手礼包");
        } else {
            JSONObject account = accounts.get(uid);
            if (account != null) {
                account.put("novicePackState", 1);
            }
            data.put("code", "0").put("msg", "领取成功");
        }
        return ReaderServer.ok().put("data", data);
    }

    private JSONObject sidebar(Map<String, String> params) throws IOException, JSONException {
        JSONObject modules = server.readJson("sidebar.json");
        JSONObject answer = ReaderServer.ok();
        int version;
        try {
            version = Integer.parseInt(params.get("version"));
        } catch (NumberFormatException e) {
            version = 0;
        }
        if (modules != null && modules.optInt("sidebarVersion") > version) {
            answer.put("data", modules);
        }
        return answer;
    }

    // ---------------------------------------------------------------- chapters

    private JSONObject catalog(Map<String, String> params) throws IOException, JSONException {
        String bookId = params.get("bookId");
        List<String[]> chapters = chapters(bookId);
        if (chapters == null) {
            return ReaderServer.error("书籍不存在");
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < chapters.size(); i++) {
            list.put(new JSONObject().put("id", String.valueOf(i + 1)).put("name", chapters.get(i)[0])
                    .put("bookId", bookId));
        }
        JSONObject volume = new JSONObject().put("name", "正文").put("chapters", list);
        JSONObject data = new JSONObject().put("isRed", false).put("volumes", new JSONArray().put(volume));
        return ReaderServer.ok().put("data", data);
    }

    private JSONObject content(Map<String, String> params) throws IOException, JSONException {
        String bookId = params.get("bookId");
        List<String[]> chapters = chapters(bookId);
        int index;
        try {
            index = Integer.parseInt(params.get("chapterId")) - 1;
        } catch (NumberFormatException e) {
            index = -1;
        }
        if (chapters == null || index < 0 || index >= chapters.size()) {
            return ReaderServer.error("章节不存在");
        }
        JSONObject data = new JSONObject().put("bookId", bookId);
        JSONObject paid = server.readJson("paid_chapters.json");
        JSONArray ids = paid == null ? null : paid.optJSONArray(bookId);
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optString(i).equals(params.get("chapterId"))) {
                data.put("url", "/book/detail.html?bookId=" + bookId + "&chapterId=" + ids.optString(i));
                return ReaderServer.ok().put("data", data);
            }
        }
        return ReaderServer.ok().put("data", data.put("data", chapters.get(index)[1]));
    }

    /** The chapters of books/<bookId>.txt as {name, text}, or null when there is no such book. */
    private List<String[]> chapters(String bookId) throws IOException {
        if (ReaderServer.isEmpty(bookId) || bookId.contains("/") || bookId.contains("\\") || bookId.startsWith(".")) {
            return null;
        }
        File file = new File(new File(server.dataDir, "books"), bookId + ".txt");
        if (!file.isFile()) {
            return null;
        }
        List<String[]> chapters = new ArrayList<>();
        String name = null;
        StringBuilder text = new StringBuilder();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (CHAPTER_HEADING.matcher(line.trim()).matches()) {
                if (name != null) {
                    chapters.add(new String[]{name, text.toString().trim()});
                }
                name = line.trim();
                text.setLength(0);
            } else if (name != null) {
                text.append(line).append('\n');
            }
        }
        if (name != null) {
            chapters.add(new String[]{name, text.toString().trim()});
        } else {
            chapters.add(new String[]{"正文", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim()});
        }
        return chapters;
    }

    // ---------------------------------------------------------------- reports

    private synchronized JSONObject readOver(Map<String, String> params) throws JSONException {
        if (ReaderServer.isEmpty(params.get("bookId"))) {
            return ReaderServer.error("bookId missing");
        }
        readOvers.add(params);
        return ReaderServer.ok();
    }

    private synchronized JSONObject progress(Map<String, String> params) throws JSONException {
        if (ReaderServer.isEmpty(params.get("chapterId"))) {
            return ReaderServer.error("chapterId missing");
        }
        progress.add(params);
        return ReaderServer.ok();
    }
}
