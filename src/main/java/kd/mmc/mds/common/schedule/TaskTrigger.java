/*
 * Holds a task class, the view it runs for and a caption, and hands them to the platform
 * TaskRunner together with the run's parameters. A close callback set before run is passed along;
 * if none was set, null is passed.
 */
package kd.mmc.mds.common.schedule;

import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormView;
import kd.bos.schedule.executor.TaskRunner;

/**
 * 后台任务触发：把任务类及参数交给平台的任务执行器，任务结束后回调 CloseCallBack（taskinfo）
 */
public class TaskTrigger {

    private final Class<?> taskClass;
    private final FormView view;
    private final String caption;
    private CloseCallBack closeCallBack;

    public TaskTrigger(Class<?> taskClass, FormView view, String caption) {
        this.taskClass = taskClass;
        this.view = view;
        this.caption = caption;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public void run(Map<String, Object> params) {
        TaskRunner.run(view, caption, taskClass, params, closeCallBack);
    }
}
