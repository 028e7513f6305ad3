// Stands in for the host platform's DataSet: rows held in memory with their RowMeta.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class DataSet implements Iterable<Row> {

    private final RowMeta rowMeta;
    private final List<Object[]> rows;

    DataSet(RowMeta rowMeta, List<Object[]> rows) {
        this.rowMeta = rowMeta;
        this.rows = rows;
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.stream().map(values -> new Row(rowMeta, values)).iterator();
    }

    /**
     * Each item is "field", "field ASC" or "field DESC"; equal rows keep their order.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public DataSet orderBy(String[] fields) {
        Comparator<Object[]> order = (left, right) -> 0;
        for (String item : fields) {
            String[] words = item.trim().split("\\s+");
            int index = rowMeta.getFieldIndex(words[0]);
            Comparator<Object[]> byField = Comparator.comparing(values -> (Comparable) values[index],
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            order = order.thenComparing(words.length > 1 && "DESC".equalsIgnoreCase(words[1]) ? byField.reversed() : byField);
        }
        List<Object[]> sorted = new ArrayList<>(rows);
        sorted.sort(order);
        return new DataSet(rowMeta, sorted);
    }

    public void cache(CacheHint cacheHint) {
        Algo.cacheDataSet(cacheHint.getCacheId(), new DataSet(rowMeta, new ArrayList<>(rows)));
    }

    public void close() {
        rows.clear();
    }
}
