/*
 * Redis-backed lock: setNx atomically stores a key only if it is absent, with an expiry, and
 * delete releases it.
 */
package com.quatatec.couponservice.common.utils;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

@Component
public class RedisLock {

    @Autowired
    private RedisTemplate<Object, Object> redisTemplate;

    /**
     * 获取锁
     */
    public boolean setNx(String key, long seconds){
        // The stored value is the timeout itself; the key expires after the given seconds, so a
        // holder that never calls delete frees the lock automatically.
        boolean state = redisTemplate.opsForValue().setIfAbsent(key,seconds,seconds,TimeUnit.SECONDS);
        if(state){
            return true;
        }else {
            return false;
        }
    }

    public boolean delete(String key){
        return redisTemplate.delete(key);
    }
}
