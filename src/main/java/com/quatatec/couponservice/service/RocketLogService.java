/*
 * Declares RocketLogPO persistence: insert returns a Long in ResponseData, and a second update
 * overload also takes a RocketLogPOExample.
 */
package com.quatatec.couponservice.service;

import com.quatatec.couponfacade.models.po.RocketLogPO;
import com.quatatec.couponfacade.models.po.RocketLogPOExample;
import com.quatatec.utils.responseinfo.ResponseData;

public interface RocketLogService {
    ResponseData<Long> insert(RocketLogPO po);

    ResponseData<Object> update(RocketLogPO po);

    ResponseData<Object> update(RocketLogPO po, RocketLogPOExample ex);
}
