/*
 * Stand-in for the sign-in SDK (WeChat OAuth) result. The sign-in stand-in only produces results
 * whose data is empty.
 */
package com.ixneren.readerapi.account;

/**
 * 第三方登录结果（替身）
 */
public class OauthResult {

    private final String data;

    public OauthResult(String data) {
        this.data = data;
    }

    /**
     * @return 登录返回的数据
     */
    public String getData() {
        return data;
    }
}
