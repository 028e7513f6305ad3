// Stands in for the host platform's DataType: the types of a dataset's fields.
package kd.bos.algo;

public enum DataType {
    LongType, StringType
}
