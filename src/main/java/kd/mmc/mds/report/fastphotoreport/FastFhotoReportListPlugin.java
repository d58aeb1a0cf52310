/*
 * Builds a product report in several steps: query narrows bd_material by the product hierarchy and
 * material filters, reads plan rows with 150 quantity columns from the t_mds_fcdatats_kz tables
 * over SQL, and joins the two on material id. createFields fixes the output layout,
 * getTargetdateAndQtyrelations maps each plan's target dates to its quantity columns and appends
 * one decimal column per date, and buildData turns joined rows into that layout. buildDataAndGroup
 * then sums the date columns at the hierarchy level picked by showtype. The sorted date list is
 * passed on through a thread-local, so getColumns only shows date columns after query has run on
 * the same thread.
 */
package kd.mmc.mds.report.fastphotoreport;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ColumnStyle;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.mmc.mds.common.plandata.PlanDataFieldsSetter;

/**
 * 产品快速照报表数据插件
 */
public class FastFhotoReportListPlugin extends AbstractReportListDataPlugin {
    /**
     * Route for every raw SQL query in this class: the plan header, entry and date-entry tables
     * are all read through it.
     */
    private static final DBRoute pur = new DBRoute("pur");

    private static final String KEY_FASTPHOTOVER_STARTDATE = "fastphotover_startdate";
    private static final String KEY_FASTPHOTOVER_ENDDATE = "fastphotover_enddate";
    private static final String KEY_PRODUCTLINE = "productline";
    private static final String KEY_PRODUCTFIELD = "productfield";
    private static final String KEY_PRODUCTFAMILY = "productfamily";
    private static final String KEY_PRODUCTSERIES = "productseries";
    private static final String KEY_PRODUCTMODEL = "productmodel";
    private static final String KEY_MATERIAL = "material";
    private static final String KEY_REQUIRETYPE = "requiretype";
    private static final String KEY_VERNUMBER = "vernumber";
    private static final String KEY_SHOWTYPE = "showtype";

    private static final String KEY_LINE = "line";
    private static final String KEY_FIELD = "field";
    private static final String KEY_FAMILY = "family";
    private static final String KEY_SERIES = "series";
    private static final String KEY_MODEL = "model";

    /**
     * Columns kept after the material join. It is also the base list that getExtFieldsAlias
     * removes from the extra attribute aliases, so no column is selected twice.
     */
    private static final String[] joinFields_init = new String[]{"planid", "ffcvrnnum", "requiretype", "fmaterialid", "number", "offeringcode.id", "offeringcode.name",
            "offeringcode.group", "offeringcode.group.name", "offeringcode.group.category", "offeringcode.group.parent", "offeringcode.group.parent.name",
            "offeringcode.group.parent.parent", "offeringcode.group.parent.parent.name", "offeringcode.group.parent.parent.parent","offeringcode.group.parent.parent.parent.name"};

    /**
     * Starts as joinFields_init. query appends only the extra attribute aliases not already
     * present, so repeated queries on the same instance do not add duplicates.
     */
    private String[] joinFields = joinFields_init;

