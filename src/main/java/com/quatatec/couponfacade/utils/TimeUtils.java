/*
 * Static helpers only; the private constructor keeps the class from being created.
 */
package com.quatatec.couponfacade.utils;

import java.util.Date;

/**
 * 时间工具。
 */
public class TimeUtils {

    private TimeUtils() {
    }

    /**
     * 当前时间（每次调用新建一个 Date）
     */
    public static Date getNowTime() {
        // A fresh mutable Date on each call, so a caller that changes it affects no other caller.
        return new Date();
    }
}
