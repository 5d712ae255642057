/*
 * Comma-separated field-name lists for member value analysis, one for performance contribution and
 * one for member sales indicators.
 */
package com.quatatec.couponservice.common.constants;

public class BitDataConstants {

    //会员价值分析，业绩贡献，以下为业绩贡献下的字段
    public static final String VIPINCOMEANALYSIS = "achievements,pieceNumber,penNumber,discount,orderNum";

    //会员价值分析，会员销售指标，以下为会员销售指标下的字段
    public static final String SALESNUM = "yesteryearData,lastData,currentData,useVouData,elseData";
}
