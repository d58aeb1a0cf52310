// Stand-in for the host platform: a field whose value changed, and the change.
package kd.bos.entity.datamodel.events;

import kd.bos.entity.property.FieldProperty;

public class PropertyChangedArgs {
    private final FieldProperty property;
    private final ChangeData[] changeSet;

    public PropertyChangedArgs(FieldProperty property, ChangeData[] changeSet) {
        this.property = property;
        this.changeSet = changeSet;
    }

    public FieldProperty getProperty() {
        return property;
    }

    public ChangeData[] getChangeSet() {
        return changeSet;
    }
}