    /**
     * Quantity columns fqty150 down to fqty1. They are read from the plan entry table with an ent.
     * prefix and carried through the join; buildData picks one per target date by prefixing f to
     * the date entry's field key.
     */
    private static String[] qtycolumns = new String[]{"fqty150", "fqty149", "fqty148", "fqty147", "fqty146", "fqty145", "fqty144", "fqty143", "fqty142", "fqty141", "fqty140", "fqty139", "fqty138", "fqty137", "fqty136",
            "fqty135", "fqty134", "fqty133", "fqty132", "fqty131", "fqty130", "fqty129", "fqty128", "fqty127", "fqty126", "fqty125", "fqty124", "fqty123", "fqty122", "fqty121", "fqty120", "fqty119", "fqty118", "fqty117",
            "fqty116", "fqty115", "fqty114", "fqty113", "fqty112", "fqty111", "fqty110", "fqty109", "fqty108", "fqty107", "fqty106", "fqty105", "fqty104", "fqty103", "fqty102", "fqty101", "fqty100", "fqty99", "fqty98",
            "fqty97", "fqty96", "fqty95", "fqty94", "fqty93", "fqty92", "fqty91", "fqty90", "fqty89", "fqty88", "fqty87", "fqty86", "fqty85", "fqty84", "fqty83", "fqty82", "fqty81", "fqty80", "fqty79", "fqty78", "fqty77",
            "fqty76", "fqty75", "fqty74", "fqty73", "fqty72", "fqty71", "fqty70", "fqty69", "fqty68", "fqty67", "fqty66", "fqty65", "fqty64", "fqty63", "fqty62", "fqty61", "fqty60", "fqty59", "fqty58", "fqty57", "fqty56",
            "fqty55", "fqty54", "fqty53", "fqty52", "fqty51", "fqty50", "fqty49", "fqty48", "fqty47", "fqty46", "fqty45", "fqty44", "fqty43", "fqty42", "fqty41", "fqty40", "fqty39", "fqty38", "fqty37", "fqty36", "fqty35",
            "fqty34", "fqty33", "fqty32", "fqty31", "fqty30", "fqty29", "fqty28", "fqty27", "fqty26", "fqty25", "fqty24", "fqty23", "fqty22", "fqty21", "fqty20", "fqty19", "fqty18", "fqty17", "fqty16", "fqty15", "fqty14",
            "fqty13", "fqty12", "fqty11", "fqty10", "fqty9", "fqty8", "fqty7", "fqty6", "fqty5", "fqty4", "fqty3", "fqty2", "fqty1"};

    /**
     * Carries the sorted yyyy_MM_dd date column names from getTargetdateAndQtyrelations to
     * buildDataAndGroup and getColumns. Every query clears it first; it is set only when the
     * joined result has at least one plan id.
     */
    private static final ThreadLocal<List<String>> threadLocalList = new ThreadLocal<>();

