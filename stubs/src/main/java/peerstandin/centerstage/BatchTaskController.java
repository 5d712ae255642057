// Stand-in for the centre service's batch-task progress API (the real server is not available here).
package peerstandin.centerstage;

import com.quatatec.centerstageservice.models.vo.TaskProgressVo;
import com.quatatec.centerstageservice.rpc.SysBatchTaskRpc;
import com.quatatec.utils.responseinfo.ResponseData;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import peerstandin.support.Answers;
import peerstandin.support.Recorder;

/** Records SysBatchTaskRpc.updateTaskProgress; data true when the report says the task finished. */
@RestController
@RequestMapping("/centerstage/batchTask")
public class BatchTaskController implements SysBatchTaskRpc {

    private final Recorder recorder;

    public BatchTaskController(Recorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public ResponseData<Boolean> updateTaskProgress(TaskProgressVo progress) {
        if (progress == null || progress.getBatchId() == null) {
            return Answers.fail("batchId is required");
        }
        recorder.record("SysBatchTaskRpc.updateTaskProgress", progress);
        return Answers.ok(Integer.valueOf(1).equals(progress.getFinishStatus()));
    }
}
