// Stand-in for the host platform: the type of date and time values, kept as they are.
package kd.bos.algo.datatype;

import kd.bos.algo.DataType;

public class DateType extends DataType {
    public DateType() {
        super(v -> v);
    }
}
