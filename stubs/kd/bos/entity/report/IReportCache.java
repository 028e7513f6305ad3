// Stands in for the host platform's IReportCache: a report page's query param and task results.
package kd.bos.entity.report;

public interface IReportCache {

    ReportQueryParam getReportQueryParam(String pageId);

    void setReportQueryParam(String pageId, ReportQueryParam queryParam);

    ReportByBatchTaskResult getReportTaskResult(String pageId, String key);

    void setReportTaskResult(String pageId, String key, ReportByBatchTaskResult taskResult);
}
