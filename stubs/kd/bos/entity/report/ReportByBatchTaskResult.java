// Stands in for the host platform's ReportByBatchTaskResult: what a batch report task has loaded.
package kd.bos.entity.report;

public class ReportByBatchTaskResult {

    private final BatchLoadInfo batchLoadInfo = new BatchLoadInfo();

    public BatchLoadInfo getBatchLoadInfo() {
        return batchLoadInfo;
    }

    public static class BatchLoadInfo {

        private int batchCount;

        public int getBatchCount() {
            return batchCount;
        }

        public void setBatchCount(int batchCount) {
            this.batchCount = batchCount;
        }
    }
}