    /**
     * Runs the whole report: material filter query, SQL plan query, join, date mapping, row
     * building, then optional grouping. Results are ordered by planid ascending, and null is
     * returned only when buildData or buildDataAndGroup returns null.
     */
    @Override
    public DataSet query(ReportQueryParam param, Object object) throws Throwable {
        //过滤条件
        FilterInfo filterInfo = param.getFilter();
        // The list from getQFilters is emptied; every condition used here is built by hand below,
        // either as QFilters on bd_material or as SQL text on the plan tables.
        List<QFilter> qFilters = filterInfo.getQFilters();
        qFilters.clear();
        Date startdate = filterInfo.getDate(KEY_FASTPHOTOVER_STARTDATE);
        Date enddate = filterInfo.getDate(KEY_FASTPHOTOVER_ENDDATE);
        DynamicObjectCollection materials = filterInfo.getDynamicObjectCollection(KEY_MATERIAL);
        // Comma-joined primary keys for the SQL IN clauses. The value is null when nothing was
        // picked, and the clause is then skipped.
        String materialIds = getIds(materials);
        DynamicObjectCollection vernumbers = filterInfo.getDynamicObjectCollection(KEY_VERNUMBER);
        String vernumbersIds = getIds(vernumbers);
        DynamicObject requiretype = filterInfo.getDynamicObject(KEY_REQUIRETYPE);
        List<QFilter> list = new ArrayList<>(16);
        DynamicObjectCollection productlines = filterInfo.getDynamicObjectCollection(KEY_PRODUCTLINE);
        Set<Object> linesIdSet = getIdSet(productlines);
        // The line ids are matched against the product's group and its first three ancestors, so a
        // line anywhere in that chain selects the product.
        if (linesIdSet != null && !linesIdSet.isEmpty()) {
            //产品关联的产品线或者上级
            QFilter qFilter = new QFilter("offeringcode.group", "in", linesIdSet);
            qFilter.or(new QFilter("offeringcode.group.parent", "in", linesIdSet));
            qFilter.or(new QFilter("offeringcode.group.parent.parent", "in", linesIdSet));
            qFilter.or(new QFilter("offeringcode.group.parent.parent.parent", "in", linesIdSet));
            list.add(qFilter);
        }

        DynamicObjectCollection productfields = filterInfo.getDynamicObjectCollection(KEY_PRODUCTFIELD);
        Set<Object> fieldsIdSet = getIdSet(productfields);
        // Fields are matched one level less deep than lines: the group and its two nearest
        // ancestors.
        if (fieldsIdSet != null && !fieldsIdSet.isEmpty()) {
            QFilter qFilter = new QFilter("offeringcode.group", "in", fieldsIdSet);
            qFilter.or(new QFilter("offeringcode.group.parent", "in", fieldsIdSet));
            qFilter.or(new QFilter("offeringcode.group.parent.parent", "in", fieldsIdSet));
            list.add(qFilter);
        }

        DynamicObjectCollection productfamilys = filterInfo.getDynamicObjectCollection(KEY_PRODUCTFAMILY);
        Set<Object> familysIdSet = getIdSet(productfamilys);
        // Families are matched against the group or its parent only.
        if (familysIdSet != null && !familysIdSet.isEmpty()) {
            QFilter qFilter = new QFilter("offeringcode.group", "in", familysIdSet);
            qFilter.or(new QFilter("offeringcode.group.parent", "in", familysIdSet));
            list.add(qFilter);
        }

        DynamicObjectCollection productseries = filterInfo.getDynamicObjectCollection(KEY_PRODUCTSERIES);
        Set<Object> seriesIdSet = getIdSet(productseries);
        // Series must be the product's own group.
        if (seriesIdSet != null && !seriesIdSet.isEmpty()) {
            QFilter qFilter = new QFilter("offeringcode.group", "in", seriesIdSet);
            list.add(qFilter);
        }

        DynamicObjectCollection productmodels = filterInfo.getDynamicObjectCollection(KEY_PRODUCTMODEL);
        Set<Object> offeringIdSet = getIdSet(productmodels);
        // Product models filter on the offering itself rather than on its group.
        if (offeringIdSet != null && !offeringIdSet.isEmpty()) {
            list.add(new QFilter("offeringcode.id", "in", offeringIdSet));
        }

        //物料
        Set<Object> matSet = getIdSet(materials);
        if (matSet != null && !matSet.isEmpty()) {
            // The same material selection also restricts ent.fmaterialid in the SQL below; here it
            // limits the bd_material side of the join.
            list.add(new QFilter("id", "in", matSet));
        }

        //属性
        List<String> extFieldsAlias = getExtFieldsAlias();
        // Extra attribute aliases have to survive the join, so each one is appended to joinFields
        // once.
        if (extFieldsAlias != null && extFieldsAlias.size() > 0) {
            List<String> joinFieldsList = new ArrayList<String>(Arrays.asList(joinFields));
            for (String fieldAlias : extFieldsAlias) {
                if (!joinFieldsList.contains(fieldAlias)) {
                    joinFieldsList.add(fieldAlias);
                }
            }
            joinFields = joinFieldsList.toArray(new String[0]);
        }

        //物料数据过滤
        String selectFields = "id, number, offeringcode.id, offeringcode.name, offeringcode.group, offeringcode.group.name, offeringcode.group.category, offeringcode.group.parent, " +
                "offeringcode.group.parent.name, offeringcode.group.parent.parent, offeringcode.group.parent.parent.name, offeringcode.group.parent.parent.parent," +
                "offeringcode.group.parent.parent.parent.name";

        // With an empty filter list the query has no conditions, so all materials are read.
        DataSet materialDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "bd_material", selectFields, list.toArray(new QFilter[0]), "");
        //过滤产品快速照
        //列
        StringBuilder columns = new StringBuilder();
        // Each quantity column is written as ent.<name> followed by a comma. The trailing comma
        // left before kzfields keeps the select list valid.
        for (int i = 0; i < qtycolumns.length; i++) {
            columns.append("ent.");
            columns.append(qtycolumns[i]);
            columns.append(',');
        }
        if (extFieldsAlias != null && extFieldsAlias.size() > 0) {
            for (String fieldAlias : extFieldsAlias) {
                columns.append("ent.");
                columns.append(fieldAlias);
                columns.append(',');
            }
        }

