// Stand-in for the host platform: whom a shown form's closing reaches, and under which action id.
package kd.bos.form;

import kd.bos.report.plugin.AbstractReportFormPlugin;

public class CloseCallBack {
    private final AbstractReportFormPlugin plugin;
    private final String actionId;

    public CloseCallBack(AbstractReportFormPlugin plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    public AbstractReportFormPlugin getPlugin() {
        return plugin;
    }

    public String getActionId() {
        return actionId;
    }
}
