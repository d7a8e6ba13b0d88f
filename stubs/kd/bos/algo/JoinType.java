// Platform stand-in: join types of the DataSet engine.
package kd.bos.algo;

public enum JoinType {
    INNER, LEFT, FULL
}
