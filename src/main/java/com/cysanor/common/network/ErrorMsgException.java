/*
 * Checked exception whose message NetworkUtils fills from the server's msg field or from a format
 * error.
 */
package com.cysanor.common.network;

/**
 * 已知错误，消息可直接提示给用户
 */
public class ErrorMsgException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param msg 提示给用户的错误信息
     */
    public ErrorMsgException(String msg) {
        super(msg);
    }
}
