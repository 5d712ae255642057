package com.quatatec.couponfacade.models.vo;

import lombok.Data;

/**
 * 券定义 offlinePrdCode 中的一项商品分类限制。
 */
@Data
public class ProductCategoryVO {

    /**
     * 分类名：大类、中类、小类、年份、季节
     */
    private String prdParentName;

    /**
     * 分类编码，逗号分隔
     */
    private String str;
}
