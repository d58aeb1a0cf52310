// Stand-in for the host platform: the task runner. It shows the task's progress form on the view,
// runs the task, and closes the form with the TaskInfo as JSON under taskinfo.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.schedule.api.TaskInfo;

public class TaskRunner {
    public static void run(FormView view, String caption, Class<?> taskClass, Map<String, Object> params, CloseCallBack closeCallBack) {
        FormShowParameter progress = new FormShowParameter();
        progress.setFormId("bos_taskprogress");
        progress.getCustomParams().put("caption", caption);
        progress.setCloseCallBack(closeCallBack);
        view.showForm(progress);
        AbstractTask task;
        try {
            task = (AbstractTask) taskClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        task.execute(RequestContext.get(), params);
        TaskInfo info = new TaskInfo();
        info.setTaskEnd(true);
        info.setData(SerializationUtils.toJsonString(task.customData));
        view.closeForm(Map.of("taskinfo", SerializationUtils.toJsonString(info)));
    }
}