        // planid is the header fid and requiretype is the demand type id from the left join. This
        // is the last select item, so it has no trailing comma.
        String kzfields = "fc.fid as planid, fc.ffcvrnnum, ent.fmaterialid, dmtp.fid as requiretype ";
        columns.append(kzfields);

        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append(columns);
        sb.append("from t_mds_fcdatats_kz fc ");
        sb.append("join t_mds_fcdatatsentry_kz ent ");
        sb.append("on ent.fid=fc.fid ");
        sb.append("join t_mds_vrds vrds ");
        sb.append("on vrds.fid=fc.ffcvrnnum and vrds.fvertype='0' ");
        sb.append("left join t_mds_dmtp dmtp ");
        sb.append("on dmtp.fid=vrds.fdtype ");
        // where 1=1 lets every optional condition below start with and.
        sb.append("where 1=1 ");

        if (StringUtils.isNotEmpty(materialIds)) {
            sb.append(" and ent.fmaterialid in (");
            sb.append(materialIds);
            sb.append(')');
        }
        if (StringUtils.isNotEmpty(vernumbersIds)) {
            sb.append(" and fc.ffcvrnnum in (");
            sb.append(vernumbersIds);
            sb.append(')');
        }
        // The condition compares the left-joined dmtp id, so when a demand type is chosen, rows
        // without a demand type drop out.
        if (requiretype != null) {
            sb.append(" and dmtp.fid = ");
            sb.append(requiretype.getPkValue());
        }
        Object[] params = null;
        // The date range is applied to the header fid as a number built from the dates. The start
        // date becomes yyyyMMdd followed by 001 and the end date yyyyMMdd followed by 999, so ids
        // made of a day in the range plus three digits pass. Both dates are needed; a single date
        // adds nothing.
        if (startdate != null && enddate != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String startStr = sdf.format(startdate).concat("001");
            String endStr = sdf.format(enddate).concat("999");
            // The bounds are bound as Long parameters only when both strings are numeric.
            // Otherwise params stays null and no range is applied.
            if(StringUtils.isNumeric(startStr) && StringUtils.isNumeric(endStr)) {
                Long start = Long.parseLong(startStr);
                Long end = Long.parseLong(endStr);
                sb.append(" and fc.fid >= (?) ");
                sb.append(" and fc.fid <= (?) ");
                params = new Object[]{start, end};
            }
        }

        // params is null when no range was added, and the query then runs without bound values.
        DataSet dataSet = DB.queryDataSet(this.getClass().getName(), pur, sb.toString(), params);
        //物料连表
        JoinDataSet joinDataSet = dataSet.join(materialDataSet);
        joinDataSet.on("fmaterialid", "id");
        joinDataSet.select(joinFields, qtycolumns);
        DataSet dataSetFinish = joinDataSet.finish();

