// Stands in for the host platform's RptDisplayColumnEntityBuilder.
package kd.swc.hsbp.common.entity.builder;

import kd.swc.hsbp.common.entity.RptDisplayColumnEntity;

public class RptDisplayColumnEntityBuilder {

    private String fieldName;
    private String fieldAlias;
    private String fieldType;
    private String fieldValue;

    public static RptDisplayColumnEntityBuilder newInstance() {
        return new RptDisplayColumnEntityBuilder();
    }

    public RptDisplayColumnEntityBuilder setFieldName(String fieldName) {
        this.fieldName = fieldName;
        return this;
    }

    public RptDisplayColumnEntityBuilder setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
        return this;
    }

    public RptDisplayColumnEntityBuilder setFieldType(String fieldType) {
        this.fieldType = fieldType;
        return this;
    }

    public RptDisplayColumnEntityBuilder setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
        return this;
    }

    public RptDisplayColumnEntity build() {
        return new RptDisplayColumnEntity(fieldName, fieldAlias, fieldType, fieldValue);
    }
}
