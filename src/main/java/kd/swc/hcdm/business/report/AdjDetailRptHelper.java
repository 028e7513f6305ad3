/*
 * Builds an AdjDetailRptQueryInfo from a ReportQueryParam: page id, sort string and batch sizes
 * from the custom params, and one QFilter per filter item except displayscheme and sumtype. The
 * sum type is kept as text. The select fields and RowMeta come from the display scheme named by
 * the displayscheme item: id first, as a long, then each scheme column's alias. The query entity
 * code is always QUERY_ENTITY.
 */
package kd.swc.hcdm.business.report;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.business.report.entity.AdjDetailRptQueryInfo;
import kd.swc.hsbp.common.entity.RptDisplayColumnEntity;
import kd.swc.hsbp.common.util.SWCObjectUtils;

/**
 * Turns an adjustment detail report request into the query info that the report plug-ins read.
 */
public class AdjDetailRptHelper {

    /**
     * The query entity whose rows the report lists, one per salary adjustment detail.
     */
    public static final String QUERY_ENTITY = "hcdm_adjdetailrptquery";

    /**
     * This key and SUM_TYPE are read on their own and kept out of the QFilter list.
     */
    private static final String DISPLAY_SCHEME = "displayscheme";

    private static final String SUM_TYPE = "sumtype";

    public AdjDetailRptQueryInfo handleRptQueryParam(ReportQueryParam queryParam) {
        Map<String, Object> customParam = queryParam.getCustomParam();
        FilterInfo filterInfo = queryParam.getFilter();
        AdjDetailRptQueryInfo queryInfo = new AdjDetailRptQueryInfo();
        queryInfo.setPageId((String) customParam.get("pageid"));
        // Each filter item filters the query entity's field of the same name; an item without a
        // value gives a null filter.
        List<QFilter> filters = new ArrayList<>();
        filterInfo.getFilterItems().forEach((key, value) -> {
            if (!DISPLAY_SCHEME.equals(key) && !SUM_TYPE.equals(key)) {
                filters.add(SWCObjectUtils.isEmpty(value) ? null : toFilter(key, value));
            }
        });
        queryInfo.setFilters(filters);
        queryInfo.setOrderByStr(queryParam.getSortInfo());
        // Absent keys fall back to 5000 ids per query and 1000 rows per batch.
        queryInfo.setQueryByBatchSize(getSize(customParam, "querybybatchsize", 5000));
        queryInfo.setBatchSize(getSize(customParam, "batchsize", 1000));
        queryInfo.setQueryEntityCode(QUERY_ENTITY);
        // With no sumtype item this is null; a Long 2 becomes "2".
        queryInfo.setSumTypeSign(filterInfo.getString(SUM_TYPE));
        // The displayscheme item has to hold an object with the scheme id; request puts one in on
        // every call.
        DynamicObject scheme = AdjDetailReportDisplayHelper.queryRptDisplaySchemeObj(filterInfo.getDynamicObject(DISPLAY_SCHEME).getLong("id"));
        List<String> selectFields = new ArrayList<>();
        List<Field> fields = new ArrayList<>();
        selectFields.add("id");
        fields.add(new Field("id", DataType.LongType));
        // The two nulls are passed as options, which buildConfigForQuery does not read. With the
        // host's scheme the select fields are id, hcdm_decadjrelperson.empnumber, name, bsed,
        // amount, rowtype, and only id and rowtype are LongType.
        for (RptDisplayColumnEntity entity : AdjDetailReportDisplayHelper.buildConfigForQuery(scheme, null, null)) {
            selectFields.add(entity.getFieldAlias());
            fields.add(new Field(entity.getFieldAlias(), "bigint".equals(entity.getFieldType()) ? DataType.LongType : DataType.StringType));
        }
        queryInfo.setMainSelectFields(selectFields);
        queryInfo.setRowMeta(new RowMeta(fields.toArray(new Field[0])));
        return queryInfo;
    }

    /**
     * A Collection gives an "in" filter, an object gives "=" on its id, and any other value gives
     * "=" on itself, so currency.id with 1L gives currency.id = 1.
     */
    private QFilter toFilter(String field, Object value) {
        if (value instanceof Collection) {
            return new QFilter(field, "in", value);
        }
        return new QFilter(field, "=", value instanceof DynamicObject ? ((DynamicObject) value).getLong("id") : value);
    }

    /**
     * Any Number is accepted and cut to int; a value that is not a Number throws
     * ClassCastException.
     */
    private int getSize(Map<String, Object> customParam, String key, int defaultSize) {
        Object size = customParam.get(key);
        return size == null ? defaultSize : ((Number) size).intValue();
    }
}
