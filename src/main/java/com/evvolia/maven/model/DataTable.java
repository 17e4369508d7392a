/*
 * Flattens JSON objects into string rows laid out by a header of "table.column" names, then serves
 * projections, numeric min/max and filled-row counts. addJsonData puts the object's "name" in
 * column 0 of its first new row and writes each key and string array under "map" into that table's
 * header columns, with every table starting at the same row so tables sit side by side. Optional
 * CsvValueFilters drop keys, and an optional "from->to" rule replaces one column's value with each
 * mapped target, one row per target.
 */
package com.evvolia.maven.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.json.JsonArray;
import javax.json.JsonObject;

public class DataTable {
    private List<String> header; // ヘッダー情報
    private List<String[]> table; // データ
    /**
     * Header names whose values have "-" and "/" stripped before filtering and conversion
     * matching, e.g. "12-34/56" becomes "123456".
     */
    private List<String> dateColumns;

    /**
     * Maps a normalized source value to its targets; nothing clears it, so mappings from earlier
     * addJsonData calls stay, and repeated pairs add repeated targets.
     */
    Map<String, List<String>> conversion;

    public DataTable(List<String> header_) {
        this.header = new ArrayList<>();
        this.header.addAll(header_);
        table = new ArrayList<>();

        Config graphConf = new Config("graph.conf");
        dateColumns = Arrays.asList(graphConf.get("date_columns").split(","));

        this.conversion = new HashMap<>();
    }

    public List<String> getHeader() {
        return this.header;
    }

    public String[] getLine(int row) {
        return (table.size() > row && row >= 0) ? table.get(row) : null;
    }

