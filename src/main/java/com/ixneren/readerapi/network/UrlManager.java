/*
 * Builds every store page and API URL from the server root, a path and key/value pairs, and
 * recognizes the store's own pages. Each builder goes through buildUrl, which appends the current
 * account uid as the last pair. buildUrl then hands path and pairs to CommUrlManager.buildUrl.
 * isPageUrl checks incoming URLs against the same root plus path, ignoring query and fragment.
 * getFullWebUrl completes relative paths sent by the server. Root and uid are read on each call,
 * so a string built earlier keeps the values from that moment.
 */
package com.ixneren.readerapi.network;

import com.cysanor.common.network.CommUrlManager;
import com.cysanor.common.network.CommonParams;
import com.ixneren.reader.util.encrypt.DeviceInfo;
import com.ixneren.readerapi.account.AccountManager;

import java.util.Arrays;

/**
 * 书城接口与网页地址。全部以 {@link CommUrlManager#getServer()} 为根地址，
 * 后面是路径、公共参数（cnid、version、vname）、用户 uid（有账户时）和额外参数。
 */
public class UrlManager {

    /**
     * Page paths are kept in constants so the builder and the matching check for each page use the
     * same path.
     */
    private static final String PATH_STORE_INDEX = "/store/index.html";
    private static final String PATH_RANKING = "/store/ranking.html";
    private static final String PATH_CLASSIFY = "/store/classify.html";
    private static final String PATH_LIMIT_FREE = "/store/limitfree.html";
    private static final String PATH_ACCOUNT_CENTER = "/user/center.html";

    private UrlManager() {
    }

    // ---------------------------------------------------------------- 书城网页

    /** 书城首页（精品） */
    public static String getBookStoreIndexUrl() {
        return buildUrl(PATH_STORE_INDEX);
    }

    /** 排行 */
    public static String getRankingUrl() {
        return buildUrl(PATH_RANKING);
    }

    /** 分类 */
    public static String getClassifyUrl() {
        return buildUrl(PATH_CLASSIFY);
    }

    /** 限免 */
    public static String getLimitFreeUrl() {
        return buildUrl(PATH_LIMIT_FREE);
    }

    /** 个人中心，地址带查询串（调用方会再拼 "&..."） */
    public static String getAccountCenterUrl() {
        return buildUrl(PATH_ACCOUNT_CENTER);
    }

    /**
     * Matches the page whatever query string follows it, so the common parameters and uid don't
     * affect the result.
     */
    public static boolean isBookStoreIndexUrl(String url) {
        return isPageUrl(url, PATH_STORE_INDEX);
    }

    public static boolean isRankingUrl(String url) {
        return isPageUrl(url, PATH_RANKING);
    }

    public static boolean isClassifyUrl(String url) {
        return isPageUrl(url, PATH_CLASSIFY);
    }

    public static boolean isLimitFreeUrl(String url) {
        return isPageUrl(url, PATH_LIMIT_FREE);
    }

    public static boolean isAccountCentUrl(String url) {
        return isPageUrl(url, PATH_ACCOUNT_CENTER);
    }

    /** 帮助 */
    public static String getUserHelpUrl() {
        return buildUrl("/help/help.html");
    }

    /** 我的反馈 */
    public static String getMyFeedbackUrl() {
        return buildUrl("/help/feedback.html");
    }

    /** 书籍详情页 */
    public static String getBookDetailUrl(String bookId) {
        // The bookId pair comes before the uid pair, since buildUrl appends uid last.
        return buildUrl("/book/detail.html", "bookId", bookId);
    }

    /** 咪咕书籍详情页，bookId 为去掉前缀的咪咕书号 */
    public static String getMiguBookDetailUrl(String bookId) {
        return buildUrl("/book/migu.html", "bookId", bookId);
    }

    /**
     * 服务器下发的网页相对地址补全为完整地址；已是完整地址的原样返回
     */
    public static String getFullWebUrl(String rurl) {
        // Null is treated as an empty path, which yields the server root followed by a single
        // slash.
        if (rurl == null) {
            rurl = "";
        }
        if (rurl.startsWith("http://") || rurl.startsWith("https://")) {
            return rurl;
        }
        // A slash is added only when the path lacks one, e.g. "a/b" and "/a/b" both become root +
        // "/a/b".
        return CommUrlManager.getServer() + (rurl.startsWith("/") ? "" : "/") + rurl;
    }

