// Stand-in for the centre service's Feign client (the real one is not available here).
package com.quatatec.centerstageservice.rpc;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

import com.quatatec.centerstageservice.models.vo.TaskProgressVo;
import com.quatatec.utils.responseinfo.ResponseData;

/** Progress of batch tasks shown by the centre service. */
@FeignClient(name = "centerstage", contextId = "sysBatchTaskRpc", path = "/centerstage/batchTask")
public interface SysBatchTaskRpc {

    @PostMapping("/updateTaskProgress")
    ResponseData<Boolean> updateTaskProgress(@RequestBody TaskProgressVo taskProgressVo);
}
