// Stand-in for the host platform: hears a control's clicks.
package kd.bos.form.control.events;

public interface ClickListener {
    default void beforeClick(BeforeClickEvent evt) {
    }
}
