/*
 * Turns a company code and a brand code into their numeric ids. The company is read from the Redis
 * cache service, and its id scopes a brand lookup by code over the brand RPC. The two ids are
 * returned together as a CompanyBrandBO.
 */
package com.quatatec.couponservice.service.impl;

import com.quatatec.centerstageservice.models.po.SysBrandPo;
import com.quatatec.centerstageservice.rpc.BrandServiceRpc;
import com.quatatec.centerstageservice.rpc.CompanyServiceRpc;
import com.quatatec.couponfacade.models.bo.CompanyBrandBO;
import com.quatatec.couponservice.service.CompanyBrandService;
import com.quatatec.redis.canal.dto.CompanyCacheDto;
import com.quatatec.redis.canal.service.IRedisCacheService;
import com.quatatec.utils.responseinfo.ResponseData;

import io.jsonwebtoken.lang.Assert;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CompanyBrandServiceImpl implements CompanyBrandService {

	private static final Logger log = LoggerFactory.getLogger(CompanyBrandServiceImpl.class);

	@Autowired
	private CompanyServiceRpc companyServiceRpc;

	@Autowired
	private BrandServiceRpc brandServiceRpc;

	@Autowired
	private IRedisCacheService iRedisCacheService;

	@Override
	public CompanyBrandBO getCompanyBrand(String companyCode, String brandCode) {
		log.info("调用iRedisCacheService 获取企业 入参:{}", companyCode);
		CompanyCacheDto companyCache = iRedisCacheService.getCompanyCache(companyCode);
		// A cache miss stops the call here with an IllegalArgumentException from the jsonwebtoken
		// Assert, before any brand RPC is made.
		Assert.isTrue(companyCache != null, "iRedisCacheService 获取企业失败 ");

		SysBrandPo sysBrandPo = new SysBrandPo();
		sysBrandPo.setSysCompanyId(companyCache.getCompanyId());
		sysBrandPo.setBrandCode(brandCode);
		ResponseData<Long> brandResponse = brandServiceRpc.getBrandIdByCode(sysBrandPo);
		// Only code 0 counts as success; any other code fails with the RPC's message appended. The
		// data is passed on without a null check.
		Assert.isTrue(brandResponse.getCode() == 0, "CompanyBrandServiceImpl 获取品牌失败 "+brandResponse.getMessage());

		return new CompanyBrandBO(companyCache.getCompanyId(), brandResponse.getData());
	}
}
