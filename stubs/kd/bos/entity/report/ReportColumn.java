// Stands in for the host platform's ReportColumn: a column bound to a data field.
package kd.bos.entity.report;

public class ReportColumn extends AbstractReportColumn {

    private String fieldKey;
    private String caption;
    private String fieldType;
    private boolean hide;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }
}
