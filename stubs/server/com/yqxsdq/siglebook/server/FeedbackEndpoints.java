/*
 * Backend replacement: help-centre feedback (PictureHelper.submitFeedback, UrlManager.getMyFeedbackUrl).
 *
 * Data folder (written by the server):
 *   feedback/N/feedback.json  {"id":N, "content", "phone", "qq", "uid", "time", "pictures":["1.jpg", ...]}
 *   feedback/N/I.jpg          the I-th picture sent, byte for byte
 *
 * Endpoints:
 *   POST /help/submit          multipart/form-data: text fields content, phone, qq, uid; files named "pictures".
 *                              Stored as feedback N+1: {code:"0", msg, id}. Refused, nothing stored, with code "1"
 *                              and msg when content is blank or more than 9 pictures came.
 *   GET  /help/feedback.html   "my feedback" page: the stored feedback of ?uid= (all when no uid), newest first
 */
package com.yqxsdq.siglebook.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

class FeedbackEndpoints {

    static void register(final ReaderServer s) {
        s.http.createContext("/help/submit", ex -> handle(s, ex, true));
        s.http.createContext("/help/feedback.html", ex -> handle(s, ex, false));
    }

    private static void handle(ReaderServer s, HttpExchange ex, boolean submit) throws IOException {
        try {
            if (submit) {
                ReaderServer.send(ex, 200, submit(s, ex).toString().getBytes(StandardCharsets.UTF_8), "application/json");
            } else {
                ReaderServer.send(ex, 200, list(s, ReaderServer.query(ex).get("uid")).getBytes(StandardCharsets.UTF_8), "text/html");
            }
        } catch (Exception e) {
            ReaderServer.send(ex, 500, e.toString().getBytes(StandardCharsets.UTF_8), "text/plain");
        } finally {
            ex.close();
        }
    }

    private static synchronized JSONObject submit(ReaderServer s, HttpExchange ex) throws Exception {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        byte[] sep = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        JSONObject feedback = new JSONObject();
        List<byte[]> pictures = new ArrayList<>();
        // each part: boundary CRLF, headers, CRLF CRLF, value, CRLF; the closing boundary has no next one
        for (int at = indexOf(body, sep, 0), next; at >= 0; at = next) {
            int start = at + sep.length + 2;
            next = indexOf(body, sep, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] value = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            if (head.contains("filename=")) {
                pictures.add(value);
            } else {
                String name = head.substring(head.indexOf("; name=\"") + 8);
                feedback.put(name.substring(0, name.indexOf('"')), new String(value, StandardCharsets.UTF_8));
            }
        }
        if (feedback.optString("content").trim().isEmpty()) {
            return new JSONObject().put("code", "1").put("msg", "请填写反馈内容");
        }
        if (pictures.size() > 9) {
            return new JSONObject().put("code", "1").put("msg", "最多上传9张图片");
        }
        File root = new File(s.dataDir, "feedback");
        String[] old = root.list();
        int id = old == null ? 1 : old.length + 1;
        File dir = new File(root, String.valueOf(id));
        dir.mkdirs();
        JSONArray names = new JSONArray();
        for (int i = 0; i < pictures.size(); i++) {
            Files.write(new File(dir, (i + 1) + ".jpg").toPath(), pictures.get(i));
            names.put((i + 1) + ".jpg");
        }
        feedback.put("id", id).put("time", new Date().toString()).put("pictures", names);
        Files.write(new File(dir, "feedback.json").toPath(), feedback.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject().put("code", "0").put("msg", "反馈成功，感谢您的支持").put("id", id);
    }

    private static String list(ReaderServer s, String uid) throws Exception {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>我的反馈</title></head><body>");
        String[] ids = new File(s.dataDir, "feedback").list();
        int count = ids == null ? 0 : ids.length;
        for (int id = count; id > 0; id--) {
            JSONObject f = s.readJson("feedback/" + id + "/feedback.json");
            if (ReaderServer.isEmpty(uid) || uid.equals(f.optString("uid"))) {
                html.append("<div><p>").append(escape(f.optString("content"))).append("</p><p>")
                        .append(escape(f.optString("time"))).append(" · ")
                        .append(f.getJSONArray("pictures").length()).append("张图片</p></div>");
            }
        }
        return html.append("</body></html>").toString();
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
