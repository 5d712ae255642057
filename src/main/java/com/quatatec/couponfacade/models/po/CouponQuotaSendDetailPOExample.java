/*
 * Builds WHERE conditions for t_coupon_quota_send_detail. Each Criteria method passes
 * column-and-operator text, the value and the property name to addCriterion and returns the same
 * Criteria, so a report can filter by company, brand, channel, name, creation window, status,
 * store and staff.
 */
package com.quatatec.couponfacade.models.po;

import java.util.Date;
import java.util.List;

/**
 * CouponQuotaSendDetailPO 的查询条件（MyBatis Generator 形式），只含代码用到的条件。
 */
public class CouponQuotaSendDetailPOExample extends BaseExample<CouponQuotaSendDetailPOExample.Criteria> {
    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseExample.GeneratedCriteria {
        public Criteria andValidEqualTo(Boolean value) {
            addCriterion("valid =", value, "valid");
            return this;
        }

        public Criteria andSysCompanyIdEqualTo(Long value) {
            addCriterion("sys_company_id =", value, "sysCompanyId");
            return this;
        }

        public Criteria andSysBrandIdEqualTo(Long value) {
            addCriterion("sys_brand_id =", value, "sysBrandId");
            return this;
        }

        public Criteria andCouponChannelSourceEqualTo(Integer value) {
            addCriterion("coupon_channel_source =", value, "couponChannelSource");
            return this;
        }

        /**
         * Pattern match on coupon_name, unlike the exact matches on the other columns.
         */
        public Criteria andCouponNameLike(String value) {
            addCriterion("coupon_name like", value, "couponName");
            return this;
        }

        /**
         * Inclusive lower bound; with andCreateDateLessThanOrEqualTo it forms a closed window.
         */
        public Criteria andCreateDateGreaterThanOrEqualTo(Date value) {
            addCriterion("create_date >=", value, "createDate");
            return this;
        }

        public Criteria andCreateDateLessThanOrEqualTo(Date value) {
            addCriterion("create_date <=", value, "createDate");
            return this;
        }

        /**
         * Takes an Integer to match CouponQuotaSendDetailPO.sendStatus; passing 3 keeps claimed
         * gifts only.
         */
        public Criteria andSendStatusEqualTo(Integer value) {
            addCriterion("send_status =", value, "sendStatus");
            return this;
        }

        /**
         * Matches any store in the list; an empty list leaves an in-list with no items, which SQL
         * rejects.
         */
        public Criteria andSysStoreOnlineCodeIn(List<String> values) {
            addCriterion("sys_store_online_code in", values, "sysStoreOnlineCode");
            return this;
        }

        /**
         * List form for several staff members; andStaffCodeEqualTo covers a single one.
         */
        public Criteria andStaffCodeIn(List<String> values) {
            addCriterion("staff_code in", values, "staffCode");
            return this;
        }

        public Criteria andStaffCodeEqualTo(String value) {
            addCriterion("staff_code =", value, "staffCode");
            return this;
        }
    }
}
