// Stand-in for the centre service's Feign client (the real one is not available here).
package com.quatatec.centerstageservice.rpc;

import java.util.List;
import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

import com.quatatec.centerstageservice.models.po.SysStaffPo;
import com.quatatec.centerstageservice.models.vo.StaffConditionVo;
import com.quatatec.centerstageservice.models.vo.StaffVo;
import com.quatatec.utils.responseinfo.ResponseData;

/** Staff (shopping guides) of the companies. */
@FeignClient(name = "centerstage", contextId = "staffServiceRpc", path = "/centerstage/staff")
public interface StaffServiceRpc {

    /** The staff of these ids in the company; fails when none is given (ids go as query parameters, so null is allowed). */
    @GetMapping("/getByStaffIds")
    ResponseData<List<StaffVo>> getByStaffIds(@RequestParam(value = "sysStaffIds", required = false) List<Long> sysStaffIds,
                                              @RequestParam(value = "sysCompanyId", required = false) Long sysCompanyId);

    /** staffCode -> name of the staff member's store, for the comma-separated staff codes. */
    @GetMapping("/getStoreNamesByStaffCodes")
    ResponseData<Map<String, String>> getStoreNamesByStaffCodes(@RequestParam(value = "staffCodes", required = false) String staffCodes,
                                                                @RequestParam(value = "sysCompanyId", required = false) Long sysCompanyId);

    @PostMapping("/getEmpInfoByCondition")
    ResponseData<List<StaffVo>> getEmpInfoByCondition(@RequestBody StaffConditionVo staffConditionVo);

    /** The staff member with this code in the company; fails when unknown. */
    @GetMapping("/getStaffInfoByCode")
    ResponseData<SysStaffPo> getStaffInfoByCode(@RequestParam(value = "staffCode", required = false) String staffCode,
                                                @RequestParam(value = "sysCompanyId", required = false) Long sysCompanyId);
}
