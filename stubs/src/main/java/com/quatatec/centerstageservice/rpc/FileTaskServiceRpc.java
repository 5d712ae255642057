// Stand-in for the centre service's Feign client (the real one is not available here).
package com.quatatec.centerstageservice.rpc;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

import com.quatatec.centerstageservice.models.po.FileTaskPo;
import com.quatatec.utils.responseinfo.ResponseData;

/** The file-task list (exports) that the centre service shows to the user. */
@FeignClient(name = "centerstage", contextId = "fileTaskServiceRpc", path = "/centerstage/fileTask")
public interface FileTaskServiceRpc {

    /** Registers a task; answers its taskId. */
    @PostMapping("/addFileTask")
    ResponseData<Long> addFileTask(@RequestBody FileTaskPo fileTaskPo);

    /** Updates the task with the same taskId (status, file url); fails for an unknown task. */
    @PostMapping("/updateFileTask")
    ResponseData<Boolean> updateFileTask(@RequestBody FileTaskPo fileTaskPo);
}
