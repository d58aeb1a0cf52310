// Stand-in for the host platform: a form field as its form file declares it: for base data its
// entity and whether several may be picked.
package kd.bos.entity.property;

public class FieldProperty {
    private final String name;
    private final String entity;
    private final boolean multi;

    public FieldProperty(String name, String entity, boolean multi) {
        this.name = name;
        this.entity = entity;
        this.multi = multi;
    }

    public String getName() {
        return name;
    }

    public String getEntity() {
        return entity;
    }

    public boolean isMulti() {
        return multi;
    }
}
