/*
 * Backend replacement: the web pages the app opens (UrlManager's store, account, help and book-detail
 * pages; ActivityNavigator's search page). Each answers a small HTML page computed from the request and
 * from the data folder's books/<bookId>.txt (a book's name is its bookId). The <title> is what the app
 * shows as the page title.
 *
 * Pages (GET):
 *   /store/index.html      精品: every book by name, each linking to its detail page
 *   /store/ranking.html    排行: the books, longest text first, with their length
 *   /store/classify.html   分类, /store/limitfree.html 限免: every book by name
 *   /store/search.html     搜索: q=<words>: the books whose name contains q
 *   /user/center.html      我的: the uid of the request and a sign-in link (JsAndJava.jsThirdLogin)
 *   /help/help.html        帮助: the app version (vname) of the request
 *   /book/detail.html, /book/migu.html   bookId: title = the book's name, its length, a share link
 *                          (JsAndJava.shareBook); 404 "没有这本书" when there is no such book
 */
package com.yqxsdq.siglebook.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class PageEndpoints {

    static void register(final ReaderServer s) {
        for (String path : new String[]{"/store/", "/user/center.html", "/help/help.html", "/book/detail.html", "/book/migu.html"}) {
            s.http.createContext(path, ex -> page(s, ex));
        }
    }

    private static void page(ReaderServer s, HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = ReaderServer.query(ex);
        List<File> books = books(s);
        String title;
        StringBuilder body = new StringBuilder();
        int code = 200;
        switch (path) {
            case "/store/index.html": title = "精品"; break;
            case "/store/classify.html": title = "分类"; break;
            case "/store/limitfree.html": title = "限免"; break;
            case "/store/ranking.html":
                title = "排行";
                books.sort(Comparator.comparingLong(File::length).reversed());
                break;
            case "/store/search.html":
                title = "搜索";
                String q = params.getOrDefault("q", "");
                books.removeIf(f -> !name(f).contains(q));
                body.append("<form><input name=q value=\"").append(esc(q)).append("\"><input type=submit></form>");
                break;
            case "/user/center.html":
                title = "我的";
                books.clear();
                body.append("<p>用户 ").append(esc(params.getOrDefault("uid", "未登录"))).append("</p>")
                        .append("<a href=\"javascript:JsAndJava.jsThirdLogin()\">微信登录</a>");
                break;
            case "/help/help.html":
                title = "帮助";
                books.clear();
                body.append("<p>当前版本 ").append(esc(params.getOrDefault("vname", ""))).append("</p>");
                break;
            default:
                String bookId = params.getOrDefault("bookId", "");
                File book = null;
                for (File f : books) {
                    if (name(f).equals(bookId)) book = f;
                }
                books.clear();
                if (book == null || !path.startsWith("/book/")) {
                    title = "没有这本书";
                    code = 404;
                } else {
                    title = bookId;
                    body.append("<p>共 ").append(book.length()).append(" 字节</p><a href=\"javascript:JsAndJava.shareBook('")
                            .append(esc(bookId)).append("','").append(esc(bookId)).append("','')\">分享</a>");
                }
        }
        body.append("<ul>");
        for (File f : books) {
            body.append("<li><a href=\"/book/detail.html?bookId=").append(esc(name(f))).append("\">").append(esc(name(f)))
                    .append("</a>").append(path.equals("/store/ranking.html") ? " " + f.length() : "").append("</li>");
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</ul></body></html>";
        ReaderServer.send(ex, code, html.getBytes(StandardCharsets.UTF_8), "text/html");
        ex.close();
    }

    /** books/*.txt by name */
    private static List<File> books(ReaderServer s) {
        File[] files = new File(s.dataDir, "books").listFiles((dir, n) -> n.endsWith(".txt"));
        List<File> list = new ArrayList<>(Arrays.asList(files == null ? new File[0] : files));
        list.sort(Comparator.comparing(File::getName));
        return list;
    }

    private static String name(File book) {
        return book.getName().substring(0, book.getName().length() - 4);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
