/*
 * Runs the adjustment detail report plug-in without the host platform, acting out the platform's
 * batch flow over rows read from a CSV file. seed stores a fixed five-column display scheme and
 * the CSV rows, request turns name=value arguments into a ReportQueryParam, and main prints the
 * plug-in's columns and then every served batch. start must run before serveAll: it caches the
 * batch ids and stores the query param and the task result under the page id, and serve reads that
 * task result back to learn how many batches to ask for. The tests reuse seed, request, start and
 * serveAll.
 */
package kd.swc.hcdm.report;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.CacheHint;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.IReportCache;
import kd.bos.entity.report.ReportByBatchTaskResult;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.hr.hbp.business.servicehelper.HRQueryEntityHelper;
import kd.swc.hcdm.business.report.AdjDetailReportDisplayHelper;
import kd.swc.hcdm.business.report.AdjDetailRptHelper;

/**
 * The start: plays the host report platform's part for AdjDetailReportPlugin over the rows of a
 * CSV file. Arguments: the CSV file, then name=value items (README.md lists the names).
 */
public class AdjDetailReportHost {

    /**
     * The one scheme id that seed stores and request puts in the displayscheme filter item; the
     * two must agree for the plug-in to find the scheme's columns.
     */
    private static final long SCHEME_ID = 1L;

    /**
     * Values follow the field names passed in seed: schemeid, fieldalias, fieldname, fieldtype.
     * Only "bigint" gives a LongType field in AdjDetailRptHelper, so rowtype is read as a long and
     * the other four as text.
     */
    private static final Object[][] SCHEME_ROWS = {
            {SCHEME_ID, "hcdm_decadjrelperson.empnumber", "Employee number", "string"},
            {SCHEME_ID, "name", "Name", "string"},
            {SCHEME_ID, "bsed", "Effective date", "date"},
            {SCHEME_ID, "amount", "Amount", "amount"},
            {SCHEME_ID, "rowtype", "Row type", "bigint"}};

    /**
     * args[0] is the CSV path; every later argument goes to request, so with no further arguments
     * the defaults of request apply.
     */
    public static void main(String[] args) throws Throwable {
        seed(Files.readAllLines(Paths.get(args[0])));
        AdjDetailReportPlugin plugin = new AdjDetailReportPlugin();
        plugin.setQueryParam(request(Arrays.copyOfRange(args, 1, args.length)));
        // Each column is cast to ReportColumn, so any other column type returned here would throw
        // ClassCastException.
        for (AbstractReportColumn column : plugin.getColumns(new ArrayList<>())) {
            ReportColumn reportColumn = (ReportColumn) column;
            System.out.println("column " + reportColumn.getFieldKey() + " (" + reportColumn.getCaption() + ")" + (reportColumn.isHide() ? " hidden" : ""));
        }
        start(plugin);
        // serve sets the current batch index just before calling the consumer, so the index
        // printed here is the batch being printed.
        serveAll(plugin, rows -> {
            System.out.println("batch " + plugin.getQueryParam().byBatchInfo().getCurrentBatchIndex());
            for (Row row : rows) {
                System.out.println("  " + Arrays.stream(rows.getRowMeta().getFields())
                        .map(field -> field.getName() + "=" + row.get(field.getName())).collect(Collectors.joining(", ")));
            }
        });
    }

    /**
     * The first CSV line holds the field names and each later line is one row; split with limit -1
     * keeps trailing empty values, so "101,abc," gives three values, not two, and the row still
     * lines up with the header.
     */
    static void seed(List<String> csvLines) {
        save(AdjDetailReportDisplayHelper.DISPLAY_SCHEME_ENTITY, new String[]{"schemeid", "fieldalias", "fieldname", "fieldtype"}, Arrays.asList(SCHEME_ROWS));
        List<Object[]> rows = csvLines.stream().skip(1)
                .map(line -> Arrays.stream(line.split(",", -1)).map(AdjDetailReportHost::value).toArray()).collect(Collectors.toList());
        save(AdjDetailRptHelper.QUERY_ENTITY, csvLines.get(0).split(","), rows);
    }

