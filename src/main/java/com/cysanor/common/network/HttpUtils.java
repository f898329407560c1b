/*
 * Performs a plain GET with 10-second connect and read timeouts and returns the whole body as a
 * UTF-8 string.
 */
package com.cysanor.common.network;

import com.cysanor.common.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP 请求工具
 */
public class HttpUtils {

    /** 连接、读取超时（毫秒） */
    private static final int TIMEOUT = 10000;

    private HttpUtils() {
    }

    /**
     * GET 请求，返回响应内容（UTF-8）
     *
     * @param url 地址
     * @return 响应内容
     * @throws IOException 网络错误或服务器返回错误状态码
     */
    public static String get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        try {
            int code = conn.getResponseCode();
            // Any status other than 200, including 206 or 204, becomes an IOException carrying the
            // code and the URL.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + url);
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The body is buffered fully in memory before decoding, so a multi-byte character
            // split across reads is decoded correctly.
            FileUtils.copy(is, bos);
            is.close();
            return bos.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