    /**
     * @return 接口请求带给服务器的标识：服务器根地址、公共参数和 uid（调试信息页显示）
     */
    public static DeviceInfo getTestDeviceInfo() {
        // Collects, fresh on each call, the values the class comment lists as sent with every
        // request, for display.
        DeviceInfo info = new DeviceInfo();
        info.put("server", CommUrlManager.getServer());
        info.put("cnid", CommonParams.getParam(CommonParams.ParamType.CNID));
        info.put("version", CommonParams.getParam(CommonParams.ParamType.VERSION));
        info.put("vname", CommonParams.getParam(CommonParams.ParamType.VERSION_NAME));
        info.put("uid", AccountManager.getInstance().getUid());
        return info;
    }

    // ---------------------------------------------------------------- 接口

    /** 账户信息（没有 uid 时服务器新建一个账户） */
    public static String getAccountUrl() {
        return buildUrl("/user/account");
    }

    /**
     * 用户书籍信息：书架更新、单本书消息、退出提示
     *
     * @param bookIds 书架上的书号，逗号分隔
     */
    public static String getUserBooksUrl(String bookIds) {
        // bookIds is passed as one value; joining ids with commas is the caller's job.
        return buildUrl("/user/books", "bids", bookIds);
    }

    /** 上报用户读完一本书 */
    public static String getReportUserReadOverOneBookUrl(String bookId) {
        return buildUrl("/user/readover", "bookId", bookId);
    }

    /** 上传阅读进度 */
    public static String getUploadProgressUrl(String chapterId, String uploadType, long saveTime) {
        return buildUrl("/user/progress", "chapterId", chapterId, "uploadType", uploadType,
                "saveTime", String.valueOf(saveTime));
    }

    /** 新手礼包信息 */
    public static String getNovicePackInfoUrl() {
        return buildUrl("/novice/info");
    }

    /** 领取新手礼包 */
    public static String getReceiveNovicePackUrl(int packId) {
        return buildUrl("/novice/receive", "packId", String.valueOf(packId));
    }

    /** 侧边栏模块，version 为本地已有的版本 */
    public static String getSidebarModulesUrl(int version) {
        return buildUrl("/sidebar/modules", "version", String.valueOf(version));
    }

    /** 书籍目录（分卷与章节） */
    public static String getChapterListUrl(String bookId) {
        return buildUrl("/book/catalog", "bookId", bookId);
    }

    /** 章节内容 */
    public static String getChapterContentUrl(String bookId, String chapterId) {
        return buildUrl("/book/content", "bookId", bookId, "chapterId", chapterId);
    }

    // ---------------------------------------------------------------- 拼接

    /** 地址是否为根地址下的这个网页（不看查询串） */
    private static boolean isPageUrl(String url, String path) {
        if (url == null) {
            return false;
        }
        // The page address is rebuilt from the current root, so a URL under another server never
        // matches.
        String page = CommUrlManager.getServer() + path;
        // After the path, only the end of the URL, "?" or "#" may follow, so
        // "/store/index.html.bak" does not match "/store/index.html" by prefix alone.
        return url.equals(page) || url.startsWith(page + "?") || url.startsWith(page + "#");
    }

    /**
     * 根地址 + 路径 + 公共参数 + uid（有账户时）+ 额外参数（键值成对，值为 null 的跳过）
     */
    private static String buildUrl(String path, String... extra) {
        // copyOf grows extra by two slots, which are filled with the "uid" key and the current
        // uid, e.g. ("bookId", "9") becomes ("bookId", "9", "uid", uid).
        String[] all = Arrays.copyOf(extra, extra.length + 2);
        all[extra.length] = "uid";
        all[extra.length + 1] = AccountManager.getInstance().getUid();
        return CommUrlManager.buildUrl(path, all);
    }
}
