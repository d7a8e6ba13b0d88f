/*
 * Loads a JSON data file into the in-memory data store, then runs one of three report plug-ins
 * from the command line and prints what they produce. The bcm command evaluates consolidation
 * formulas and prints each formula's rounded result. The detail command turns a JSON filter into
 * report filter items and prints the returned data set as tab-separated text. The baddebt command
 * replays a line-by-line script against form views. value() converts every JSON value the same
 * way: integers become Long, other numbers BigDecimal, dddd-dd-dd text becomes Date, and arrays
 * become row collections. main always loads the data before it dispatches a command.
 */
package kd.fi.ar.example;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DataStore;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.fi.ar.report.acctage.AbstractArBcmFormulaExecutor;
import kd.fi.ar.report.detail.ArDetailListDataRpt;
import kd.fi.arapcommon.report.BcmFormula;
import kd.fi.arapcommon.report.acctage.AcctageGroup;

/**
 * The host's part: loads the data store, then plays the platform for one of the three plug-ins.
 * Usage: DATA.json bcm FORMULAS.json | DATA.json detail FILTER.json | DATA.json baddebt SCRIPT.txt
 */
public class Launcher {

    /**
     * Reading JSON decimals as BigDecimal lets value() keep their exact digits, so 0.1 stays 0.1
     * instead of becoming a double approximation.
     */
    static final ObjectMapper MAPPER = new ObjectMapper().enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);

    /**
     * Exits with status 2 when there are not exactly three arguments or the command word is
     * unknown.
     */
    public static void main(String[] args) throws Throwable {
        if (args.length != 3) {
            System.err.println("usage: DATA.json bcm|detail|baddebt INPUT");
            System.exit(2);
        }
        // Lowers the root logger to WARNING so that informational log lines do not mix with the
        // printed results.
        Logger.getLogger("").setLevel(Level.WARNING);
        loadData(MAPPER.readTree(new File(args[0])));
        File input = new File(args[2]);
        if ("bcm".equals(args[1])) {
            // bcm returns a LinkedHashMap, so results print in the order the formulas appear in
            // the input file.
            bcm(MAPPER.readTree(input)).forEach((id, result) -> System.out.println(id + " = " + result));
        } else if ("detail".equals(args[1])) {
            print(detail(MAPPER.readTree(input)));
        } else if ("baddebt".equals(args[1])) {
            baddebt(input);
        } else {
            System.err.println("unknown command: " + args[1]);
            System.exit(2);
        }
    }

    /** Fills the data store: entity name to its rows. */
    public static void loadData(JsonNode root) {
        Map<String, List<DynamicObject>> entities = new LinkedHashMap<>();
        // Each top-level value must be a JSON array: an object becomes a single DynamicObject and
        // a scalar becomes Long, text and so on, and either one fails this cast.
        root.fields().forEachRemaining(e -> entities.put(e.getKey(), (DynamicObjectCollection) value(e.getValue())));
        DataStore.load(entities);
    }

    /** A JSON value as the store holds it: Long, BigDecimal, Date, Boolean, text, rows. */
    static Object value(JsonNode node) {
        // Integral numbers are checked before other numbers, so 12 becomes Long 12 while 12.5
        // becomes BigDecimal 12.5.
        if (node.isIntegralNumber()) {
            return node.asLong();
        } else if (node.isNumber()) {
            return node.decimalValue();
        } else if (node.isBoolean()) {
            return node.asBoolean();
        } else if (node.isArray()) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            for (JsonNode item : node) {
                rows.add(row(item));
            }
            return rows;
        } else if (node.isObject()) {
            return row(node);
        } else if (node.isNull()) {
            return null;
        }
        // Any remaining node is read as text. Only text shaped exactly like four, two and two
        // digits joined by hyphens is parsed as a date; every other string stays a String.
        String text = node.asText();
        return text.matches("\\d{4}-\\d{2}-\\d{2}") ? date(text) : text;
    }

    /**
     * Sets each JSON field on a new row through value(), so nested objects become nested rows and
     * nested arrays become row collections.
     */
    static DynamicObject row(JsonNode node) {
        DynamicObject row = new DynamicObject();
        node.fields().forEachRemaining(e -> row.set(e.getKey(), value(e.getValue())));
        return row;
    }

    static Date date(String text) {
        try {
            // A new formatter is made on every call because SimpleDateFormat keeps parse state and
            // is not meant to be shared.
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            // Wraps a parse failure in an unchecked exception that carries the offending text.
            throw new IllegalArgumentException(text, e);
        }
    }

    /** Runs the BCM formula executor; a formula's result, or "error: ..." for its exception. */
    public static Map<String, String> bcm(JsonNode input) {
        // The input needs the keys formulas (formula id to its parameter map), lastdayofmonth,
        // showlocalamt and onlycontainsamount. The LinkedHashMap keeps the formula ids in file
        // order.
        Map<String, Map<String, String>> formulas = MAPPER.convertValue(input.get("formulas"),
                new TypeReference<LinkedHashMap<String, Map<String, String>>>() { });
        BcmFormula bcmFormula = new BcmFormula(date(input.get("lastdayofmonth").asText()), formulas);
        new AbstractArBcmFormulaExecutor(input.get("showlocalamt").asBoolean(),
                input.get("onlycontainsamount").asBoolean()).execute(bcmFormula);
        Map<String, String> results = new LinkedHashMap<>();
        for (String id : formulas.keySet()) {
            Object result = bcmFormula.getResult(id);
            // An exception stored as a result prints as "error: " followed by its toString. Any
            // other result must be a BigDecimal, rounded half up to two places and printed without
            // an exponent, e.g. 10.005 gives 10.01 and 1E+3 gives 1000.00.
            results.put(id, result instanceof Exception ? "error: " + result
                    : ((BigDecimal) result).setScale(2, RoundingMode.HALF_UP).toPlainString());
        }
        return results;
    }

    /** Runs the AR detail report on the filter's values: id arrays become basedata rows. */
    public static DataSet detail(JsonNode filter) throws Throwable {
        FilterInfo filterInfo = new FilterInfo();
        // A JSON array in the filter is taken as basedata ids and turned into id-only rows. Any
        // other value goes through value(), so a date-shaped string becomes a Date.
        filter.fields().forEachRemaining(e -> filterInfo.addFilterItem(e.getKey(),
                e.getValue().isArray() ? basedatas(e.getValue()) : value(e.getValue())));
        ReportQueryParam queryParam = new ReportQueryParam();
        queryParam.setFilter(filterInfo);
        return new ArDetailListDataRpt().query(queryParam, null);
    }

    /** Ids as the basedata rows that a filter holds. */
    static DynamicObjectCollection basedatas(JsonNode ids) {
        // Each row carries only its id field, read with asLong, which is enough for code that
        // collects the ids of a filter's basedata.
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (JsonNode id : ids) {
            DynamicObject row = new DynamicObject();
            row.set("id", id.asLong());
            rows.add(row);
        }
        return rows;
    }

    /**
     * The header row lists the field names from the row meta. Each data row then prints values by
     * position in the same order.
     */
    static void print(DataSet dataSet) {
        StringJoiner header = new StringJoiner("\t");
        for (Field field : dataSet.getRowMeta().getFields()) {
            header.add(field.getName());
        }
        System.out.println(header);
        int length = dataSet.getRowMeta().getFields().length;
        for (Row row : dataSet) {
            StringJoiner line = new StringJoiner("\t");
            for (int i = 0; i < length; i++) {
                Object v = row.get(i);
                // null prints as an empty cell, a Date as yyyy-MM-dd, and a BigDecimal through
                // toPlainString, so 1E+2 prints as 100.
                line.add(v == null ? "" : v instanceof Date ? new SimpleDateFormat("yyyy-MM-dd").format(v)
                        : v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString());
            }
            System.out.println(line);
        }
    }

    /** Runs the bad-debt form script: each line echoed, then what the views log. */
    static void baddebt(File script) throws IOException {
        // The view variable persists across script lines. Only open replaces it, and every other
        // command acts on it.
        FormView view = null;
        for (String line : Files.readAllLines(script.toPath())) {
            System.out.println("> " + line);
            // Splitting into at most three words keeps spaces inside the third word, so "close
            // name [json...]" passes the whole JSON list as w[2].
            String[] w = line.split(" ", 3);
            // Before each command, descends to the deepest open child view, so commands act on a
            // form that a postback or operation opened over the report.
            while (view != null && view.getChildView() != null) {
                view = view.getChildView();
            }
            try {
                if ("org".equals(w[0])) {
                    RequestContext.get().setOrgId(Long.parseLong(w[1]));
                } else if ("open".equals(w[0])) {
                    ReportShowParameter parameter = new ReportShowParameter();
                    parameter.setFormId("ar_baddebtrpt");
                    // Each word holding exactly one "=" becomes a custom parameter; the word
                    // "open" and any word like "a=b=c" are skipped. Values are converted without a
                    // view, so "x=true" gives Boolean true and "x=12" gives Long 12.
                    for (String param : line.split(" ")) {
                        String[] pair = param.split("=");
                        if (pair.length == 2) {
                            parameter.setCustomParam(pair[0], input(null, null, pair[1]));
                        }
                    }
                    // The view writes its log lines through System.out::println, so they appear
                    // right after the echoed command.
                    view = new FormView(parameter, null, System.out::println);
                } else if ("set".equals(w[0])) {
                    // The value is converted against the field's type, so a multi-select basedata
                    // field gets an id array.
                    view.getModel().setValue(w[1], input(view, w[1], w[2]));
                } else if ("get".equals(w[0])) {
                    System.out.println(w[1] + " = " + FormView.display(view.getModel().getValue(w[1])));
                } else if ("postback".equals(w[0])) {
                    view.postBack(w[1], input(view, w[1], w[2]));
                } else if ("f7".equals(w[0])) {
                    System.out.println("filter " + view.<BasedataEdit>getControl(w[1]).showF7());
                } else if ("query".equals(w[0])) {
                    view.query();
                } else if ("op".equals(w[0])) {
                    view.invokeOperation(w[1]);
                } else if ("close".equals(w[0])) {
                    // the setting form returns groups
                    view.close(w[1], SerializationUtils.fromJsonStringToList(w[2], AcctageGroup.class));
                } else if ("row".equals(w[0])) {
                    // Drops the four characters "row " and parses the rest as one JSON object,
                    // which is appended as a row of the report list.
                    view.<ReportList>getControl("reportlistap").getRows().add(row(MAPPER.readTree(line.substring(4))));
                } else if ("click".equals(w[0])) {
                    view.<ReportList>getControl("reportlistap").click(w[1], Integer.parseInt(w[2]));
                }
            } catch (RuntimeException e) {
                System.out.println("error: " + e.getMessage());
            }
        }
    }

    /** A script value: null for -, ids of a mulbasedata field, boolean, number, text. */
    static Object input(FormView view, String field, String text) {
        // Conversion order: "-" gives null. Then, when a view is given and the field is
        // multi-select basedata, a comma list gives Long ids ("3,5" gives 3 and 5). Otherwise
        // "true" or "false" gives a Boolean, unsigned digits give a Long ("42" gives 42, while
        // "-7" stays text), and anything else stays text.
        if ("-".equals(text)) {
            return null;
        } else if (view != null && view.getModel().getDataEntityType().getProperties().get(field) instanceof MulBasedataProp) {
            return Stream.of(text.split(",")).map(Long::valueOf).toArray();
        }
        return text.matches("true|false") ? (Object) Boolean.valueOf(text) : text.matches("\\d+") ? (Object) Long.valueOf(text) : text;
    }
}
