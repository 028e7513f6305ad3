/*
 * Fetches in two steps. queryBatchBy returns only a one-column data set of primary keys in the
 * query info's sort order, and query later loads the full rows for the ids of the current batch.
 * The first call fetches at most queryByBatchSize ids, while the background call fetches all of
 * them. Filters, entity code, select fields, sort and batch sizes all come from the query info.
 * When the id list is empty or shorter than the limit, the query info is marked as loaded, so the
 * base class skips the background load.
 */
package kd.swc.hcdm.report;

import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRQueryEntityHelper;
import kd.swc.hcdm.business.report.AdjDetailReportDisplayHelper;
import kd.swc.hcdm.business.report.entity.AdjDetailRptQueryInfo;
import kd.swc.hsbp.common.util.SWCListUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.lang3.StringUtils;

public class AdjDetailReportPlugin extends AdjDetailReportAbstractPlugin {

    private final Log logger = LogFactory.getLog(AdjDetailReportPlugin.class);

    @Override
    protected DataSet queryBatchBy(ReportQueryParam queryParam, AdjDetailRptQueryInfo queryInfo, boolean isLoadAll) {
        // number of ids fetched in the first (partial) query
        int queryByBatchSize = queryInfo.getQueryByBatchSize();
        // number of rows per report batch
        int batchSize = queryInfo.getBatchSize();
        // Empty filters are dropped before they reach the key query.
        List<QFilter> filters = queryInfo.getFilters().stream().filter((filter) -> !SWCObjectUtils.isEmpty(filter)).collect(Collectors.toList());
        logger.info("AdjDetailReportPlugin doQueryBatchBy filters 111:{}", filters);
        // default sort order
        if (SWCStringUtils.isEmpty(queryInfo.getOrderByStr())) {
            // Writing the default into the query info makes the key query and the later in-memory
            // sort in getOrderBy use the same order.
            queryInfo.setOrderByStr("hcdm_decadjrelperson.empnumber ASC,bsed DESC");
        }
        logger.info("AdjDetailReportPlugin doQueryBatchBy orderByStr:{}", queryInfo.getOrderByStr());
        // The cast assumes the configured entity code names a query entity.
        QueryEntityType queryEntityType = (QueryEntityType) EntityMetadataCache.getDataEntityType(queryInfo.getQueryEntityCode());
        logger.info("AdjDetailReportPlugin doQueryBatchBy start");
        List<Object> idList;
        if (!isLoadAll) {
            // Only the first queryByBatchSize ids, starting at offset 0, are fetched on the first
            // call.
            idList = HRQueryEntityHelper.getInstance()
                    .queryAllPkByKSql(queryEntityType, filters.toArray(new QFilter[0]), queryInfo.getOrderByStr(), 0, queryByBatchSize);
        } else {
            idList = HRQueryEntityHelper.getInstance()
                    .queryAllPkByKSql(queryEntityType, filters.toArray(new QFilter[0]), queryInfo.getOrderByStr());
        }
        logger.info("AdjDetailReportPlugin doQueryBatchBy end");
        // With no ids, it returns one row whose id is 0 and marks the query as loaded, so no
        // background load starts and no batch count is set.
        if (CollectionUtils.isEmpty(idList)) {
            queryInfo.setLoadAll(true);
            RowMeta rowMeta = new RowMeta(new Field[]{new Field("id", DataType.LongType)});
            DataSetBuilder dataSetBuilder = Algo.create(this.getClass().getName()).createDataSetBuilder(rowMeta);
            dataSetBuilder.append(new Object[]{0L});
            return dataSetBuilder.build();
        } else {
            RowMeta rowMeta = new RowMeta(new Field[]{new Field("id", DataType.LongType)});
            DataSetBuilder dataSetBuilder = Algo.create(this.getClass().getName()).createDataSetBuilder(rowMeta);
            // Sets how many id rows the report puts into each batch.
            queryParam.byBatchInfo().setCountPerBatch(batchSize);
            int total = idList.size();
            logger.info("AdjDetailReportPlugin doQueryBatchBy total:{}", total);
            // For example, 1050 ids with a batch size of 500 give 3 batches.
            queryInfo.setTotalBatch(this.getPageCount(total, queryInfo.getBatchSize()));
            // With a limit of 1000, a result of 800 ids means all were fetched. A result of
            // exactly 1000 does not, so the background full load still runs.
            if (total < queryByBatchSize) {
                queryInfo.setLoadAll(true);
                // all ids already fetched, no asynchronous load needed
                cacheIsLoadAll(queryInfo);
            }
            for (Object id : idList) {
                dataSetBuilder.append(new Object[]{id});
            }
            return dataSetBuilder.build();
        }
    }


