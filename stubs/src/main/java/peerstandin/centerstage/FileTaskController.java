// Stand-in for the centre service's file-task API (the real server is not available here).
package peerstandin.centerstage;

import com.quatatec.centerstageservice.models.po.FileTaskPo;
import com.quatatec.centerstageservice.rpc.FileTaskServiceRpc;
import com.quatatec.utils.responseinfo.ResponseData;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import peerstandin.support.Answers;
import peerstandin.support.Recorder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps the tasks in memory; records FileTaskServiceRpc.addFileTask and FileTaskServiceRpc.updateFileTask. */
@RestController
@RequestMapping("/centerstage/fileTask")
public class FileTaskController implements FileTaskServiceRpc {

    private final Recorder recorder;
    private final Map<Long, FileTaskPo> fileTasks = new ConcurrentHashMap<>();

    public FileTaskController(Recorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public ResponseData<Long> addFileTask(FileTaskPo task) {
        if (task == null || task.getTaskId() == null) {
            return Answers.fail("taskId is required");
        }
        fileTasks.put(task.getTaskId(), task);
        recorder.record("FileTaskServiceRpc.addFileTask", task);
        return Answers.ok(task.getTaskId());
    }

    @Override
    public ResponseData<Boolean> updateFileTask(FileTaskPo task) {
        FileTaskPo known = task == null ? null : fileTasks.get(task.getTaskId());
        if (known == null) {
            return Answers.fail("unknown file task " + (task == null ? null : task.getTaskId()));
        }
        if (task.getFileStatus() != null) {
            known.setFileStatus(task.getFileStatus());
        }
        if (task.getFileUrl() != null) {
            known.setFileUrl(task.getFileUrl());
        }
        recorder.record("FileTaskServiceRpc.updateFileTask", known);
        return Answers.ok(true);
    }
}
