package com.cysanor.common.network;

/**
 * 网络错误（连接失败、服务器无响应等）。不是 IOException 的子类，调用方在 IOException 之后单独捕获它
 */
public class NetErrorException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param msg 错误信息
     */
    public NetErrorException(String msg) {
        super(msg);
    }
}
