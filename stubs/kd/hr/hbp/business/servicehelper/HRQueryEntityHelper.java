// Stands in for the host platform's HRQueryEntityHelper: an in-memory store of each query entity's rows.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.entity.QueryEntityType;
import kd.bos.orm.query.QFilter;

import org.apache.commons.lang3.StringUtils;

/**
 * Its methods hold the store's lock, so callers on several threads see one store.
 */
public class HRQueryEntityHelper {

    private static final HRQueryEntityHelper INSTANCE = new HRQueryEntityHelper();

    private final Map<String, DataSet> rowsByEntity = new HashMap<>();

    public static HRQueryEntityHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void saveRows(String entityName, DataSet rows) {
        rowsByEntity.put(entityName, rows);
    }

    public List<Object> queryAllPkByKSql(QueryEntityType entityType, QFilter[] filters, String orderBy) {
        return queryAllPkByKSql(entityType, filters, orderBy, 0, Integer.MAX_VALUE);
    }

    public synchronized List<Object> queryAllPkByKSql(QueryEntityType entityType, QFilter[] filters, String orderBy, int start, int limit) {
        List<Object> ids = new ArrayList<>();
        for (Row row : getQueryDataSet(entityType, "id", filters, orderBy, start, limit)) {
            ids.add(row.get("id"));
        }
        return ids;
    }

    /**
     * The rows that match every filter, in the given order, from start on, at most limit of them,
     * with the selected fields only.
     */
    public synchronized DataSet getQueryDataSet(QueryEntityType entityType, String selectFields, QFilter[] filters, String orderBy, int start, int limit) {
        DataSet stored = rowsByEntity.get(entityType.getName());
        RowMeta rowMeta = stored.getRowMeta();
        DataSetBuilder matching = Algo.create(getClass().getName()).createDataSetBuilder(rowMeta);
        for (Row row : stored) {
            if (Arrays.stream(filters).allMatch(filter -> matches(filter, row))) {
                matching.append(values(row, rowMeta.getFields()));
            }
        }
        DataSet found = matching.build();
        if (StringUtils.isNotEmpty(orderBy)) {
            found = found.orderBy(orderBy.split(","));
        }
        Field[] fields = Arrays.stream(selectFields.split(",")).map(name -> rowMeta.getField(name.trim())).toArray(Field[]::new);
        DataSetBuilder selected = Algo.create(getClass().getName()).createDataSetBuilder(new RowMeta(fields));
        int index = 0;
        for (Row row : found) {
            if (index >= start && index - start < limit) {
                selected.append(values(row, fields));
            }
            index++;
        }
        return selected.build();
    }

    private static boolean matches(QFilter filter, Row row) {
        Object value = row.get(filter.getProperty());
        // Any comparator other than "in" is tested here as plain equality, while the platform's
        // query applies each QFilter comparator, such as ">" or "like".
        return "in".equals(filter.getCP()) ? ((Collection<?>) filter.getValue()).contains(value) : Objects.equals(value, filter.getValue());
    }

    private static Object[] values(Row row, Field[] fields) {
        return Arrays.stream(fields).map(field -> row.get(field.getName())).toArray();
    }
}
