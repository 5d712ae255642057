/*
 * Callback invoked with each completed export row's column values.
 */
package com.quatatec.couponservice.common.utils;

public interface CommonExportCallBack {
    void onRowCompletion(Object[] rowData);
}
