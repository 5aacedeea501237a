/*
 * Holds the scheme and the host, both of which a link must match to be handled inside the app.
 */
package com.zm.importmall.auxiliary.scheme.config;

/**
 * Description:
 * scheme配置
 */
public class SchemeConfig {
    public static String scheme = "mallapp";
    public static String host = "www.mallapp.example";
}
