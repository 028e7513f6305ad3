// Stands in for the host platform's ReportBatchQueryInfo: batches cut from the id dataset cached under the batch-by cache id.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.CacheHint;
import kd.bos.algo.Row;

public class ReportBatchQueryInfo {

    private final CacheHint batchBy = CacheHint.getDefault();
    // one batch holds every row until the plug-in sets the batch size
    private int countPerBatch = Integer.MAX_VALUE;
    private int currentBatchIndex;

    public CacheHint getBatchBy() {
        return batchBy;
    }

    public void setCountPerBatch(int countPerBatch) {
        this.countPerBatch = countPerBatch;
    }

    public int getCurrentBatchIndex() {
        return currentBatchIndex;
    }

    public void setCurrentBatchIndex(int currentBatchIndex) {
        this.currentBatchIndex = currentBatchIndex;
    }

    public List<Row> getCurrentBatchRows() {
        List<Row> rows = batchByRows();
        long first = (long) currentBatchIndex * countPerBatch;
        return rows.subList((int) Math.min(rows.size(), first), (int) Math.min(rows.size(), first + countPerBatch));
    }

    public int getBatchCount() {
        return (int) ((batchByRows().size() + (long) countPerBatch - 1) / countPerBatch);
    }

    private List<Row> batchByRows() {
        List<Row> rows = new ArrayList<>();
        Algo.getCacheDataSet(batchBy.getCacheId()).forEach(rows::add);
        return rows;
    }
}
