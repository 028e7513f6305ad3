/*
 * Tests the report plug-in against rows seeded once from example/adjdetail.csv, driving it through
 * AdjDetailReportHost the way the platform would. Each test uses its own page id, so the cached
 * datasets, page cache entries and task results of one test stay apart from those of the others.
 * The small helpers pull ids and field names out of datasets.
 */
package kd.swc.hcdm.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.entity.report.ReportColumn;
import kd.bos.exception.KDBizException;
import kd.swc.hsbp.common.cache.SWCPageCache;

import org.junit.BeforeClass;
import org.junit.Test;

public class AdjDetailReportPluginTest {

    /**
     * The order of all ten seeded ids that the tests expect when no sort item is given.
     */
    private static final List<Long> DEFAULT_ORDER = Arrays.asList(103L, 102L, 104L, 105L, 110L, 101L, 108L, 107L, 106L, 109L);

    @BeforeClass
    public static void seed() throws Exception {
        // The path is resolved against the working directory, and seeding happens once, before any
        // test runs.
        AdjDetailReportHost.seed(Files.readAllLines(Paths.get("example/adjdetail.csv")));
    }

    private static AdjDetailReportPlugin plugin(String... items) {
        AdjDetailReportPlugin plugin = new AdjDetailReportPlugin();
        plugin.setQueryParam(AdjDetailReportHost.request(items));
        return plugin;
    }

    private static List<Long> ids(DataSet dataSet) {
        List<Long> ids = new ArrayList<>();
        dataSet.forEach(row -> ids.add(row.getLong("id")));
        return ids;
    }

    private static List<String> fields(DataSet dataSet) {
        return Arrays.stream(dataSet.getRowMeta().getFields()).map(field -> field.getName()).collect(Collectors.toList());
    }

    /**
     * Runs serveAll to its end, so the list also holds batches added by the background load.
     */
    private static List<Long> served(AdjDetailReportPlugin plugin) throws Throwable {
        List<Long> ids = new ArrayList<>();
        AdjDetailReportHost.serveAll(plugin, rows -> ids.addAll(ids(rows)));
        return ids;
    }

    @Test
    public void firstIdsAreFilteredOrderedAndCutIntoBatches() {
        // currency.id=1 leaves six rows, sorted by amount descending; batchsize 4 splits them into
        // batches of 4 and 2, a count also written to the page cache.
        AdjDetailReportPlugin plugin = plugin("pageid=first", "currency.id=1", "sort=amount DESC", "batchsize=4");
        assertEquals(Arrays.asList(109L, 110L, 101L, 103L, 102L, 106L), ids(AdjDetailReportHost.start(plugin)));
        assertEquals(2, plugin.getQueryParam().byBatchInfo().getBatchCount());
        assertEquals(Integer.valueOf(2), new SWCPageCache("first").get("report_totalBatch", Integer.class));
    }

    @Test
    public void backgroundLoadCachesAllIdsAndRaisesTheBatchCount() throws Throwable {
        // querybybatchsize 4 makes start return four of the ten ids; after the background load all
        // ten are cached under background_batchby and the count is 10 / 2 = 5.
        AdjDetailReportPlugin plugin = plugin("pageid=background", "batchsize=2", "querybybatchsize=4");
        assertEquals(4, ids(AdjDetailReportHost.start(plugin)).size());
        assertEquals(DEFAULT_ORDER, served(plugin));
        assertEquals(DEFAULT_ORDER, ids(Algo.getCacheDataSet("background_batchby")));
        assertEquals(Integer.valueOf(5), new SWCPageCache("background").get("report_totalBatch", Integer.class));
        assertEquals(5, ReportCacheManager.getInstance().getCache().getReportTaskResult("background", "reportlistap").getBatchLoadInfo().getBatchCount());
    }

