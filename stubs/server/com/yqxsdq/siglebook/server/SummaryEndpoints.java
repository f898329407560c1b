/*
 * Backend replacement: the reading summary (MyReadSummaryActivity). Registered by ReaderServer.start.
 * No data files: computed from the read-over reports received (ReaderEndpoints.readOvers); a report
 * without uid counts for the user "".
 *
 *   GET /user/summary   uid: data {
 *     beatPercent  "<n>%": share of the other reporting users who finished fewer books than uid;
 *     ranks        [{rank, name:"书友<uid>", books}] each reporting user and uid, in order of first report,
 *                  books = distinct books finished, rank 1 = most books (equal counts share a rank);
 *     percents     [{name: bookId, percent}] each book uid finished, in order of report,
 *                  percent = share of the users above who finished it (0..1) }
 */
package com.yqxsdq.siglebook.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

class SummaryEndpoints {

    static void register(final ReaderServer s) {
        s.route("/user/summary", params -> summary(s, params.getOrDefault("uid", "")));
    }

    private static JSONObject summary(ReaderServer s, String me) throws JSONException {
        Map<String, Set<String>> finished = new LinkedHashMap<>();
        finished.put(me, new LinkedHashSet<String>());
        for (Map<String, String> r : ReaderEndpoints.of(s).readOvers()) {
            finished.computeIfAbsent(r.getOrDefault("uid", ""), k -> new LinkedHashSet<String>()).add(r.get("bookId"));
        }
        int mine = finished.get(me).size();
        int beaten = 0;
        JSONArray ranks = new JSONArray();
        for (Map.Entry<String, Set<String>> e : finished.entrySet()) {
            int books = e.getValue().size();
            int rank = 1;
            for (Set<String> other : finished.values()) {
                if (other.size() > books) rank++;
            }
            if (books < mine) beaten++;
            ranks.put(new JSONObject().put("rank", rank).put("name", "书友" + e.getKey()).put("books", books));
        }
        JSONArray percents = new JSONArray();
        for (String book : finished.get(me)) {
            int readers = 0;
            for (Set<String> books : finished.values()) {
                if (books.contains(book)) readers++;
            }
            percents.put(new JSONObject().put("name", book).put("percent", (double) readers / finished.size()));
        }
        int others = finished.size() - 1;
        JSONObject data = new JSONObject().put("beatPercent", (others == 0 ? 0 : beaten * 100 / others) + "%")
                .put("ranks", ranks).put("percents", percents);
        return ReaderServer.ok().put("data", data);
    }
}
