/*
 * Holds one column/operator/value filter read by DataTable.addJsonData; getFilterName joins them,
 * e.g. "t.a", ">=", "5" gives "t.a>=5".
 */
package com.evvolia.maven.model;

public class CsvValueFilter {
    String targetColumn;
    String sign;
    String value;

    public CsvValueFilter(String column, String sign, String value) {
        this.targetColumn = column;
        this.sign = sign;
        this.value = value;
    }

    public String getFilterName() {
        return this.targetColumn + this.sign + this.value;
    }
}
