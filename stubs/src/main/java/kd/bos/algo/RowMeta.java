// Stand-in for the host platform: the fields of a data set, in order.
package kd.bos.algo;

import java.util.Arrays;

public class RowMeta {
    private final Field[] fields;

    public RowMeta(Field[] fields) {
        this.fields = fields;
    }

    public Field[] getFields() {
        return fields;
    }

    public String[] getFieldNames() {
        return Arrays.stream(fields).map(Field::getName).toArray(String[]::new);
    }

    public Field getField(String name) {
        int index = indexOf(name);
        return index < 0 ? null : fields[index];
    }

    /** The position of the named field, -1 when there is none. */
    public int indexOf(String name) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    int require(String name) {
        int index = indexOf(name);
        if (index < 0) {
            throw new IllegalArgumentException("Illegal field: " + name);
        }
        return index;
    }
}
