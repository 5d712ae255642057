package com.quatatec.couponservice.mappers;

import com.quatatec.couponfacade.models.po.CouponSendFailLogPO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface CouponSendFailLogPOMapper {

    int insertSelective(CouponSendFailLogPO record);

    /**
     * One fail-log row for each coupon with one of the codes, filled from the coupon (company,
     * brand, entity id, code, definition, name, member, last sync failure text). Not stored.
     */
    List<CouponSendFailLogPO> selectByCouponCodeList(List<String> couponCodeList);

    /**
     * Inserts all rows in one statement; an empty list inserts nothing.
     */
    int insertBatch(List<CouponSendFailLogPO> list);

    /**
     * 补发结果：按券ID（给了时）或券号更新有效失败日志的发送状态与原因，失败次数加一，返回更新行数。
     */
    int updateSendStatus(@Param("sendStatus") Byte sendStatus,
                         @Param("couponEntityId") Long couponEntityId,
                         @Param("couponCode") String couponCode,
                         @Param("failDetail") String failDetail);
}
