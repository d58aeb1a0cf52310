// Stand-in for the host platform: an inner join of two data sets on one pair of fields.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JoinDataSet {
    private final DataSet left;
    private final DataSet right;
    private String leftKey;
    private String rightKey;
    private final List<String> selected = new ArrayList<>();

    JoinDataSet(DataSet left, DataSet right) {
        this.left = left;
        this.right = right;
    }

    public JoinDataSet on(String leftField, String rightField) {
        leftKey = leftField;
        rightKey = rightField;
        return this;
    }

    /** The fields of the result; each name is taken from whichever side holds it, the left first. */
    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        selected.addAll(List.of(leftFields));
        selected.addAll(List.of(rightFields));
        return this;
    }

    public DataSet finish() {
        RowMeta lm = left.getRowMeta();
        RowMeta rm = right.getRowMeta();
        Field[] fields = new Field[selected.size()];
        int[] from = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            String name = selected.get(i);
            boolean onLeft = lm.indexOf(name) >= 0;
            from[i] = onLeft ? lm.indexOf(name) : -1 - rm.require(name);
            fields[i] = new Field(name, (onLeft ? lm : rm).getField(name).getDataType(), true);
        }
        Map<String, List<Object[]>> byKey = new HashMap<>();
        int rk = rm.require(rightKey);
        for (Object[] r : right.rows) {
            byKey.computeIfAbsent(String.valueOf(r[rk]), k -> new ArrayList<>()).add(r);
        }
        int lk = lm.require(leftKey);
        List<Object[]> rows = new ArrayList<>();
        for (Object[] l : left.rows) {
            for (Object[] r : byKey.getOrDefault(String.valueOf(l[lk]), List.of())) {
                Object[] row = new Object[fields.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = from[i] >= 0 ? l[from[i]] : r[-1 - from[i]];
                }
                rows.add(row);
            }
        }
        return new DataSet(new RowMeta(fields), rows);
    }
}
