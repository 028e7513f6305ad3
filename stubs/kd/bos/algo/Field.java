// Stands in for the host platform's Field: a dataset field's name and type.
package kd.bos.algo;

import java.io.Serializable;

public class Field implements Serializable {

    private final String name;
    private final DataType dataType;

    public Field(String name, DataType dataType) {
        this.name = name;
        this.dataType = dataType;
    }

    public String getName() {
        return name;
    }
}
