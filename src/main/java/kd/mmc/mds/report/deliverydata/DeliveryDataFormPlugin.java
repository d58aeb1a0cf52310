/*
 * Blocks a report query, with a tip to the user, when the scheme field setid is empty; any
 * non-null value lets the query run.
 */
package kd.mmc.mds.report.deliverydata;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.report.plugin.AbstractReportFormPlugin;

public class DeliveryDataFormPlugin extends AbstractReportFormPlugin {
    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        Object setid = this.getModel().getValue("setid");
        if (setid == null) {
            getView().showTipNotification(ResManager.loadKDString("方案编码必须录入。", "DeliveryDataFormPlugin_0", "mmc-mds-report", new Object[0]));
            return false;
        }
        return true;
    }

}
