// Platform stand-in: a group-by in the making.
package kd.bos.algo;

public class GroupbyDataSet {

    public GroupbyDataSet sum(String field) {
        throw new UnsupportedOperationException("issue 3");
    }

    public GroupbyDataSet count() {
        throw new UnsupportedOperationException("issue 3");
    }

    public DataSet finish() {
        throw new UnsupportedOperationException("issue 3");
    }
}
