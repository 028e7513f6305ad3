// Stands in for the host platform's AbstractReportColumn: any column of a report.
package kd.bos.entity.report;

public abstract class AbstractReportColumn {
}
