// Stand-in for the shared library's sign-in token reader (the real library and sign-in service are not available here).
package com.quatatec.utils.tokens;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatatec.utils.exception.BizException;

/**
 * Reads the signed-in account for a request. The request names its token in the header
 * {@value #TOKEN_HEADER}; the sign-in service keeps the account as JSON (SysAccountPO fields)
 * in Redis under {@value #TOKEN_KEY_PREFIX}&lt;token&gt;. A missing header or an unknown token
 * throws BizException.
 */
@Component
public class TokenUtils {

    public static final String TOKEN_HEADER = "token";
    public static final String TOKEN_KEY_PREFIX = "token:";

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private static StringRedisTemplate redis;

    public TokenUtils(StringRedisTemplate stringRedisTemplate) {
        redis = stringRedisTemplate;
    }

    public static SysAccountPO getStageUser(HttpServletRequest request) {
        String token = request.getHeader(TOKEN_HEADER);
        if (StringUtils.isBlank(token)) {
            throw new BizException(401, "未登录：请求头缺少 " + TOKEN_HEADER);
        }
        String json = redis.opsForValue().get(TOKEN_KEY_PREFIX + token);
        if (StringUtils.isBlank(json)) {
            throw new BizException(401, "登录已失效，请重新登录");
        }
        try {
            return MAPPER.readValue(json, SysAccountPO.class);
        } catch (java.io.IOException e) {
            throw new BizException(401, "登录信息无法读取: " + e.getMessage());
        }
    }
}