    @Override
    protected DataSet query(ReportQueryParam reportQueryParam, Object obj, AdjDetailRptQueryInfo queryInfo) {
        List<Row> currentBatchRows = reportQueryParam.byBatchInfo().getCurrentBatchRows();
        int currentBatchIndex = reportQueryParam.byBatchInfo().getCurrentBatchIndex();
        // A set is used, so ids repeated in the batch rows are queried once.
        Set<Long> idList = Sets.newHashSetWithExpectedSize(queryInfo.getQueryByBatchSize());
        if (currentBatchRows != null && !currentBatchRows.isEmpty()) {
            for (Row currentBatchRow : currentBatchRows) {
                idList.add(currentBatchRow.getLong("id"));
            }
        }
        // An empty batch gives an empty data set. It uses the cached row meta when present, or
        // else a single id column.
        if (idList.isEmpty()) {
            logger.info("AdjDetailReportPlugin doQuery currentBatchIndex:{} idList is null or empty, return null.", currentBatchIndex);
            RowMeta rowMeta = queryInfo.getRowMeta();
            if (null == queryInfo.getRowMeta()) {
                rowMeta = new RowMeta(new Field[]{new Field("id", DataType.LongType)});
            }
            return AdjDetailReportDisplayHelper.buildDataSet(rowMeta, null, this.getClass().getName());
        } else {
            logger.info("AdjDetailReportPlugin doQuery idList:{},{}", idList.size(), idList);
            QueryEntityType queryEntityType = (QueryEntityType) EntityMetadataCache.getDataEntityType(queryInfo.getQueryEntityCode());
            List<String> mainSelectFieldList = queryInfo.getMainSelectFields();
            // With no select fields configured, it returns the same empty data set as for an empty
            // batch.
            if (SWCListUtils.isEmpty(mainSelectFieldList)) {
                RowMeta rowMeta = queryInfo.getRowMeta();
                if (null == queryInfo.getRowMeta()) {
                    rowMeta = new RowMeta(new Field[]{new Field("id", DataType.LongType)});
                }
                return AdjDetailReportDisplayHelper.buildDataSet(rowMeta, null, this.getClass().getName());
            }
            // make sure the fields needed by the hidden columns and sorting are selected
            Set<String> mainSelectFields = new HashSet<>(mainSelectFieldList);
            // Only fields not already listed are added, so none is selected twice.
            if (!mainSelectFields.contains("relpersonid")) {
                mainSelectFieldList.add("relpersonid");
            }
            if (!mainSelectFields.contains("currency.id")) {
                mainSelectFieldList.add("currency.id");
            }
            if (!mainSelectFields.contains("bsed")) {
                mainSelectFieldList.add("bsed");
            }
            if (!mainSelectFields.contains("hcdm_decadjrelperson.empnumber")) {
                mainSelectFieldList.add("hcdm_decadjrelperson.empnumber");
            }
            if (!mainSelectFields.contains("salargrel")) {
                mainSelectFieldList.add("salargrel");
            }
            if (!mainSelectFields.contains("salarystd.id")) {
                mainSelectFieldList.add("salarystd.id");
            }
            if (!mainSelectFields.contains("salaryadjrsn.attributiontype")) {
                mainSelectFieldList.add("salaryadjrsn.attributiontype");
            }
            if (!mainSelectFields.contains("standarditem.id")) {
                mainSelectFieldList.add("standarditem.id");
            }
            String selectProperties = String.join(",", mainSelectFieldList);
            logger.info("AdjDetailReportPlugin#query:{}", selectProperties);
            QFilter qFilter = new QFilter("id", "in", idList);
            long startTime = System.currentTimeMillis();
            // Fetches no more rows than there are ids and passes no sort, because the batch is
            // sorted in memory below.
            DataSet dataSet = HRQueryEntityHelper.getInstance()
                    .getQueryDataSet(queryEntityType, selectProperties, new QFilter[]{qFilter}, "", 0, idList.size());
            long endTime = System.currentTimeMillis();
            // The elapsed time is logged in whole seconds by integer division, so 1500 ms is
            // logged as 1.
            logger.info("SalaryDetailQueryRpt doQuery \u6839\u636eid\u67e5\u8be2 \u7ed3\u675f\uff0c\u8017\u65f6 {} \u79d2", (endTime - startTime) / 1000);
            if (dataSet == null) {
                logger.info("SalaryDetailQueryRpt doQuery no data");
                RowMeta rowMeta = queryInfo.getRowMeta();
                if (null == queryInfo.getRowMeta()) {
                    rowMeta = new RowMeta(new Field[]{new Field("id", DataType.LongType)});
                }
                return AdjDetailReportDisplayHelper.buildDataSet(rowMeta, null, this.getClass().getName());
            } else {
                String[] orderBy = this.getOrderBy(queryInfo);
                // Sorts only the rows of this batch, using the same order as the key query, plus
                // rowtype when getOrderBy adds it.
                return orderBy != null ? dataSet.orderBy(orderBy) : dataSet;
            }
        }
    }

