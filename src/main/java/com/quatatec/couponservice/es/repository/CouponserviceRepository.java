/*
 * Spring Data Elasticsearch repository for MembersInfoSearchPojo documents with String ids, using
 * only inherited operations.
 */
package com.quatatec.couponservice.es.repository;

import com.quatatec.members.facade.es.pojo.MembersInfoSearchPojo;

import org.springframework.data.elasticsearch.repository.ElasticsearchRepository;

public interface CouponserviceRepository extends ElasticsearchRepository<MembersInfoSearchPojo, String> {

}
