// Stand-in for the host platform: rows grouped by some fields, with sums of others.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupbyDataSet {
    private final DataSet source;
    private final String[] groupFields;
    private final List<String> sumFields = new ArrayList<>();

    GroupbyDataSet(DataSet source, String[] groupFields) {
        this.source = source;
        this.groupFields = groupFields;
    }

    public GroupbyDataSet sum(String field) {
        sumFields.add(field);
        return this;
    }

    public DataSet finish() {
        RowMeta meta = source.getRowMeta();
        int[] keys = Arrays.stream(groupFields).mapToInt(meta::require).toArray();
        int[] sums = sumFields.stream().mapToInt(meta::require).toArray();
        Map<List<Object>, Object[]> groups = new LinkedHashMap<>();
        for (Object[] r : source.rows) {
            List<Object> key = Arrays.asList(Arrays.stream(keys).mapToObj(i -> r[i]).toArray());
            Object[] row = groups.computeIfAbsent(key, k -> {
                Object[] values = Arrays.copyOf(k.toArray(), keys.length + sums.length);
                Arrays.fill(values, keys.length, values.length, BigDecimal.ZERO);
                return values;
            });
            for (int i = 0; i < sums.length; i++) {
                BigDecimal value = (BigDecimal) DataType.BigDecimalType.convert(r[sums[i]]);
                if (value != null) {
                    row[keys.length + i] = ((BigDecimal) row[keys.length + i]).add(value);
                }
            }
        }
        Field[] fields = new Field[keys.length + sums.length];
        for (int i = 0; i < keys.length; i++) {
            fields[i] = meta.getFields()[keys[i]];
        }
        for (int i = 0; i < sums.length; i++) {
            fields[keys.length + i] = new Field(sumFields.get(i), DataType.BigDecimalType, true);
        }
        return new DataSet(new RowMeta(fields), new ArrayList<>(groups.values()));
    }
}
