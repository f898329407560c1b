/*
 * Backend replacement: the earn-balance ad wall (com.cysanor.ad: AdUrlManager, AdManager, EarnAdManager).
 * Lists come from a data file; sign-ins and coin grants are kept in memory while the server runs.
 *
 * Data folder:
 *   earn.json  {"signCoins":10, "footer":"...",
 *               "items":[{"id":1, "type":"2", "url":"http://...", "img":"", "money":5, "repayType":1},
 *                        {"id":2, "type":"1", "url":"/ad/file/game.apk", "appName":"...", "appIntro":"...",
 *                         "appPackName":"com.game", "money":20, "repayType":1},
 *                        {"id":3, "type":"2", "sdkInfo":"GDT", "money":3, "repayType":1}]}
 *              "type" is the balance type whose list shows the item ("1" app trial, "2" daily welfare);
 *              "sdkInfo" ("GDT", "BAIDU") marks a slot for that SDK's ads. A "url" starting with "/" names this
 *              server; for "/ad/file/NAME" the item's size is that file's size.
 *
 * Endpoints (every request carries cnid, version):
 *   GET /ad/earn?type=T     {code, singnTag, tip_content, Foot_content, today, daysList, data}: code 0 when type T has
 *                           items, else 1 (the app shows its sign-in page); singnTag "1" signed today, "2" not;
 *                           tip_content = the type's 11-character label + coins and signed days (HTML);
 *                           each item's clickFlag is 1 when its coins were granted today; an SDK slot's sdkFlags are
 *                           the list positions of that SDK's ads clicked with a grant today
 *   GET /ad/signin?type=    records today and adds signCoins: {code:0, type, tip_content} (type "1" unless "2" was
 *                           sent); code 1 when already signed today
 *   GET /ad/click?adid=&type=&sdk=&pos=&pkg=   ad click: {code:0, granted, money, repayType}; the first click of an
 *                           ad on a day grants its coins, later ones don't; code 1 for an unknown ad id
 *   GET /ad/appclick?adid=&pkg=&type=&sdk=&pos=&clicked=   app-ad click, the same rule
 *   GET /ad/file/NAME       the file dataDir/NAME with Content-Length (the app ads' packages, ad pictures)
 */
package com.yqxsdq.siglebook.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

class AdEndpoints {

    private final ReaderServer server;
    /** Days signed in, yyyy-MM-dd. */
    private final TreeSet<String> signedDays = new TreeSet<>();
    /** Ad id -> the last day its coins were granted. */
    private final Map<Integer, String> grantDays = new HashMap<>();
    /** SDK name -> list positions clicked with a grant today. */
    private final Map<String, List<String>> sdkPositions = new HashMap<>();
    private String sdkPositionsDay = "";
    private int coins;

    private AdEndpoints(ReaderServer server) {
        this.server = server;
    }

    static void register(ReaderServer s) {
        AdEndpoints ads = new AdEndpoints(s);
        s.route("/ad/earn", ads::earnList);
        s.route("/ad/signin", ads::signIn);
        s.route("/ad/click", ads::click);
        s.route("/ad/appclick", ads::click);
        s.http.createContext("/ad/file/", ads::file);
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    private JSONArray items() throws IOException, JSONException {
        JSONObject earn = server.readJson("earn.json");
        JSONArray items = earn == null ? null : earn.optJSONArray("items");
        return items == null ? new JSONArray() : items;
    }

    private synchronized JSONObject earnList(Map<String, String> params) throws IOException, JSONException {
        String type = params.get("type");
        JSONObject earn = server.readJson("earn.json");
        String today = today();
        JSONArray data = new JSONArray();
        JSONArray items = items();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (!item.optString("type").equals(type)) {
                continue;
            }
            JSONObject out = new JSONObject(item.toString());
            out.remove("type");
            String url = item.optString("url");
            if (url.startsWith("/")) {
                out.put("url", server.baseUrl() + url);
                File file = url.startsWith("/ad/file/") ? new File(server.dataDir, url.substring(9)) : null;
                if (file != null && file.isFile()) {
                    out.put("size", formatSize(file.length()));
                }
            }
            out.put("clickFlag", today.equals(grantDays.get(item.optInt("id"))) ? 1 : 0);
            String sdk = item.optString("sdkInfo");
            if (!sdk.isEmpty() && today.equals(sdkPositionsDay) && sdkPositions.containsKey(sdk)) {
                out.put("sdkFlags", new JSONArray(sdkPositions.get(sdk)));
            }
            data.put(out);
        }
        JSONObject answer = new JSONObject();
        answer.put("code", data.length() > 0 ? 0 : 1);
        answer.put("singnTag", signedDays.contains(today) ? "1" : "2");
        answer.put("tip_content", tip(type));
        answer.put("Foot_content", earn == null ? "" : earn.optString("footer"));
        answer.put("today", today);
        answer.put("daysList", new JSONArray(signedDays));
        answer.put("data", data);
        return answer;
    }

