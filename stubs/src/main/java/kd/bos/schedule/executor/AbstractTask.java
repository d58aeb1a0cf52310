// Stand-in for the host platform: a task the host's task runner runs; it hands back its result.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;

public abstract class AbstractTask {
    Map<String, Object> customData;

    public abstract void execute(RequestContext requestContext, Map<String, Object> params);

    protected void feedbackCustomdata(Map<String, Object> data) {
        customData = data;
    }
}
