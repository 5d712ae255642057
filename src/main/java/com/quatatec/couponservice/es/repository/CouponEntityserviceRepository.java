/*
 * Spring Data Elasticsearch repository for CouponEntityInfoSearchPojo documents with String ids,
 * using only inherited operations.
 */
package com.quatatec.couponservice.es.repository;

import com.quatatec.couponfacade.es.CouponEntityInfoSearchPojo;

import org.springframework.data.elasticsearch.repository.ElasticsearchRepository;

public interface CouponEntityserviceRepository extends ElasticsearchRepository<CouponEntityInfoSearchPojo, String> {
}
