// Stand-in for the message service's Feign client of its standard SMS (the real one is not available here).
package com.quatatec.messagefacade.interfaces;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

import com.quatatec.messagebase.model.vo.StandardMessageVo;
import com.quatatec.messagebase.model.vo.StandardTemplateResponseVO;
import com.quatatec.messagebase.model.vo.StandardTemplateVo;
import com.quatatec.utils.responseinfo.ResponseData;

@FeignClient(name = "message", contextId = "standardMessageSmsFeign", path = "/standardMessage")
public interface StandardMessageSmsFeign {

    /** The brand's template of the type (else the company's); null data when none is configured. */
    @PostMapping("/getTemplateInfoByTempType")
    ResponseData<StandardTemplateResponseVO> getTemplateInfoByTempType(@RequestBody StandardTemplateVo standardTemplateVo);

    /** Sends one SMS; the data is the message id. */
    @PostMapping("/sendSingleMessage")
    ResponseData<String> sendSingleMessage(@RequestBody StandardMessageVo standardMessageVo);
}
