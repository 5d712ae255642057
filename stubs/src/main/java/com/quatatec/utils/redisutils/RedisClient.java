// Stand-in for the shared library's Redis client bean (the real library is not available here).
package com.quatatec.utils.redisutils;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * Plain key/value access over Spring Data Redis. Values are stored as their string form.
 */
@Component
public class RedisClient {

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    /** The value stored under key, or null when there is none. */
    public Object get(String key) {
        return stringRedisTemplate.opsForValue().get(key);
    }

    /** Stores value under key for the given number of seconds. */
    public void set(String key, Object value, long seconds) {
        stringRedisTemplate.opsForValue().set(key, String.valueOf(value), seconds, TimeUnit.SECONDS);
    }
}
