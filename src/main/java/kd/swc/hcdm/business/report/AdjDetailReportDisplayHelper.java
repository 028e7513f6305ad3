/*
 * Loads one display scheme's column entries into a DynamicObject, turns those entries into column
 * config entities, and turns the entities into ReportColumns appended after any columns already
 * given. AdjDetailRptHelper calls the first two steps to pick the select fields and their types.
 * buildDataSet builds a DataSet from rows laid out in a given RowMeta.
 */
package kd.swc.hcdm.business.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRQueryEntityHelper;
import kd.swc.hsbp.common.entity.RptDisplayColumnEntity;
import kd.swc.hsbp.common.entity.builder.RptDisplayColumnEntityBuilder;

/**
 * Reads the stored display scheme of the adjustment detail report and turns its column entries
 * into report columns.
 */
public class AdjDetailReportDisplayHelper {

    /**
     * One row per column entry of a scheme: schemeid, fieldalias, fieldname, fieldtype, in the
     * scheme's column order.
     */
    public static final String DISPLAY_SCHEME_ENTITY = "hcdm_adjrptdisplayscheme";

    /**
     * The key of the entry collection; queryRptDisplaySchemeObj writes under it and
     * buildConfigForQuery reads it, so the two must use the same key.
     */
    private static final String ENTRY_ENTITY = "entryentity";

    /**
     * Only rows whose schemeid equals schemeId are read; an id with no rows gives a scheme that
     * holds its id and nothing else.
     */
    public static DynamicObject queryRptDisplaySchemeObj(long schemeId) {
        DataSet entries = HRQueryEntityHelper.getInstance().getQueryDataSet(EntityMetadataCache.getDataEntityType(DISPLAY_SCHEME_ENTITY),
                "fieldalias,fieldname,fieldtype", new QFilter[]{new QFilter("schemeid", "=", schemeId)}, "", 0, Integer.MAX_VALUE);
        DynamicObject scheme = new DynamicObject();
        scheme.set("id", schemeId);
        // Each stored row becomes one entry, with its three values copied unchanged, such as
        // fieldtype "bigint".
        for (Row row : entries) {
            DynamicObject entry = new DynamicObject();
            entry.set("fieldalias", row.get("fieldalias"));
            entry.set("fieldname", row.get("fieldname"));
            entry.set("fieldtype", row.get("fieldtype"));
            scheme.getDynamicObjectCollection(ENTRY_ENTITY).add(entry);
        }
        return scheme;
    }

    // the callers pass no options
    public static List<RptDisplayColumnEntity> buildConfigForQuery(DynamicObject scheme, Object... options) {
        List<RptDisplayColumnEntity> entities = new ArrayList<>();
        for (DynamicObject entry : scheme.getDynamicObjectCollection(ENTRY_ENTITY)) {
            entities.add(RptDisplayColumnEntityBuilder.newInstance()
                    .setFieldName(entry.getString("fieldname"))
                    .setFieldAlias(entry.getString("fieldalias"))
                    .setFieldType(entry.getString("fieldtype")).build());
        }
        return entities;
    }

    public static List<AbstractReportColumn> getColumns(List<RptDisplayColumnEntity> entities, List<AbstractReportColumn> columns) {
        // Works on a copy, so the caller's list is left unchanged; the given columns come first
        // and the scheme's columns follow, so one given column and five entities give six columns.
        List<AbstractReportColumn> allColumns = new ArrayList<>(columns);
        for (RptDisplayColumnEntity entity : entities) {
            allColumns.add(getReportColumnByDisplayEntity(entity));
        }
        return allColumns;
    }

    /**
     * The alias is both the select field and the name of the field in the data.
     */
    public static ReportColumn getReportColumnByDisplayEntity(RptDisplayColumnEntity entity) {
        // The field name becomes the caption, so alias "amount" with name "Amount" gives the field
        // key amount and the caption Amount.
        ReportColumn column = new ReportColumn();
        column.setFieldKey(entity.getFieldAlias());
        column.setCaption(entity.getFieldName());
        column.setFieldType(entity.getFieldType());
        return column;
    }

    public static DataSet buildDataSet(RowMeta rowMeta, List<Object[]> rows, String algoKey) {
        // Rows are appended as given, so each array must follow rowMeta's field order; null rows
        // give an empty dataset that still carries rowMeta.
        DataSetBuilder builder = Algo.create(algoKey).createDataSetBuilder(rowMeta);
        if (rows != null) {
            rows.forEach(builder::append);
        }
        return builder.build();
    }
}
