/*
 * Callback contract that receives a response entity together with one spreadsheet row.
 */
package com.quatatec.couponservice.service;

import org.apache.poi.ss.usermodel.Row;

public interface StreamingCallBack<T> {
    /**
     * 对某一行的单元格进行回调
     */
    public void onCompletion(T responseEntity, Row row);

}
