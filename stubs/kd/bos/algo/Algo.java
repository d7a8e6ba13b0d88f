// Platform stand-in: entry point of the in-memory DataSet engine.
package kd.bos.algo;

public class Algo {

    public static Algo create(String name) {
        return new Algo();
    }

    public DataSetBuilder createDataSetBuilder(RowMeta rowMeta) {
        return new DataSetBuilder(rowMeta);
    }
}
