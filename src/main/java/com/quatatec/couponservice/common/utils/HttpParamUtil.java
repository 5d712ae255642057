/*
 * Reads the whole HTTP request body as UTF-8 text, for callers expecting a JSON string.
 */
package com.quatatec.couponservice.common.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description Http请求参数处理,获取json字符串类型参数
 */
public class HttpParamUtil {

    private static final Logger log = LoggerFactory.getLogger(HttpParamUtil.class);

    /**
     * Lines are joined without their line breaks, which JSON tolerates as whitespace. Any read
     * failure is logged and null is returned; an empty body yields an empty string. The body
     * stream can be consumed only once per request.
     */
    public static String getJsonParam(HttpServletRequest request) {
        String jsonParam = null;
        BufferedReader streamReader = null;
        try {
            streamReader = new BufferedReader(new InputStreamReader(request.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = streamReader.readLine()) != null) {
                sb.append(line);
            }
            jsonParam = sb.toString();
            streamReader.close();
        } catch (Exception e) {
            log.error("异常：", e);
        } finally {
            // Closes the reader again in case the try block failed before its own close.
            try{
                if(streamReader!=null) {
                    streamReader.close();
                }
            } catch (IOException e) {
                log.error("异常：", e);
            }
        }
        return jsonParam;
    }
}
