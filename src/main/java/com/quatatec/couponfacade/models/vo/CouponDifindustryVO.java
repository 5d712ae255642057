/*
 * Serves both as the filter for a paged query of cross-industry send detail rows and as a result
 * row. The inherited detail columns act as conditions, and the list fields widen them to several
 * values. pageNumber and pageSize pick the page, and businessIdList with sendCount support
 * counting sends per task.
 */
package com.quatatec.couponfacade.models.vo;

import com.quatatec.couponfacade.models.po.CouponDifindustrySendDetailPO;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 异业券发券明细：分页查询条件，也是查询结果行。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class CouponDifindustryVO extends CouponDifindustrySendDetailPO {

    private Integer pageNumber;

    private Integer pageSize;

    /**
     * 发放方式分类（CouponSendTypeEnum 的 code）
     */
    private List<Integer> typeList;

    /**
     * 由 typeList 展开的明细业务类型
     */
    private List<String> businessTypeList;

    /**
     * 接收会员卡号
     */
    private String sendCardNo;

    /**
     * 接收会员手机号
     */
    private String sendMenberPhone;

    /**
     * 发送状态列表
     */
    private List<Byte> sendStautsList;

    /**
     * 排除的会员号（券池占位 "1"）
     */
    private String notSendMemberCode;

    /**
     * 来源品牌名称
     */
    private String sourceBrandName;

    /**
     * 统计的任务（业务）ID列表
     */
    private List<Long> businessIdList;

    /**
     * 统计的发券数量
     */
    private Integer sendCount;
}
