/*
 * Serves the upload page and accepts uploaded book files over HTTP using NanoHTTPD. serve sends
 * POST requests to upload. Any other request gets the page file streamed from
 * rootDir/wifi/index.html, or 404 when the file is missing. upload adds a charset to the content
 * type, lets NanoHTTPD parse the multipart body into temporary files, and copies the "file" part
 * into the local book directory under its base name. It then adds a shelf entry whose id is the
 * file's absolute path.
 */
package com.ixneren.webserver;

import com.cysanor.common.StoragePaths;
import com.ixneren.file.FileType;
import com.ixneren.reader.ui.util.BookshelfDataManager;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * WiFi 传书的 HTTP 服务：GET 返回复制好的上传页 rootDir/wifi/index.html；POST 的 multipart 字段
 * "file"（txt/epub/17k）存进 StoragePaths.localBookDir 并加到书架，书号为文件路径（同本机导入）
 */
public class BookUploadServer extends NanoHTTPD {

    /**
     * @param port 0 表示由系统选空闲端口，启动后见 getListeningPort
     */
    public BookUploadServer(int port) {
        super(port);
    }

    @Override
    public Response serve(IHTTPSession session) {
        // Every non-POST request, whatever its path, gets the same page.
        if (Method.POST.equals(session.getMethod())) {
            return upload(session);
        }
        try {
            return newChunkedResponse(Response.Status.OK, "text/html; charset=utf-8",
                    new FileInputStream(StoragePaths.rootDir + "/wifi/index.html"));
        } catch (FileNotFoundException e) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
        }
    }

    private Response upload(IHTTPSession session) {
        // 浏览器用 UTF-8 发文件名却不写字符集，NanoHTTPD 默认按 ASCII 解码会弄乱中文名
        Map<String, String> headers = session.getHeaders();
        String contentType = headers.get("content-type");
        // The charset is added only when absent, so a charset sent by the client is kept.
        if (contentType != null && !contentType.contains("charset")) {
            headers.put("content-type", contentType + "; charset=UTF-8");
        }
        Map<String, String> files = new HashMap<String, String>();
        try {
            // Fills files with field name to temporary file path and the parameters with field
            // name to original file name; the header change above has to come before this parse.
            session.parseBody(files);
            List<String> names = session.getParameters().get("file");
            // getName drops directory parts sent by the client, e.g. "dir/a.txt" becomes "a.txt",
            // so the file lands directly in the book directory.
            String name = names == null ? "" : new File(names.get(0)).getName();
            FileType type = FileType.of(name);
            // A missing file part or an unrecognized extension gives 400 before anything is
            // written.
            if (files.get("file") == null || type == FileType.UNKNOWN) {
                return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "txt/epub only");
            }
            // A book already stored under the same name is overwritten, since copy opens a
            // truncating FileOutputStream.
            File dest = new File(StoragePaths.localBookDir, name);
            dest.getParentFile().mkdirs();
            CopyUtil.copy(new FileInputStream(files.get("file")), dest);
            ShelfItemBook book = new ShelfItemBook();
            book.setBookId(dest.getAbsolutePath());
            // EPUB and CHINESE_ALL get their own book types; every other accepted type is stored
            // as text.
            book.setBookType(type == FileType.EPUB ? IBookbase.BookType.Type_Epub
                    : type == FileType.CHINESE_ALL ? IBookbase.BookType.Type_IxneRen : IBookbase.BookType.Type_Txt);
            book.setName(name);
            BookshelfDataManager.getInstance().addBook(book);
            return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8",
                    "已加入书架：" + name + " <a href=\"/\">继续上传</a>");
        } catch (IOException e) {
            // I/O failures return 500 with the exception text; a ResponseException keeps the
            // status NanoHTTPD chose.
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        } catch (ResponseException e) {
            return newFixedLengthResponse(e.getStatus(), MIME_PLAINTEXT, e.getMessage());
        }
    }
}
