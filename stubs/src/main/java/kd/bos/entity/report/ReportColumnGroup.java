// Stand-in for the host platform: a header over several columns. Alignment and merging only
// matter to the renderer.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.List;

public class ReportColumnGroup extends AbstractReportColumn {
    private final List<AbstractReportColumn> children = new ArrayList<>();

    public List<AbstractReportColumn> getChildren() {
        return children;
    }

    public void setTextAlign(String textAlign) {
    }

    public void setMerge(boolean merge) {
    }
}