    /**
     * Rows for this object are appended from index start; tables are aligned by row position, so
     * row start+i holds the i-th accepted key of each table.
     */
    public void addJsonData(JsonObject obj, List<CsvValueFilter> filterList, String convertedColumn, String rule) {
        int cCursor = 0;
        int rCursor = 0;
        int convertedIndex = 0;

        int start = table.size();
        table.add(new String[header.size()]);
        // Only the first new row gets the name; rows added later for the same object do not.
        table.get(start)[0] = obj.getJsonString("name").getString();

        JsonObject map = obj.getJsonObject("map");

        // A rule "t.a->t.b" first builds the conversion from the rule table's own data: for each
        // key, the value at t.a maps to the value at t.b.
        if (convertedColumn != null && rule != null && !rule.equals("")) {
            convertedIndex = getDataArrayIndex(convertedColumn);

            String fromColumn = rule.split("->")[0];
            String toColumn = rule.split("->")[1];
            String strTable = fromColumn.split(Pattern.quote("."))[0];
            // Both indexes are applied to arrays of the from column's table. With header [name,
            // t.id, t.a, t.b], t.id gives -1 (the key itself) and t.b gives 1.
            int fromIndex = getDataArrayIndex(fromColumn);
            int toIndex = getDataArrayIndex(toColumn);

            // ヘッダーにないカラムの規則では対応を作らない（変換対象のレコードは対応なしとして除かれる）
            if (map.containsKey(strTable) && fromIndex >= -1 && toIndex >= -1) {
                JsonObject tableDatas = map.getJsonObject(strTable);
                for (String key : tableDatas.keySet()) {
                    String from = fromIndex == -1 ? key : tableDatas.getJsonArray(key).getString(fromIndex);
                    String to = toIndex == -1 ? key : tableDatas.getJsonArray(key).getString(toIndex);

                    // Only the source side is normalized, matching the normalization applied to
                    // the looked-up value further down.
                    if (dateColumns.contains(fromColumn)) {
                        from = from.replace("-", "").replace("/", "");
                    }

                    addConversion(from, to);
                }
            }
        }

        for (String dataName : map.keySet()) {
            for (String columnName : header) {
                // The first header column starting with "dataName." sets cCursor.
                // That column holds the key, and the JSON array values go into the columns after
                // it.
                if (columnName.startsWith(dataName + ".")) {
                    // With header [name, s.id, s.x, t.id, t.a], table t gives cCursor 3: the key
                    // goes to column 3 and array element 0 goes to column 4.
                    cCursor = header.indexOf(columnName);
                    break;
                }
            }

            // Each table restarts at start, so its i-th key shares a row with the i-th key of
            // earlier tables; a row is appended only when this table outruns them.
            rCursor = start;

            JsonObject dataObj = map.getJsonObject(dataName);
            keyLoop:
            for (String key : dataObj.keySet()) {
                JsonArray jsonValues = dataObj.getJsonArray(key);

                // 「#」以降を除いた部分をキーとして扱う
                String curKey = key;
                if (key.contains("#")) {
                    curKey = key.split("#")[0];
                }

                // A key is kept only if every filter on this table accepts it; filters on other
                // tables, or with an empty value, are ignored.
                if (filterList != null) {
                    Iterator<CsvValueFilter> iteratorFilter = filterList.iterator();
                    CsvValueFilter filter = null;
                    while (iteratorFilter.hasNext()) {
                        filter = iteratorFilter.next();
                        String column = filter.targetColumn;
                        String sign = filter.sign;
                        String value = filter.value;

                        if (!(column.startsWith(dataName + ".")) || "".equals(value))
                            continue;

                        // Position in the JSON array, where -1 selects the key. With cCursor 1 and
                        // the filter column at header index 3, filterIndex is 1.
                        int filterIndex = header.indexOf(column) - cCursor - 1;
                        String valToFilter = filterIndex == -1 ? curKey : jsonValues.getString(filterIndex);

                        if (dateColumns.contains(column)) {
                            valToFilter = valToFilter.replace("-", "").replace("/", "");
                            value = value.replace("-", "").replace("/", "");
                        }

                        // acceptsFilter returns true on unparsable numbers or an unknown sign, so
                        // such keys are not dropped.
                        if (acceptsFilter(sign, valToFilter, value) == false) {
                            continue keyLoop;
                        }
                    }
                }

                if (convertedColumn != null && rule != null && !rule.equals("")) {
                    // Conversion touches only rows of the table that owns convertedColumn; other
                    // tables are written unchanged below.
                    if (dataName.equals(convertedColumn.split(Pattern.quote("."))[0])) {
                        String convertedVal = convertedIndex == -1 ? curKey : jsonValues.getString(convertedIndex);
                        if (dateColumns.contains(convertedColumn)) {
                            convertedVal = convertedVal.replace("/", "").replace("-", "");
                        }

                        // Keys whose value has no mapping are dropped entirely, not written
                        // unconverted.
                        if (this.conversion.containsKey(convertedVal) == false)
                            continue;

                        // One row per target: a value mapped to [X, Y] writes the key and values
                        // twice, with convertedColumn set to X and then Y, overwriting the copy
                        // just taken from jsonValues.
                        for (String codomainVal : this.conversion.get(convertedVal)) {
                            if (table.size() <= rCursor) {
                                this.table.add(new String[header.size()]);
                            }
                            this.table.get(rCursor)[cCursor] = curKey;
                            for (int i = 0; i < jsonValues.size(); i++) {
                                this.table.get(rCursor)[cCursor + 1 + i] = jsonValues.getString(i);
                            }

                            this.table.get(rCursor)[this.header.indexOf(convertedColumn)] = codomainVal;

                            rCursor++;
                        }

                        // Skips the plain write below, which would add an unconverted row.
                        continue;
                    }
                }

                if (table.size() <= rCursor) {
                    this.table.add(new String[header.size()]);
                }
                this.table.get(rCursor)[cCursor] = curKey;
                for (int i = 0; i < jsonValues.size(); i++) {
                    this.table.get(rCursor)[cCursor + 1 + i] = jsonValues.getString(i);
                }

                rCursor++;
            }
        }
    }

    public void addJsonData(JsonObject obj) {
        this.addJsonData(obj, null, null, null);
    }

