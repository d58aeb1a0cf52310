// Stand-in for the host platform: how a form is shown; the stand-in shows every form alike.
package kd.bos.form;

public class OpenStyle {
    public void setShowType(ShowType showType) {
    }
}
