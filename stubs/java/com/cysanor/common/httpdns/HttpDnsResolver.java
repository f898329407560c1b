/*
 * Stand-in for the HTTP-DNS SDK wrapper (host name to IP over HTTP). It never knows an address, so
 * callers keep the plain URL and the system resolver.
 */
package com.cysanor.common.httpdns;

/**
 * HTTP-DNS 解析（替身）：总是没有地址
 */
public class HttpDnsResolver {
    private static final HttpDnsResolver INSTANCE = new HttpDnsResolver();

    public static HttpDnsResolver getInstance() {
        return INSTANCE;
    }

    /** @return 主机的 IP，替身总是 null */
    public String resolveHost(String host) {
        return null;
    }
}