    private int getPageCount(int totalCount, int pageSize) {
        // Rounds up. For example, 10 rows in pages of 5 give 2 pages, and 11 give 3. pageSize must
        // not be zero.
        return totalCount % pageSize == 0 ? totalCount / pageSize : totalCount / pageSize + 1;
    }

    /**
     * When sumTypeSign is "2", rowtype becomes the third sort field. For example, "a ASC,b DESC,c"
     * becomes [a ASC, b DESC, rowtype, c]; a single field "a" gives [a, rowtype]. The default
     * order gives [empnumber ASC, bsed DESC, rowtype].
     */
    private String[] getOrderBy(AdjDetailRptQueryInfo queryInfo) {
        String orderByStr = queryInfo.getOrderByStr();
        if (StringUtils.isEmpty(orderByStr)) {
            return null;
        } else {
            // The sort string is split on commas only, and each part is used as it stands.
            String[] orderBy = orderByStr.split(",");
            String sumTypeSign = queryInfo.getSumTypeSign();
            if (!"2".equals(sumTypeSign)) {
                return orderBy;
            } else {
                // The first array built is stored in the query info's custom parameters, and later
                // calls return it without rebuilding.
                String[] newOrderBy = queryInfo.getCustomPara("newOrderBy", String[].class);
                if (newOrderBy == null) {
                    // insert "rowtype" as the third sort field, or the second after a single one
                    newOrderBy = new String[orderBy.length + 1];
                    // With three sort fields, rowtype goes to index 2. With one field, it goes to
                    // index 1, right after that field.
                    int rowTypeIndex = Math.min(2, orderBy.length);
                    for (int i = 0; i < newOrderBy.length; i++) {
                        if (i < rowTypeIndex) {
                            newOrderBy[i] = orderBy[i];
                        } else if (i == rowTypeIndex) {
                            newOrderBy[i] = "rowtype";
                        } else {
                            // Entries after rowtype shift one slot right, so orderBy[i - 1] fills
                            // slot i.
                            newOrderBy[i] = orderBy[i - 1];
                        }
                    }
                    queryInfo.addCustomPara("newOrderBy", newOrderBy);
                }

                return newOrderBy;
            }
        }
    }
}
