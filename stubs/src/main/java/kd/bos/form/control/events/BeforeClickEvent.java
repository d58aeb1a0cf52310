// Stand-in for the host platform: a click on a control, its source.
package kd.bos.form.control.events;

import java.util.EventObject;

public class BeforeClickEvent extends EventObject {
    public BeforeClickEvent(Object source) {
        super(source);
    }
}
