// Platform stand-in: a join in the making.
package kd.bos.algo;

public class JoinDataSet {

    public JoinDataSet on(String leftField, String rightField) {
        throw new UnsupportedOperationException("issue 3");
    }

    public JoinDataSet select(String[] fields) {
        throw new UnsupportedOperationException("issue 3");
    }

    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        throw new UnsupportedOperationException("issue 3");
    }

    public DataSet finish() {
        throw new UnsupportedOperationException("issue 3");
    }
}
