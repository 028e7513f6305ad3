/*
 * Carries one report request's settings and its load progress between the report steps.
 * AdjDetailRptHelper.handleRptQueryParam fills the page id, filters, order, batch sizes, entity
 * code, select fields, row meta and sum type. totalBatch and loadAll are not set there, so they
 * stay 0 and false until other code sets them. Extra values are kept by key in a map.
 */
package kd.swc.hcdm.business.report.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import kd.bos.algo.RowMeta;
import kd.bos.orm.query.QFilter;

/**
 * What one adjustment detail report request asks for, and how far its loading has come. The page
 * cache holds it serialized, so every field must be serializable.
 */
public class AdjDetailRptQueryInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String pageId;
    /**
     * May hold null entries, one for each filter item without a value.
     */
    private List<QFilter> filters;
    private String orderByStr;
    /**
     * 5000 unless querybybatchsize is given; a test with querybybatchsize=4 sees start return only
     * four ids.
     */
    private int queryByBatchSize;
    /**
     * 1000 unless batchsize is given; six ids with a size of 4 make two batches.
     */
    private int batchSize;
    private int totalBatch;
    private boolean loadAll;
    private String queryEntityCode;
    /**
     * Same order as the fields of rowMeta: id first, then the scheme aliases.
     */
    private List<String> mainSelectFields;
    private RowMeta rowMeta;
    /**
     * Null when the request had no sumtype item.
     */
    private String sumTypeSign;
    /**
     * Values stored here are serialized along with the holder, so each one must be serializable
     * too.
     */
    private final HashMap<String, Object> customParas = new HashMap<>();

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public List<QFilter> getFilters() {
        return filters;
    }

    public void setFilters(List<QFilter> filters) {
        this.filters = filters;
    }

    public String getOrderByStr() {
        return orderByStr;
    }

    public void setOrderByStr(String orderByStr) {
        this.orderByStr = orderByStr;
    }

    public int getQueryByBatchSize() {
        return queryByBatchSize;
    }

    public void setQueryByBatchSize(int queryByBatchSize) {
        this.queryByBatchSize = queryByBatchSize;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public int getTotalBatch() {
        return totalBatch;
    }

    public void setTotalBatch(int totalBatch) {
        this.totalBatch = totalBatch;
    }

    public boolean isLoadAll() {
        return loadAll;
    }

    public void setLoadAll(boolean loadAll) {
        this.loadAll = loadAll;
    }

    public String getQueryEntityCode() {
        return queryEntityCode;
    }

    public void setQueryEntityCode(String queryEntityCode) {
        this.queryEntityCode = queryEntityCode;
    }

    public List<String> getMainSelectFields() {
        return mainSelectFields;
    }

    public void setMainSelectFields(List<String> mainSelectFields) {
        this.mainSelectFields = mainSelectFields;
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    public void setRowMeta(RowMeta rowMeta) {
        this.rowMeta = rowMeta;
    }

    public String getSumTypeSign() {
        return sumTypeSign;
    }

    public void setSumTypeSign(String sumTypeSign) {
        this.sumTypeSign = sumTypeSign;
    }

    /**
     * An absent key gives null; a value of another type makes type.cast throw ClassCastException.
     */
    public <T> T getCustomPara(String key, Class<T> type) {
        return type.cast(customParas.get(key));
    }

    /**
     * A second value under the same key replaces the first.
     */
    public void addCustomPara(String key, Object value) {
        customParas.put(key, value);
    }
}
