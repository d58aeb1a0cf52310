// Stand-in for the host platform: a column's style, which only the renderer reads.
package kd.bos.entity.report;

public class ColumnStyle {
    public void setTextAlign(String textAlign) {
    }
}