    @Test
    public void batchRowsHoldTheCurrentBatchWithTheAlwaysSelectedFieldsInOrder() throws Throwable {
        // With batchsize 3, batch 1 holds the fourth to sixth ids of DEFAULT_ORDER; batch 4 lies
        // past the last batch (0 to 3 for ten ids), so it is empty but keeps id plus the scheme
        // fields.
        AdjDetailReportPlugin plugin = plugin("pageid=rows", "batchsize=3");
        AdjDetailReportHost.start(plugin);
        plugin.getQueryParam().byBatchInfo().setCurrentBatchIndex(1);
        DataSet rows = plugin.query(plugin.getQueryParam(), null);
        assertEquals(Arrays.asList(105L, 110L, 101L), ids(rows));
        assertTrue(fields(rows).containsAll(Arrays.asList("relpersonid", "currency.id", "bsed", "hcdm_decadjrelperson.empnumber",
                "salargrel", "salarystd.id", "salaryadjrsn.attributiontype", "standarditem.id")));
        plugin.getQueryParam().byBatchInfo().setCurrentBatchIndex(4);
        DataSet none = plugin.query(plugin.getQueryParam(), null);
        assertEquals(Arrays.asList("id", "hcdm_decadjrelperson.empnumber", "name", "bsed", "amount", "rowtype"), fields(none));
        assertTrue(ids(none).isEmpty());
    }

    @Test
    public void columnsFollowTheSchemeThenTheSevenHiddenOnes() {
        List<String> columns = plugin("pageid=columns").getColumns(new ArrayList<>()).stream()
                .map(column -> ((ReportColumn) column).getFieldKey() + (((ReportColumn) column).isHide() ? " hidden" : ""))
                .collect(Collectors.toList());
        // The five scheme columns in scheme order come first, then seven hidden ones.
        assertEquals(Arrays.asList("hcdm_decadjrelperson.empnumber", "name", "bsed", "amount", "rowtype", "id hidden", "relpersonid hidden",
                "currency.id hidden", "salargrel hidden", "salarystd.id hidden", "salaryadjrsn.attributiontype hidden", "standarditem.id hidden"), columns);
    }

    @Test
    public void emptyFilterItemIsDroppedAndTheDefaultOrderApplies() {
        // currency.id= carries an empty value, so no currency filter applies and all ten ids come
        // back.
        assertEquals(DEFAULT_ORDER, ids(AdjDetailReportHost.start(plugin("pageid=empty", "currency.id="))));
    }

    @Test
    public void noIdsGiveOneZeroIdRowNoDataAndNoBackgroundLoad() throws Throwable {
        // currency.id=9 matches no row; start still returns one row with id 0, no batch is served
        // and no isLoadAll entry is written.
        AdjDetailReportPlugin plugin = plugin("pageid=none", "currency.id=9");
        assertEquals(Collections.singletonList(0L), ids(AdjDetailReportHost.start(plugin)));
        assertTrue(served(plugin).isEmpty());
        assertNull(new SWCPageCache("none").get("report_isLoadAll", Boolean.class));
    }

    @Test
    public void sumTypeTwoSortsByRowTypeThird() throws Throwable {
        // The same four currency 2 rows come back in different orders without a sort item and with
        // sort=amount.
        AdjDetailReportPlugin plugin = plugin("pageid=sumtype", "currency.id=2", "sumtype=2");
        AdjDetailReportHost.start(plugin);
        assertEquals(Arrays.asList(105L, 104L, 108L, 107L), served(plugin));
        plugin = plugin("pageid=sumtypeone", "currency.id=2", "sumtype=2", "sort=amount");
        AdjDetailReportHost.start(plugin);
        assertEquals(Arrays.asList(107L, 108L, 105L, 104L), served(plugin));
    }

    @Test
    public void secondQueryRemovesThePreviousBatches() throws Throwable {
        // Ten ids with batchsize 4 make batches 0 to 2; a second start on the same page removes
        // the batch datasets cached by the first serve.
        AdjDetailReportPlugin plugin = plugin("pageid=again", "batchsize=4");
        AdjDetailReportHost.start(plugin);
        served(plugin);
        assertNotNull(Algo.getCacheDataSet("again_batch_2"));
        AdjDetailReportHost.start(plugin);
        assertNull(Algo.getCacheDataSet("again_batch_0"));
        assertNull(Algo.getCacheDataSet("again_batch_2"));
    }

    @Test
    public void queryFailsWithoutCachedQueryInfoOrPageId() {
        // A page id with nothing cached gives a RuntimeException; with the page id removed, a
        // KDBizException.
        AdjDetailReportPlugin plugin = plugin("pageid=unknown");
        assertThrows(RuntimeException.class, () -> plugin.query(plugin.getQueryParam(), null));
        plugin.getQueryParam().getCustomParam().remove("pageid");
        assertThrows(KDBizException.class, () -> plugin.query(plugin.getQueryParam(), null));
    }
}
