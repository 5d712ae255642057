/*
 * Declares a Feign client for the center-stage service. Its service name and base path come from
 * the feign.client.centerstage properties, so the target is set by configuration. Each method
 * becomes a POST to its shown path under that base.
 */
package com.quatatec.couponservice.rpc;

import com.quatatec.centerstageservice.models.bo.StaffSelectAddBO;
import com.quatatec.utils.responseinfo.ResponseData;

import io.swagger.annotations.ApiOperation;

import javax.validation.Valid;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@FeignClient(value = "${feign.client.centerstage.name}",path = ("${feign.client.centerstage.path}"))
public interface CenterStageStaffRpc {


    @RequestMapping(value = "/staff/select/add",method = RequestMethod.POST)
    ResponseData<String> selectAdd(@Valid @RequestBody StaffSelectAddBO staffSelectAddBO);

    /**
     * The key is placed in the URL path rather than sent as a body.
     */
    @RequestMapping(value = "/sysCache/confirm/{key}",method = RequestMethod.POST)
    @ApiOperation(value = "确定")
    ResponseData<Object> confirm(@PathVariable("key") String key);


}
