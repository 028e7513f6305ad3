// Stands in for the host platform's ReportQueryParam: one report request.
package kd.bos.entity.report;

import java.util.HashMap;
import java.util.Map;

public class ReportQueryParam {

    private final FilterInfo filter = new FilterInfo();
    private final Map<String, Object> customParam = new HashMap<>();
    private final ReportBatchQueryInfo batchQueryInfo = new ReportBatchQueryInfo();
    private String sortInfo;

    public FilterInfo getFilter() {
        return filter;
    }

    public Map<String, Object> getCustomParam() {
        return customParam;
    }

    public ReportBatchQueryInfo byBatchInfo() {
        return batchQueryInfo;
    }

    /**
     * The order as "field [ASC|DESC]" items joined by commas.
     */
    public String getSortInfo() {
        return sortInfo;
    }

    public void setSortInfo(String sortInfo) {
        this.sortInfo = sortInfo;
    }
}
