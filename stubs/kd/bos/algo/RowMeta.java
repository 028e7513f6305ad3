// Stands in for the host platform's RowMeta: the fields of a dataset, in order.
package kd.bos.algo;

import java.io.Serializable;

public class RowMeta implements Serializable {

    private final Field[] fields;

    public RowMeta(Field[] fields) {
        this.fields = fields;
    }

    public Field[] getFields() {
        return fields;
    }

    public Field getField(String name) {
        return fields[getFieldIndex(name)];
    }

    public int getFieldIndex(String name) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equals(name)) {
                return i;
            }
        }
        throw new IllegalArgumentException("no field " + name);
    }
}
