// Stand-in for the host platform: hears an F7 picker after the user picked.
package kd.bos.form.field.events;

public interface AfterF7SelectListener {
    void afterF7Select(AfterF7SelectEvent e);
}
