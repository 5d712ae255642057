/*
 * Spring service that logs each request object as fastjson JSON and then passes it unchanged to
 * the injected ThirdBusinessServiceFeign client. Each method returns that client's ResponseData as
 * is, with no retry, mapping or error handling of its own.
 */
package com.quatatec.couponservice.service;

import com.alibaba.fastjson.JSON;
import com.quatatec.thirdrouting.bo.AsynBO;
import com.quatatec.thirdrouting.bo.SyncBO;
import com.quatatec.thirdrouting.interfaces.ThirdBusinessServiceFeign;
import com.quatatec.utils.responseinfo.ResponseData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ThirdBusinessService {

    private static final Logger log = LoggerFactory.getLogger(ThirdBusinessService.class);

    @Autowired
    private ThirdBusinessServiceFeign thirdBusinessServiceFeign;

    /**
     * The whole request is serialized into the log before the remote call, so it is recorded even
     * when the call then fails.
     */
    public ResponseData<Object> asyn(AsynBO bo) {
        log.info("ThirdBusinessService asyn:{}", JSON.toJSONString(bo));
        return thirdBusinessServiceFeign.asyn(bo);
    }

    /**
     * Same flow as asyn, but for the synchronous call, whose response data is typed as a String.
     */
    public ResponseData<String> sync(SyncBO bo) {
        log.info("ThirdBusinessService sync:{}",JSON.toJSONString(bo));
        return thirdBusinessServiceFeign.sync(bo);
    }

}
