// Stand-in for the host platform: the entry to in-memory data set building.
package kd.bos.algo;

public class Algo {
    public static Algo create(String algoKey) {
        return new Algo();
    }

    public DataSetBuilder createDataSetBuilder(RowMeta rowMeta) {
        return new DataSetBuilder(rowMeta);
    }
}
