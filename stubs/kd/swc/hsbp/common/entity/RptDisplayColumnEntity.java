// Stands in for the host platform's RptDisplayColumnEntity: one column of a report display scheme.
package kd.swc.hsbp.common.entity;

public class RptDisplayColumnEntity {

    private final String fieldName;
    private final String fieldAlias;
    private final String fieldType;
    private final String fieldValue;

    public RptDisplayColumnEntity(String fieldName, String fieldAlias, String fieldType, String fieldValue) {
        this.fieldName = fieldName;
        this.fieldAlias = fieldAlias;
        this.fieldType = fieldType;
        this.fieldValue = fieldValue;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public String getFieldType() {
        return fieldType;
    }
}
