// Stand-in for the host platform: an F7 picker about to open: its field and its list.
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.entity.property.FieldProperty;
import kd.bos.form.FormShowParameter;

public class BeforeF7SelectEvent extends EventObject {
    private final FieldProperty property;
    private final FormShowParameter formShowParameter;

    public BeforeF7SelectEvent(Object source, FieldProperty property, FormShowParameter formShowParameter) {
        super(source);
        this.property = property;
        this.formShowParameter = formShowParameter;
    }

    public FieldProperty getProperty() {
        return property;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }
}
