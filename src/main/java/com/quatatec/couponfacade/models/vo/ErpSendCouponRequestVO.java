package com.quatatec.couponfacade.models.vo;

import lombok.Data;

/**
 * 线下 ERP 发券同步消息。时间为 yyyy-MM-dd HH:mm:ss 字符串。
 */
@Data
public class ErpSendCouponRequestVO {

    /**
     * 线下企业编码
     */
    private String offlineCompanyCode;

    private String brandCode;

    private String couponCode;

    /**
     * ERP 券定义编码
     */
    private String couponDefinitionCode;

    /**
     * 会员 ERP id
     */
    private String erpId;

    /**
     * 0 未使用，1 已使用，2 已过期，3 不可用
     */
    private Integer isUse;

    private String sendDate;

    private String expiredDate;

    private String useTime;

    private String offlineUpdateDate;

    /**
     * 核销业务单号
     */
    private String useBuinessCode;

    private String useStoreCode;

    private String usePassword;
}