        // Must come before getTargetdateAndQtyrelations, which appends the date columns to the end
        // of this list, after the fixed and extra columns.
        ArrayList<Field> fields = createFields(dataSetFinish.getRowMeta());
        String showtype = filterInfo.getString(KEY_SHOWTYPE);
        //计划数据
        Map<Long, Map<String, String>> dateentryMap = getTargetdateAndQtyrelations(dataSetFinish, fields);
        DataSet dataSetResult = buildData(dataSetFinish, fields, dateentryMap);
        // A showtype of material keeps one row per joined record; any other value goes through
        // grouping.
        if(KEY_MATERIAL.equals(showtype)){
            return dataSetResult == null ? null : dataSetResult.orderBy(new String[]{"planid asc"});
        }
        DataSet dataSetGroupResult = buildDataAndGroup(dataSetResult, fields, showtype);
        return dataSetGroupResult == null ? null : dataSetGroupResult.orderBy(new String[]{"planid asc"});
    }

    //查询待展示的其它属性字段
    private List<String> getExtFieldsAlias(){
        // Returns the aliases configured for "0" minus those already in joinFields_init. query,
        // createFields and buildData each call this and rely on getting the same list in the same
        // order, because buildData writes values by position against the fields that createFields
        // made.
        List<String> asList = Arrays.asList(joinFields_init);
        List<String> newFieldsAlias = PlanDataFieldsSetter.getNewFieldsAlias("0");
        return newFieldsAlias.stream().filter(o -> !asList.contains(o)).collect(Collectors.toList());
    }

    //通过别名查询对应其它属性字段数据库名称
    private Map<String, String> getExtAliasRelFields(){
        return PlanDataFieldsSetter.getExtAliasRelFields("0");
    }

    /**
     * Output layout: 14 fixed columns (ids, names and the four hierarchy levels), then one column
     * per extra attribute. buildData fills values in exactly this order.
     */
    private ArrayList<Field> createFields(RowMeta rowMeta) {
        ArrayList<Field> fields = new ArrayList<>(16);
        fields.add(new Field("planid", DataType.LongType, true));
        fields.add(new Field("number", DataType.StringType, true));
        fields.add(new Field("ffcvrnnum", DataType.LongType, true));
        fields.add(new Field("requiretype", DataType.LongType, true));
        fields.add(new Field("offeringcode.id", DataType.LongType, true));
        fields.add(new Field("offeringcode.name", DataType.StringType, true));
        fields.add(new Field("level1", DataType.LongType, true));
        fields.add(new Field("level1name", DataType.StringType, true));
        fields.add(new Field("level2", DataType.LongType, true));
        fields.add(new Field("level2name", DataType.StringType, true));
        fields.add(new Field("level3", DataType.LongType, true));
        fields.add(new Field("level3name", DataType.StringType, true));
        fields.add(new Field("level4", DataType.LongType, true));
        fields.add(new Field("level4name", DataType.StringType, true));

        //查询扩展列
        List<String> extFieldsAlias = getExtFieldsAlias();
        Map<String, String> aliasRelFields = this.getExtAliasRelFields();
        //提数后数据集的字段信息
        for (String fieldAlias : extFieldsAlias) {
            // The column takes the mapped database name but its type from the joined row meta,
            // where the field still carries its alias.
            String fieldName = aliasRelFields.get(fieldAlias);
            fields.add(new Field(fieldName, rowMeta.getField(fieldAlias).getDataType(), true));
        }
        return fields;
    }

    /**
     * Sums the date columns per plan, version and demand type, plus the hierarchy columns for
     * showtype. It returns the input unchanged for an empty showtype and null when dataSet or
     * fields is null.
     */
    private DataSet buildDataAndGroup(DataSet dataSet, ArrayList<Field> fields, String showtype) {
        if (dataSet != null && fields != null) {
            //对于prodeuct字段数据进行分类汇总
            if (StringUtils.isEmpty(showtype)) return dataSet;
            List<String> group = new ArrayList<>(16);
            group.add("planid");
            group.add("ffcvrnnum");
            group.add("requiretype");
            List<String> dateList = threadLocalList.get();
            // Each case falls through to the ones below it, so a deeper level also groups by every
            // level above it. For example, family groups by level3, level2 and level1, and model
            // adds the offering and level4 as well. An unknown showtype groups only by the first
            // three keys.
            switch (showtype) {
                case KEY_MODEL:
                    group.add("offeringcode.id");
                    group.add("offeringcode.name");
                    // no break
                case KEY_SERIES:
                    group.add("level4");
                    group.add("level4name");
                    // no break
                case KEY_FAMILY:
                    group.add("level3");
                    group.add("level3name");
                    // no break
                case KEY_FIELD:
                    group.add("level2");
                    group.add("level2name");
                    // no break
                case KEY_LINE:
                    group.add("level1");
                    group.add("level1name");
                    break;
                default:
                    break;
            }
            GroupbyDataSet groupbyDataSet = dataSet.groupBy(group.toArray(new String[0]));
            // dateList is null when the joined result had no plan ids, and then nothing is summed.
            if (dateList != null) {
                for (String dateField : dateList) {
                    groupbyDataSet = groupbyDataSet.sum(dateField);
                }
            }
            dataSet = groupbyDataSet.finish();
            String[] fieldNames = dataSet.getRowMeta().getFieldNames();
            List<String> asList = Arrays.asList(fieldNames);
            // Columns outside the grouping, such as number or the extra attributes, are added back
            // as the constant 'ALL', so the result still has every column of fields. These columns
            // are appended after the grouped ones.
            for (Field field : fields) {
                if (!asList.contains(field.getName())) {
                    dataSet = dataSet.addField("'ALL'", field.getName());
                }
            }
            return dataSet;
        } else {
            return null;
        }
    }

    /**
     * Rebuilds each joined row into the fields layout. It returns null when any argument is null,
     * and skips plans without date entries.
     */
    private DataSet buildData(DataSet dataSet, ArrayList<Field> fields, Map<Long, Map<String, String>> dateentryMap) {
        if(dataSet != null && fields != null && dateentryMap != null) {
            //用于创建dataset对象
            RowMeta metas = new RowMeta(fields.toArray(new Field[0]));
            Algo algo = Algo.create(this.getClass().getName());
            DataSetBuilder builder = algo.createDataSetBuilder(metas);
            Object[] values = null;

            Field[] field = metas.getFields();
            //查询扩展列
            List<String> extFieldsAlias = getExtFieldsAlias();
            // getTargetdateAndQtyrelations also iterates a copy of this same DataSet.
            for (Row row : dataSet.copy()) {
                int n = 0;
                values = new Object[fields.size()];
                //将从dataset数据获取待构建对象需要的值
                Long planid = row.getLong("planid");
                String materialNumber = row.getString("number");
                Long fcvrnnum = row.getLong("ffcvrnnum");
                Long requiretype = row.getLong("requiretype");
                Long offeringId = row.getLong("offeringcode.id");
                String offeringName = row.getString("offeringcode.name");
                String category = row.getString("offeringcode.group.category");

                Long level4 = row.getLong("offeringcode.group");
                String level4name = row.getString("offeringcode.group.name");
                Long level3 = row.getLong("offeringcode.group.parent");
                String level3name = row.getString("offeringcode.group.parent.name");
                Long level2 = row.getLong("offeringcode.group.parent.parent");
                String level2name = row.getString("offeringcode.group.parent.parent.name");
                Long level1 = row.getLong("offeringcode.group.parent.parent.parent");
                String level1name = row.getString("offeringcode.group.parent.parent.parent.name");

                // Positions 0 to 5 match the first six fixed fields of createFields.
                values[n] = planid;
                values[++n] = materialNumber;
                values[++n] = fcvrnnum;
                values[++n] = requiretype;
                values[++n] = offeringId;
                values[++n] = offeringName;

                Long value1 = null;
                String value1name = null;
                Long value2 = null;
                String value2name = null;
                Long value3 = null;
                String value3name = null;
                Long value4 = null;
                String value4name = null;

                // The product's group sits at a different depth depending on its category, so the
                // ancestors are shifted until level1 holds the topmost one and the group lands at
                // its own level. For Product Family, level1 gets group.parent.parent, level2 gets
                // group.parent, level3 gets the group and level4 stays null. Any other category
                // leaves all four levels null.
                if("Product Series".equals(category)){
                    value1 = level1;
                    value1name = level1name;
                    value2 = level2;
                    value2name = level2name;
                    value3 = level3;
                    value3name = level3name;
                    value4 = level4;
                    value4name = level4name;
                }else if("Product Family".equals(category)){
                    value1 = level2;
                    value1name = level2name;
                    value2 = level3;
                    value2name = level3name;
                    value3 = level4;
                    value3name = level4name;
                }else if("Product Area".equals(category)){
                    value1 = level3;
                    value1name = level3name;
                    value2 = level4;
                    value2name = level4name;
                }else if("Product Line".equals(category)){
                    value1 = level4;
                    value1name = level4name;
                }

                // Positions 6 to 13 fill level1 through level4name.
                values[++n] = value1;
                values[++n] = value1name;
                values[++n] = value2;
                values[++n] = value2name;
                values[++n] = value3;
                values[++n] = value3name;
                values[++n] = value4;
                values[++n] = value4name;

                //更新其它属性字段值
                if (extFieldsAlias != null && extFieldsAlias.size() > 0) {
                    for (String fieldAlias : extFieldsAlias) {
                        values[++n] = row.getString(fieldAlias);
                    }
                }

                //提取其它属性字段后下一个字段开始的下标
                Map<String, String> map = dateentryMap.get(planid);
                // Plans with no qty date entries are skipped entirely and never reach the report.
                if (map == null || map.isEmpty()) continue;
                // n now points at the first date column.
                n++;
                for (int i = n; i < field.length; i++) {
                    String name = field[i].getName();
                    String value = map.get(name);
                    if(StringUtils.isNotEmpty(value)){
                        // The date entry's field key names the quantity column: a key qty12 reads
                        // fqty12 from the row.
                        BigDecimal qty = row.getBigDecimal("f".concat(value));
                        if(qty == null){
                            qty = BigDecimal.ZERO;
                        }
                        // Mapped dates hold the quantity without trailing zeros, so 12.500
                        // becomes 12.5 and a null becomes 0. Dates with no entry for this plan get
                        // a BigDecimal zero.
                        values[i] = new BigDecimal(qty.stripTrailingZeros().toPlainString());
                    } else {
                        values[i] = BigDecimal.ZERO;
                    }
                }
                builder.append(values);
            }
            // Returns an empty DataSet when every row was skipped.
            return builder.build();
        } else {
            return null;
        }
    }


    /**
     * Collects the distinct plan ids, reads their date entries ordered by target date, and records
     * for each plan which qty field holds which date. It also appends one BigDecimal field per
     * distinct date to fields, in ascending date order, and stores the same date names in
     * threadLocalList.
     */
    private Map<Long, Map<String, String>> getTargetdateAndQtyrelations(DataSet dataSet, ArrayList<Field> fields) {
        Set<String> idSet = new HashSet<>(16);
        for (Row row : dataSet.copy()) {
            String planid = row.getString("planid");
            idSet.add(planid);
        }
        Map<Long, Map<String,String>> dateentryMap = new HashMap<>(16);
        // Cleared before the id check, so a query with no plans leaves no dates behind from an
        // earlier query on this thread.
        threadLocalList.remove();
        if (!idSet.isEmpty()) {
            // The planid strings are joined straight into the IN list.
            String ids = idSet.stream().collect(Collectors.joining(","));
            StringBuilder sql = new StringBuilder();
            sql.append("select t.fid, t.ffieldkey, t.ftargetdate ");
            sql.append("from t_mds_dateentry_kz t ");
            sql.append("where t.fid in (");
            sql.append(ids);
            sql.append(')');

            DataSet dateentrySet = DB.queryDataSet(this.getClass().getName(), pur, sql.toString()).orderBy(new String[]{"ftargetdate asc"});
            //日期格式转换
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd");
            List<String> dateList = new ArrayList<>(16);
            for (Row entryRow : dateentrySet) {
                Long id = entryRow.getLong("fid");
                String fieldkey = entryRow.getString("ffieldkey");
                Date targetdate = entryRow.getDate("ftargetdate");
                // Only entries with a target date and a field key containing qty count; other
                // entries add no column.
                if (targetdate != null && StringUtils.isNotEmpty(fieldkey) && fieldkey.contains("qty")) {
                    String target = sdf.format(targetdate);
                    // Entries arrive in ascending date order, so each date is appended the first
                    // time it is seen and the columns stay sorted. For example, entries dated A,
                    // B, A give the columns A, B.
                    if(!dateList.contains(target)) {
                        fields.add(new Field(target, DataType.BigDecimalType, true));
                        dateList.add(target);
                    }
                    //日期-qty字段的映射关系
                    if(!dateentryMap.containsKey(id)){
                        Map<String, String> map = new HashMap<>();
                        map.put(target, fieldkey);
                        dateentryMap.put(id, map);
                    } else {
                        dateentryMap.get(id).put(target, fieldkey);
                    }
                }
            }
            threadLocalList.set(dateList);
        }
        return dateentryMap;
    }

    /**
     * Adds the date columns after the configured ones, one group per year and month. It reads
     * threadLocalList, so dates are added only when query has already run on this thread;
     * otherwise the parent's columns are returned as they are.
     */
    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        List<AbstractReportColumn> cols = super.getColumns(columns);

        ReportColumnGroup colg = null;
        List<AbstractReportColumn> children = null;
        ColumnStyle columnStyle = new ColumnStyle();
        columnStyle.setTextAlign("center");

        List<String> datelist = threadLocalList.get();
        Set<String> ymSet = new HashSet<>(16);
        if (datelist != null && !datelist.isEmpty()) {
            for (String date : datelist) {
                if (StringUtils.isEmpty(date)) continue;
                // The first seven characters of yyyy_MM_dd give yyyy_MM. Because the list is
                // sorted, dates of one month are adjacent, so a new month closes and adds the
                // previous group before starting its own.
                String yearAndMonth = date.substring(0, 7);
                if (!ymSet.contains(yearAndMonth)) {
                    if (colg != null) {
                        setColumnGroupCaption(colg);
                        cols.add(colg);
                    }
                    colg = new ReportColumnGroup();
                    colg.setFieldKey(yearAndMonth);
                    colg.setCaption(new LocaleString(yearAndMonth));
                    colg.setTextAlign("center");
                    colg.setMerge(false);
                    children = colg.getChildren();
                }

                ReportColumn dateColumn = new ReportColumn();
                // The caption shows the date with hyphens, while the field key keeps the
                // underscores used by the data columns.
                dateColumn.setCaption(new LocaleString(date.replaceAll("_", "-")));
                dateColumn.setWidth(new LocaleString("100px"));
                dateColumn.setFieldKey(date);
                dateColumn.setFieldType("text");
                dateColumn.setScale(0);
                dateColumn.setStyle(columnStyle);
                dateColumn.setHyperlink(false);
                dateColumn.setZeroShow(true);
                if (children != null) children.add(dateColumn);
                ymSet.add(yearAndMonth);
            }
            // The last group is only added here, after the loop.
            if (colg != null) {
                setColumnGroupCaption(colg);
                cols.add(colg);
            }
        }
        return cols;
    }

    /**
     * A month group that holds a single date takes that date's caption, yyyy-MM-dd, instead of
     * yyyy_MM.
     */
    private void setColumnGroupCaption(ReportColumnGroup colg) {
        if (colg == null) return;
        List<AbstractReportColumn> children = colg.getChildren();
        if (children != null) {
            int size = children.size();
            if (size == 1) {
                colg.setCaption(children.get(0).getCaption());
            }
        }
    }

    /**
     * Returns null, not an empty set, when nothing is selected, and every caller checks for null.
     */
    private Set<Object> getIdSet(DynamicObjectCollection dynamicObjectCollection) {
        if (dynamicObjectCollection == null || dynamicObjectCollection.isEmpty()) return null;
        return dynamicObjectCollection.stream().map(DataEntityBase::getPkValue).collect(Collectors.toSet());
    }

    /**
     * Joins the primary keys with commas for use inside an SQL IN list. Returns null when nothing
     * is selected.
     */
    private String getIds(DynamicObjectCollection dynamicObjectCollection) {
        if (dynamicObjectCollection == null || dynamicObjectCollection.isEmpty()) return null;
        return dynamicObjectCollection.stream().map(p -> p.getPkValue().toString()).collect(Collectors.joining(","));
    }
}
