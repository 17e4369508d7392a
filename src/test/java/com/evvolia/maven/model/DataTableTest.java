/*
 * Checks how DataTable flattens one imported record (a name plus a map of tables whose rows are
 * keyed by sub key) into lines laid out by a header of table.column names, including the optional
 * rules that link rows of one table to another.
 */
package com.evvolia.maven.model;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.util.Arrays;

import javax.json.Json;
import javax.json.JsonObject;

import org.junit.Test;

public class DataTableTest {

    /**
     * Swaps single quotes for double quotes so JSON can be written in Java literals without
     * escaping, which means test values cannot hold an apostrophe.
     */
    private static JsonObject json(String text) {
        return Json.createReader(new StringReader(text.replace('\'', '"'))).readObject();
    }

    @Test
    public void eachTableFillsItsOwnColumnsWhenOneNameStartsWithAnother() {
        // 受注明細 begins with 受注, so each table's columns must be matched by its full name and not by
        // prefix.
        DataTable table = new DataTable(Arrays.asList("id ", "受注明細.番号", "受注明細.番号", "受注明細.数量", "受注.受注日", "受注.受注日", "受注.金額"));
        table.addJsonData(json("{'name':'X','map':{'受注':{'20200101':['20200101','100']},'受注明細':{'1':['1','5']}}}"));
        // Trace: X fills id, the 受注明細 row ['1','5'] gives 1,1,5 and the 受注 row ['20200101','100']
        // gives 20200101,20200101,100.
        assertEquals(Arrays.asList("X", "1", "1", "5", "20200101", "20200101", "100"), Arrays.asList(table.getLine(0)));
        // Each table has one row, so there is one line and getLine returns null past it.
        assertNull(table.getLine(1));
    }

    @Test
    public void aDateLinkedToTwoValuesGetsOneRowForEachAndAMissingRuleColumnLinksNothing() {
        DataTable table = new DataTable(Arrays.asList("id ", "受注.受注日", "受注.機番", "受注.受注日", "稼働.累計時間", "稼働.機番", "稼働.稼働日", "稼働.累計時間"));
        JsonObject obj = json("{'name':'X','map':{'受注':{'20200310':['X','20200310']},'稼働':{'1200':['X','20200310','1200'],'1450':['X','20200310','1450']}}}");
        // Date 20200310 matches two 稼働 rows (1200 and 1450), so the link yields two lines.
        table.addJsonData(obj, null, "受注.受注日", "稼働.稼働日->稼働.累計時間");
        assertEquals("1200", table.getLine(0)[1]);
        assertEquals("1450", table.getLine(1)[1]);
        assertNull(table.getLine(2));

        DataTable missing = new DataTable(table.getHeader());
        // 稼働.ない is not in the header, so the first line's column 1 stays null, while the second
        // line still carries 1450 in 稼働.累計時間.
        missing.addJsonData(obj, null, "受注.受注日", "稼働.稼働日->稼働.ない");
        assertNull(missing.getLine(0)[1]);
        assertEquals("1450", missing.getLine(1)[4]);
    }
}
