// Stand-in for the host platform: a report column. Width, type, scale, style, hyperlink and zero
// display only matter to the renderer, which the stand-in has not; it keeps whether the column is
// hidden and, for a base-data column, its entity.
package kd.bos.entity.report;

import kd.bos.dataentity.entity.LocaleString;

public class ReportColumn extends AbstractReportColumn {
    private boolean hide;
    private String entity;

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public void setWidth(LocaleString width) {
    }

    public void setFieldType(String fieldType) {
    }

    public void setScale(int scale) {
    }

    public void setStyle(ColumnStyle style) {
    }

    public void setHyperlink(boolean hyperlink) {
    }

    public void setZeroShow(boolean zeroShow) {
    }
}
