// Stand-in for the shared library's string Redis service bean (the real library is not available here).
package com.quatatec.utils.redisutils;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

/**
 * String values over Spring Data Redis; keys and values are stored as their string form.
 */
@Service
public class RedisTemplateServiceImpl<K, V> {

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    /** The string stored under key, or null when there is none. */
    @SuppressWarnings("unchecked")
    public V stringGetStringByKey(K key) {
        return (V) stringRedisTemplate.opsForValue().get(String.valueOf(key));
    }

    /** Stores value under key; it expires after the given number of milliseconds. */
    public void stringSetValueAndExpireTime(K key, V value, long milliseconds) {
        stringRedisTemplate.opsForValue().set(String.valueOf(key), String.valueOf(value), milliseconds, TimeUnit.MILLISECONDS);
    }
}
