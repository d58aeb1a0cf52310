/*
 * Builds the stock-up status report rows. The scheme chosen in the filter leads to a data fetch
 * set, whose rows are fetched and then narrowed by the filters that apply to fetched columns.
 * Manual adjustment records are initialized from a copy of those rows before StockUpStatusHelper
 * adds the computed status columns. A second filter pass runs on those computed columns, because
 * they exist only after the calculation. The rows are then sorted by plan and project, newest id
 * first.
 */
package kd.mmc.mds.report.stockup;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.mmc.mds.common.datafetch.DataFetchUtil;
import kd.mmc.mds.common.stockup.util.StockUpRecorder;
import kd.mmc.mds.common.stockup.util.StockUpStatusHelper;
import kd.mmc.mds.common.stockup.util.StockUpUtil;
import kd.mmc.mds.common.util.DateUtil;

/**
 * 备货状态表
 * 
 *
 */
public class StockUpStatusRptPlugin extends AbstractReportListDataPlugin {

    /**
     * Records the original calculation error before it is rethrown or turned into a business
     * message.
     */
    private static final Log logger = LogFactory.getLog(StockUpStatusRptPlugin.class);

    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object o) throws Throwable {
        DataSet dataSet = null;
        FilterInfo filter = reportQueryParam.getFilter();
        // 备货方案
        DynamicObject setid = filter.getDynamicObject("setid");
        // Expects setid to be present, since the form's verifyQuery refuses to query without it.
        long schemeId = setid.getLong("id");
        // 根据备货方案找到数据提取方案
        DynamicObject scheme = StockUpUtil.getStockUpScheme(schemeId);
        // An unknown scheme yields a null dataset instead of an error.
        if (scheme == null) {
            return dataSet;
        }
        // Reads the id of the data fetch set that the scheme references.
        long datafetchsetId = scheme.getLong("datafetchset.id");
        // 通过数据提取方案获取对应数据
        dataSet = DataFetchUtil.fetchDataBySetId(datafetchsetId, "sourcebilltype");
        //前端过滤
        dataSet = dataSetFilter(dataSet, filter);
        // 备货状态手动调整模板数据初始化
        StockUpRecorder.initUpdateRecord(dataSet.copy());
        // 计算列封装在helper
        try {
            dataSet = StockUpStatusHelper.calcStockUpStatus(dataSet);
        } catch (Exception e) {
            logger.error(e);
            String msg = e.getMessage();
            // An "Illegal field" message is turned into a business error about filter rules or
            // field mapping; any other error fails the query as it is.
            if (msg != null && msg.contains("Illegal field")) {
                String showMsg = ResManager.loadKDString(
                    "过滤规则配置有误或实体字段映射配置字段缺失，请联系管理员查看错误详情", "StockUpStatusRptPlugin_0",
                    "mmc-mds-report", new Object[0]);
                throw new KDBizException(showMsg);
            }
            throw e;
        }
        //前端过滤
        dataSet = dataSetFilterForCalculateField(dataSet, filter);
        // 默认按计划订单号排序
        dataSet = dataSet.orderBy(new String[] {"planid desc", "projectid desc"});
        return dataSet;
    }

    /**
     * Each filter applies only when the user picked values and the fetched data has the matching
     * column. If a fetch set lacks the column, that filter is skipped and no error is raised. One
     * params map is shared by every where clause, each clause using its own key.
     */
    private DataSet dataSetFilter(DataSet dataSet, FilterInfo filter){
        Map<String, Object> params = new HashMap<>(16);
        List<String> fieldNames = Arrays.asList(dataSet.getRowMeta().getFieldNames());

        //客户
        Set<Long> customerFilter = getFilterFieldIds(filter, "customerfilter");
        if(!customerFilter.isEmpty() && fieldNames.contains("customer")){
            params.put("customerfilter", customerFilter);
            dataSet = dataSet.where("customer in customerfilter", params);
        }

        //物料分类
        Set<Long> mrtypeFilter = getFilterFieldIds(filter, "mrtypefilter");
        if(!mrtypeFilter.isEmpty() && fieldNames.contains("mrtype")){
            params.put("mrtypefilter", mrtypeFilter);
            dataSet = dataSet.where("mrtype in mrtypefilter", params);
        }

        //校验结果
        Set<Long> checktypeFilter = getFilterFieldIds(filter, "checktypefilter");
        if(!checktypeFilter.isEmpty() && fieldNames.contains("checktype")){
            params.put("checktypefilter", checktypeFilter);
            dataSet = dataSet.where("checktype in checktypefilter", params);
        }

        //排程状态
        Set<Long> schdStatusFilter = getFilterFieldIds(filter, "schdstatusfilter");
        if(!schdStatusFilter.isEmpty() && fieldNames.contains("schdstatus")){
            params.put("schdstatusfilter", schdStatusFilter);
            dataSet = dataSet.where("schdstatus in schdstatusfilter", params);
        }

        //评审状态
        Set<Long> projectStatusFilter = getFilterFieldIds(filter, "projectstatusfilter");
        if(!projectStatusFilter.isEmpty() && fieldNames.contains("projectstatus")){
            params.put("projectstatusfilter", projectStatusFilter);
            dataSet = dataSet.where("projectstatus in projectstatusfilter", params);
        }

        //计划入库时间
        int scheduleInFilter = filter.getInt("scheduleinfilter");
        // A non-zero month count keeps rows scheduled from today's midnight up to the same time
        // that many months later. For example, 3 keeps rows from today 00:00 up to 00:00 three
        // months ahead, with both ends inclusive. A negative count places the end before the
        // start, so no row matches.
        if(scheduleInFilter != 0 && fieldNames.contains("scheduleintime")){
            Date startDate = DateUtil.getZeroTime(new Date());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);
            calendar.add(Calendar.MONTH, scheduleInFilter);
            Date endDate = calendar.getTime();
            params.put("startdate", startDate);
            params.put("enddate", endDate);
            dataSet = dataSet.where("scheduleintime >= startdate and scheduleintime <= enddate", params);
        }
        Date startDate = filter.getDate("scheduleintimefilter_startdate");
        Date endDate = filter.getDate("scheduleintimefilter_enddate");
        // The explicit range needs both dates, and a single date alone is ignored. It reuses the
        // startdate and enddate keys and is applied after the relative range, so if both are set a
        // row must pass both conditions.
        if(startDate != null && endDate != null && fieldNames.contains("scheduleintime")){
            params.put("startdate", startDate);
            params.put("enddate", endDate);
            dataSet = dataSet.where("scheduleintime >= startdate and scheduleintime <= enddate", params);
        }
        return dataSet;
    }

    /**
     * Works like dataSetFilter but on the columns that StockUpStatusHelper computes, so it must
     * run after calcStockUpStatus.
     */
    private DataSet dataSetFilterForCalculateField(DataSet dataSet, FilterInfo filter){
        Map<String, Object> params = new HashMap<>(16);
        List<String> fieldNames = Arrays.asList(dataSet.getRowMeta().getFieldNames());

        //评审状态
        Set<Long> polarisStatusFilter = getFilterFieldIds(filter, "polarisstatusfilter");
        if(!polarisStatusFilter.isEmpty() && fieldNames.contains("polarisstatus")){
            params.put("polarisstatusfilter", polarisStatusFilter);
            dataSet = dataSet.where("polarisstatus in polarisstatusfilter", params);
        }

        //寿命件结构件配置状态
        Set<Long> cabinConfigFilter = getFilterFieldIds(filter, "cabinconfigfilter");
        if(!cabinConfigFilter.isEmpty() && fieldNames.contains("cabinconfig")){
            params.put("cabinconfigfilter", cabinConfigFilter);
            dataSet = dataSet.where("cabinconfig in cabinconfigfilter", params);
        }

        //P件结构件备货齐套分析
        Set<Long> backupBomFilter = getFilterFieldIds(filter, "backupbomfilter");
        if(!backupBomFilter.isEmpty() && fieldNames.contains("backupbom")){
            params.put("backupbomfilter", backupBomFilter);
            dataSet = dataSet.where("backupbom in backupbomfilter", params);
        }

        //寿命件历史备货分析
        Set<Long> backupHisFilter = getFilterFieldIds(filter, "backuphisfilter");
        if(!backupHisFilter.isEmpty() && fieldNames.contains("backuphis")){
            params.put("backuphisfilter", backupHisFilter);
            dataSet = dataSet.where("backuphis in backuphisfilter", params);
        }

        //P件采购件备货齐套分析
        Set<Long> backupCustmorFilter = getFilterFieldIds(filter, "backupcustmorfilter");
        if(!backupCustmorFilter.isEmpty() && fieldNames.contains("backupcustmor")){
            params.put("backupcustmorfilter", backupCustmorFilter);
            dataSet = dataSet.where("backupcustmor in backupcustmorfilter", params);
        }
        return dataSet;
    }

    /**
     * Returns the ids of the selected base data in the filter field. Duplicate ids collapse into
     * one, and a field with nothing set returns an empty set, which callers treat as no filter.
     */
    private Set<Long> getFilterFieldIds(FilterInfo filter, String field){
        DynamicObjectCollection dynamicObjectCollection = filter.getDynamicObjectCollection(field);
        if(dynamicObjectCollection != null){
            return dynamicObjectCollection.stream().map(m -> m.getLong("id")).collect(Collectors.toSet());
        }
        return new HashSet<>(1);
    }
}