    /**
     * Each output row holds the cells at the given indexes in the given order; indexes may repeat
     * and null cells stay null.
     */
    public List<String[]> getFilteredTable(List<Integer> columnIndeces) {
        List<String[]> filteredTable = new ArrayList<>();
        for (String[] data : table) {
            String[] filteredData = columnIndeces.stream().map(i -> data[i]).collect(Collectors.toList())
                    .toArray(new String[0]);
            filteredTable.add(filteredData);
        }

        return filteredTable;
    }

    /**
     * @param index
     *            始点0
     */
    public String getMaxValueOf(int index) {
        // Row 0 seeds the maximum, so a null or non-numeric first cell, an empty table or any
        // non-numeric later cell yields null. The original text is returned, e.g. cells "9" and
        // "010" give "010", and ties keep the earlier row.
        try {
            String strMax = table.get(0)[index];
            Double max = Double.parseDouble(strMax);

            for (int i = 1; i < table.size(); i++) {
                String strVal = table.get(i)[index];
                if (strVal != null) {
                    Double val = Double.parseDouble(strVal);
                    if (max < val) {
                        max = val;
                        strMax = strVal;
                    }
                }
            }

            return strMax;
        } catch (NumberFormatException e) {
            return null;
        } catch (Exception ex) {
            return null;
        }
    }

    public String getMinValueOf(int index) {
        // Mirrors getMaxValueOf with the comparison reversed; the same inputs give null.
        try {
            String strMin = table.get(0)[index];
            Double min = Double.parseDouble(strMin);

            for (int i = 1; i < table.size(); i++) {
                String strVal = table.get(i)[index];
                if (strVal != null) {
                    Double val = Double.parseDouble(strVal);
                    if (min > val) {
                        min = val;
                        strMin = strVal;
                    }
                }
            }

            return strMin;
        } catch (NumberFormatException e) {
            return null;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Counts leading rows whose cell in columnIndex is non-null, stopping at the first null; e.g.
     * cells "a", "b", null, "c" give 2.
     */
    public int getLineCount(int columnIndex) {
        for (int r = 0; r < table.size(); r++) {
            String[] line = table.get(r);
            if (line[columnIndex] == null) {
                return r;
            }
        }

        return table.size();
    }

    /**
     * Signs other than "=" compare numerically; "=" compares text, so "1.0" does not equal "1". An
     * unknown sign, a parse failure or null input accepts.
     */
    public boolean acceptsFilter(String sign, String valToFilter, String value) {
        boolean accepts = true;
        try {
            switch (sign) {
            case "=":
                accepts = valToFilter.equals(value);
                break;
            case "<":
                accepts = Double.parseDouble(valToFilter) < Double.parseDouble(value);
                break;
            case "<=":
                accepts = Double.parseDouble(valToFilter) <= Double.parseDouble(value);
                break;
            case ">":
                accepts = Double.parseDouble(valToFilter) > Double.parseDouble(value);
                break;
            case ">=":
                accepts = Double.parseDouble(valToFilter) >= Double.parseDouble(value);
                break;
            }

            return accepts;
        } catch (Exception e) {
            return true;
        }
    }

    private void addConversion(String from, String to) {
        if (this.conversion.containsKey(from) == false)
            conversion.put(from, new ArrayList<String>());

        this.conversion.get(from).add(to);
    }

    /**
     * Returns the column's position in its table's JSON array: the table's first header column
     * holds the key and gives -1. A name absent from the header gives -2 or less, which
     * addJsonData treats as no rule.
     */
    private int getDataArrayIndex(String tableDotColumn) {
        int offset = 0;
        // tableDotColumn=table.columnを想定
        for (String column : header) {
            if (column.startsWith(tableDotColumn.split(Pattern.quote("."))[0] + ".")) {
                offset = header.indexOf(column);
                break;
            }
        }

        return header.indexOf(tableDotColumn) - offset - 1;
    }
}
