/*
 * Splits a URL's query into UrlParams, URL-decoding each name and value. Text after # is ignored,
 * and a URL without ? yields an empty UrlParams rather than null.
 */
package com.zm.importmall.auxiliary.scheme.helper;

import java.net.URLDecoder;

/**
 * Description:
 * URL 参数解析
 */

public class UrlParser {
    /**
     * 提取URL的Parameter的K,V
     */
    public static UrlParams parse(String url) {
        UrlParams params = null;
        if (url != null && url.indexOf('?') > -1) {
            // Everything after the first ? is the query. For example, x?a=1&b=#f gives a="1" and
            // b="".
            String subUrl = url.substring(url.indexOf('?') + 1);
            int idx = subUrl.indexOf('#');
            if (idx > -1) {
                params = parseQuery(subUrl.substring(0, idx));
            } else {
                params = parseQuery(subUrl);
            }
        }
        return params == null ? new UrlParams() : params;
    }

    public static UrlParams parseQuery(String s) {
        UrlParams result = new UrlParams();
        String[] values = s.split("&");

        if (values != null && values.length > 0) {
            for (String param : values) {
                // Limit 2 keeps later = signs inside the value, so t=a=b gives t="a=b". A piece
                // with no = is dropped.
                String[] pair = param.split("=", 2);
                if(pair != null && pair.length == 2) {
                    result.put(URLDecoder.decode(pair[0]), URLDecoder.decode(pair[1]));
                }
            }
        }
        return result;
    }
}
