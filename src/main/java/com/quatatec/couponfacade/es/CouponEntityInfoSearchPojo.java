/*
 * Maps a coupon entity onto an Elasticsearch document through Spring Data annotations, and Lombok
 * @Data supplies the accessors used when copying hits into response objects. The mapped field
 * types decide how queries behave: keyword, boolean and numeric fields match exactly, while the
 * text field is analyzed.
 */
package com.quatatec.couponfacade.es;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.elasticsearch.annotations.Document;
import org.springframework.data.elasticsearch.annotations.Field;
import org.springframework.data.elasticsearch.annotations.FieldType;
import org.springframework.data.elasticsearch.annotations.InnerField;
import org.springframework.data.elasticsearch.annotations.MultiField;

/**
 * 优惠券实体在 Elasticsearch 中的文档（索引 coupon_entity_info）。会员可用券查询按 valid、sysCompanyId、
 * sysBrandId、memberCode 过滤，按 couponCode.keyword 精确匹配券号，按 couponEntityId 倒序分页。
 */
@Data
@Document(indexName = "coupon_entity_info", type = "coupon_entity_info")
public class CouponEntityInfoSearchPojo {

    /**
     * 文档 id（券实体 id 的字符串形式）
     */
    @Id
    private String id;

    /**
     * 券实体 id，数值类型，用于排序
     */
    @Field(type = FieldType.Long)
    private Long couponEntityId;

    /**
     * 券号：text 主字段，带 keyword 子字段 couponCode.keyword 用于精确匹配
     */
    @MultiField(mainField = @Field(type = FieldType.Text),
            otherFields = {@InnerField(suffix = "keyword", type = FieldType.Keyword)})
    private String couponCode;

    /**
     * A boolean field, so a filter on valid matches true or false exactly, and a document with no
     * value matches neither.
     */
    @Field(type = FieldType.Boolean)
    private Boolean valid;

    /**
     * Mapped as a long, so a term filter needs the numeric id, not a code.
     */
    @Field(type = FieldType.Long)
    private Long sysCompanyId;

    @Field(type = FieldType.Long)
    private Long sysBrandId;

    /**
     * Keyword, not text: member codes are matched whole and case-sensitively, without tokenizing.
     */
    @Field(type = FieldType.Keyword)
    private String memberCode;

    /**
     * 核销门店
     */
    @Field(type = FieldType.Keyword)
    private String useStoreId;
}