    /**
     * The field types come from the first row alone: a column whose first value is a whole number
     * is LongType, any other is StringType. With no rows, rows.get(0) throws, so a CSV holding
     * only a header fails here.
     */
    private static void save(String entityName, String[] fieldNames, List<Object[]> rows) {
        Field[] fields = new Field[fieldNames.length];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new Field(fieldNames[i], rows.get(0)[i] instanceof Long ? DataType.LongType : DataType.StringType);
        }
        DataSetBuilder builder = Algo.create(AdjDetailReportHost.class.getName()).createDataSetBuilder(new RowMeta(fields));
        rows.forEach(builder::append);
        HRQueryEntityHelper.getInstance().saveRows(entityName, builder.build());
    }

    /**
     * Every request starts with page id "adjdetail" and the displayscheme filter item holding
     * SCHEME_ID; later items may replace the page id.
     */
    static ReportQueryParam request(String... items) {
        ReportQueryParam queryParam = new ReportQueryParam();
        queryParam.getCustomParam().put("pageid", "adjdetail");
        DynamicObject scheme = new DynamicObject();
        scheme.set("id", SCHEME_ID);
        queryParam.getFilter().addFilterItem("displayscheme", scheme);
        for (String item : items) {
            // The limit of 2 keeps any further '=' inside the value; an item with no '=' yields a
            // single element, and pair[1] then throws.
            String[] pair = item.split("=", 2);
            if ("sort".equals(pair[0])) {
                queryParam.setSortInfo(pair[1]);
            } else if ("pageid".equals(pair[0])) {
                queryParam.getCustomParam().put(pair[0], pair[1]);
            } else if (pair[0].endsWith("batchsize")) {
                queryParam.getCustomParam().put(pair[0], value(pair[1]));
            } else {
                // Any other key becomes a filter item, so "currency.id=1" gives the item
                // currency.id with the value 1L, while "currency.id=" keeps the empty string.
                queryParam.getFilter().addFilterItem(pair[0], value(pair[1]));
            }
        }
        return queryParam;
    }

    /**
     * Optional minus then digits: "42" gives 42L and "-7" gives -7L, while "1.5" and "" stay
     * strings; too many digits for a long make Long.valueOf throw NumberFormatException.
     */
    private static Object value(String text) {
        return text.matches("-?\\d+") ? (Object) Long.valueOf(text) : text;
    }

    /**
     * Asks for the ids, caches them under the batch cache id and records the query param and the
     * task result. The stand-in store answers at once, where a real store's full query takes
     * longer than this: holding the store keeps the background load behind this part.
     */
    static DataSet start(AdjDetailReportPlugin plugin) {
        ReportQueryParam queryParam = plugin.getQueryParam();
        synchronized (HRQueryEntityHelper.getInstance()) {
            // The cache id is the page id plus "_batchby", for example "background_batchby", which
            // a test reads back; it is set before the plug-in is asked for the ids.
            queryParam.byBatchInfo().getBatchBy().setCacheId(pageId(plugin) + "_batchby");
            DataSet ids = plugin.queryBatchBy(queryParam);
            ids.cache(queryParam.byBatchInfo().getBatchBy());
            ReportByBatchTaskResult taskResult = new ReportByBatchTaskResult();
            // The batch count is read after queryBatchBy, so it is whatever the plug-in stored
            // there; six ids with batchsize 4 give 2.
            taskResult.getBatchLoadInfo().setBatchCount(queryParam.byBatchInfo().getBatchCount());
            IReportCache reportCache = ReportCacheManager.getInstance().getCache();
            // Both entries are keyed by the page id, and the task result also by "reportlistap";
            // serve reads the task result back with the same two keys.
            reportCache.setReportQueryParam(pageId(plugin), queryParam);
            reportCache.setReportTaskResult(pageId(plugin), "reportlistap", taskResult);
            return ids;
        }
    }

    /**
     * Serves every batch, then waits for the background load, if one started (the stand-in
     * ThreadPools runs it on the common pool), and serves the batches that it added.
     */
    static void serveAll(AdjDetailReportPlugin plugin, Consumer<DataSet> out) throws Throwable {
        int served = serve(plugin, 0, out);
        // awaitQuiescence returns false after one minute instead of throwing; its result is
        // ignored, so the second pass runs with whatever count is stored by then.
        ForkJoinPool.commonPool().awaitQuiescence(1, TimeUnit.MINUTES);
        // Starting at served skips batches already given; with ten ids, batchsize 2 and
        // querybybatchsize 4, the first pass serves batches 0 and 1, and once the count reaches 5
        // this pass serves 2 to 4.
        serve(plugin, served, out);
    }

    private static int serve(AdjDetailReportPlugin plugin, int firstBatch, Consumer<DataSet> out) throws Throwable {
        ReportQueryParam queryParam = plugin.getQueryParam();
        // The task result and the loop bound are read from the cache, so a count raised by the
        // background load while serving is seen.
        ReportByBatchTaskResult taskResult = ReportCacheManager.getInstance().getCache().getReportTaskResult(pageId(plugin), "reportlistap");
        int index = firstBatch;
        for (; index < taskResult.getBatchLoadInfo().getBatchCount(); index++) {
            // The plug-in takes the batch to return from the query param, so the index has to be
            // set before each query.
            queryParam.byBatchInfo().setCurrentBatchIndex(index);
            DataSet rows = plugin.query(queryParam, null);
            CacheHint cacheHint = CacheHint.getDefault();
            // Each batch is cached under page id, "_batch_" and the index, such as
            // "again_batch_2", the names a test checks are removed by a second start.
            cacheHint.setCacheId(pageId(plugin) + "_batch_" + index);
            rows.cache(cacheHint);
            out.accept(rows);
        }
        // Returns the first index not served, which equals the batch count the loop last read.
        return index;
    }

    /**
     * Gives null when the custom params hold no pageid.
     */
    private static String pageId(AdjDetailReportPlugin plugin) {
        return (String) plugin.getQueryParam().getCustomParam().get("pageid");
    }
}