    private synchronized JSONObject signIn(Map<String, String> params) throws IOException, JSONException {
        String type = "2".equals(params.get("type")) ? "2" : "1";
        if (!signedDays.add(today())) {
            return new JSONObject().put("code", 1).put("msg", "already signed in today");
        }
        JSONObject earn = server.readJson("earn.json");
        coins += earn == null ? 0 : earn.optInt("signCoins");
        return new JSONObject().put("code", 0).put("type", type).put("tip_content", tip(type));
    }

    /** Ad and app-ad clicks: the first click of an ad on a day grants its coins. */
    private synchronized JSONObject click(Map<String, String> params) throws IOException, JSONException {
        int adId = parseInt(params.get("adid"));
        JSONObject ad = null;
        JSONArray items = items();
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optInt("id") == adId) {
                ad = items.getJSONObject(i);
            }
        }
        if (ad == null) {
            return new JSONObject().put("code", 1).put("msg", "unknown ad " + adId);
        }
        String today = today();
        boolean granted = !today.equals(grantDays.get(adId));
        if (granted) {
            grantDays.put(adId, today);
            coins += ad.optInt("money");
            String sdk = params.get("sdk");
            if (sdk != null && !sdk.isEmpty() && !"null".equals(sdk)) {
                if (!today.equals(sdkPositionsDay)) {
                    sdkPositions.clear();
                    sdkPositionsDay = today;
                }
                if (!sdkPositions.containsKey(sdk)) {
                    sdkPositions.put(sdk, new ArrayList<String>());
                }
                sdkPositions.get(sdk).add(params.get("pos"));
            }
        }
        return new JSONObject().put("code", 0).put("granted", granted).put("money", ad.optInt("money"))
                .put("repayType", ad.optInt("repayType"));
    }

    private void file(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring("/ad/file/".length());
            File file = new File(server.dataDir, name);
            if (name.isEmpty() || name.contains("/") || name.contains("..") || !file.isFile()) {
                ReaderServer.send(ex, 404, "no file".getBytes(StandardCharsets.UTF_8), "text/plain");
                return;
            }
            String type = URLConnection.guessContentTypeFromName(name);
            ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/vnd.android.package-archive");
            ex.sendResponseHeaders(200, file.length());
            try (InputStream in = new FileInputStream(file); OutputStream out = ex.getResponseBody()) {
                in.transferTo(out);
            }
        } finally {
            ex.close();
        }
    }

    /** The type's 11-character label (the app keeps its own when a tip of the other type arrives), then the account. */
    private String tip(String type) {
        String label = "1".equals(type) ? "试玩应用安装后领取铜币" : "点击每日福利广告领铜币";
        return label + "，我的铜币：<font color='#FF6600'>" + coins + "</font>，已签到" + signedDays.size() + "天";
    }

    private static String formatSize(long bytes) {
        if (bytes < 1024 * 1024) {
            return (bytes + 1023) / 1024 + "K";
        }
        return String.format("%.1fM", bytes / (1024.0 * 1024));
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
