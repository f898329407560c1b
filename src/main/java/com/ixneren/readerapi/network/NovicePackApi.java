/*
 * Fetches the novice pack and the sidebar modules through ReaderApi.request, using URLs from
 * UrlManager. The two pack calls share parse, which takes the response's "data" object and hands
 * it to NovicePackInfo.fromJson. When data is absent, parse passes an empty object instead. The
 * sidebar call returns data as a JSON string and turns server error messages into
 * NetErrorException.
 */
package com.ixneren.readerapi.network;

import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.network.NetErrorException;
import com.ixneren.readerapi.beans.NovicePackInfo;

import org.json.JSONObject;

import java.io.IOException;

/**
 * 新手礼包与侧边栏模块接口
 */
public class NovicePackApi {

    private NovicePackApi() {
    }

    /**
     * 取新手礼包信息；id 为 0、content 为空表示没有可领的礼包
     */
    public static NovicePackInfo getNovicePackInfo() throws IOException, ErrorMsgException {
        return parse(ReaderApi.request(UrlManager.getNovicePackInfoUrl()));
    }

    /**
     * 领取新手礼包；结果的 code 为 "0" 表示领取成功，msg 为提示
     */
    public static NovicePackInfo receiveNovicePack(int packId) throws IOException, ErrorMsgException {
        return parse(ReaderApi.request(UrlManager.getReceiveNovicePackUrl(packId)));
    }

    /**
     * 取侧边栏模块
     *
     * @param version 本地已有的版本
     * @return 模块 JSON（{"sidebarVersion":..,"list":[..]}）；没有更新时为 ""
     * @throws NetErrorException 服务器应答失败
     */
    public static String fetchSidebarModules(int version) throws IOException, NetErrorException {
        JSONObject obj;
        try {
            obj = ReaderApi.request(UrlManager.getSidebarModulesUrl(version));
        } catch (ErrorMsgException e) {
            // Only the message is kept, so callers of this method handle just IOException and
            // NetErrorException.
            throw new NetErrorException(e.getMessage());
        }
        JSONObject data = obj.optJSONObject("data");
        // A response without a data object becomes an empty string, the no-update result described
        // above.
        return data == null ? "" : data.toString();
    }

    private static NovicePackInfo parse(JSONObject obj) {
        JSONObject data = obj.optJSONObject("data");
        // An empty JSONObject is passed instead of null, so fromJson always receives an object.
        return NovicePackInfo.fromJson(data != null ? data : new JSONObject());
    }
}
