/*
 * Builds request URLs: each getter adds its path to the server root from getServer, and buildUrl
 * appends the cnid, version and vname parameters from CommonParams, then any extra key-value
 * pairs. getServer reads the system property on every call, so changing it affects later URLs.
 */
package com.cysanor.common.network;

import com.cysanor.common.report.LogItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 公共模块的服务器地址。服务器根地址取系统属性 "siglebook.server"，未设置时为产品自己的域名
 */
public class CommUrlManager {

    /** 默认服务器根地址 */
    private static final String DEFAULT_SERVER = "http://client.reader.example";

    private CommUrlManager() {
    }

    /**
     * @return 服务器根地址，如 "http://127.0.0.1:8080"
     */
    public static String getServer() {
        return System.getProperty("siglebook.server", DEFAULT_SERVER);
    }

    /**
     * @return 版本信息地址
     */
    public static String getVersionInfoUrl() {
        return buildUrl("/upgrade/version");
    }

    /**
     * @return 同步配置（书架同步间隔等）地址
     */
    public static String getSyncConfigData() {
        return buildUrl("/config/sync");
    }

    /**
     * @return 升级包下载地址
     */
    public static String getUpdateUrl() {
        return buildUrl("/upgrade/apk");
    }

    /**
     * @param item 上报的事件
     * @return 事件上报地址，事件各项作为参数
     */
    public static String getReportUrl(LogItem item) {
        // Null fields of the LogItem, such as an unset did or msg, are left out of the query.
        return buildUrl("/report", "pft", item.getPft(), "chn", item.getChn(),
                "did", item.getDid(), "msg", item.getMsg());
    }

    /**
     * 拼接地址：根地址 + 路径 + 公共参数 + 额外参数（键值成对，值为 null 的跳过）
     */
    public static String buildUrl(String path, String... extra) {
        StringBuilder sb = new StringBuilder(getServer()).append(path);
        sb.append("?cnid=").append(encode(CommonParams.getParam(CommonParams.ParamType.CNID)));
        sb.append("&version=").append(encode(CommonParams.getParam(CommonParams.ParamType.VERSION)));
        sb.append("&vname=").append(encode(CommonParams.getParam(CommonParams.ParamType.VERSION_NAME)));
        // Only full pairs are read, so with three extras the last key is ignored; keys are
        // appended unencoded and only values are URL-encoded.
        for (int i = 0; i + 1 < extra.length; i += 2) {
            if (extra[i + 1] != null) {
                sb.append('&').append(extra[i]).append('=').append(encode(extra[i + 1]));
            }
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            // A null value becomes an empty parameter, e.g. cnid= with nothing after it.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
