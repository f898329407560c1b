package com.cysanor.common.network;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * 向服务器发送 GET 请求并检查应答
 */
public class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * 发送 GET 请求，服务器应答 {"error_code":"0"} 为成功
     *
     * @param url 地址
     * @return 应答 JSON
     * @throws ErrorMsgException 服务器应答失败（带服务器的 msg）或应答格式错误
     * @throws IOException 网络错误
     */
    public static JSONObject send(String url) throws ErrorMsgException, IOException {
        String body = HttpUtils.get(url);
        try {
            JSONObject obj = new JSONObject(body);
            if (!"0".equals(obj.optString("error_code"))) {
                throw new ErrorMsgException(obj.optString("msg"));
            }
            return obj;
        } catch (JSONException e) {
            throw new ErrorMsgException("数据格式错误");
        }
    }
}
