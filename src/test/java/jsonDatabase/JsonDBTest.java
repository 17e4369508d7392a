/*
 * Imports the example data once and reads it back through JsonDB and JsonDataObject, checking ids,
 * table names, the per-table headers derived from the stored header document, and the rows of one
 * id. A second case builds a header-only collection by hand to check how headers are split when
 * one table name starts with another.
 */
package jsonDatabase;

import static com.evvolia.maven.TestSupport.db;
import static com.evvolia.maven.TestSupport.importExample;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.bson.Document;
import org.junit.BeforeClass;
import org.junit.Test;

public class JsonDBTest {
    /**
     * This instance is shared by every test in the class, so no test may write to the jsondb
     * collection.
     */
    private static JsonDB db;

    @BeforeClass
    public static void importExampleData() throws Exception {
        importExample("jsondb");
        db = new JsonDB();
        db.setCollectionName("jsondb");
    }

    @Test
    public void readsIdsTablesHeadersAndRowsOfAnImportedCollection() {
        // getAllId gives no asserted order, so the ids are sorted through a TreeSet before
        // comparing.
        assertEquals("[AB001, AB002, AB003]", new TreeSet<>(db.getAllId()).toString());
        assertEquals(2, db.getAllId(2).size());
        assertEquals(Arrays.asList("車両", "受注", "稼働"), db.getTableNames());
        assertEquals(Arrays.asList("機番", "受注日", "金額"), db.getHeader("受注"));
        assertEquals("受注日", db.getSubkeyHeader("受注"));
        assertEquals(2, db.getHeaderIndex("受注", "金額"));
        // JsonDB reports an unknown column as -1, while JsonDataObject.getIndexOf reports it as
        // null.
        assertEquals(-1, db.getHeaderIndex("受注", "ない"));

        JsonDataObject data = db.getJsonDataObject("AB001");
        assertEquals("[受注, 稼働, 車両]", new TreeSet<>(data.getTableList()).toString());
        assertEquals(Arrays.asList("機番", "稼働日", "稼働時間", "累計時間"), data.getTableHeader("稼働"));
        assertEquals("[20200105, 20200310, 20200310#1]", new TreeSet<>(data.getTableData("受注").keySet()).toString());
        assertEquals(Arrays.asList("AB001", "20200310", "8000"), data.getTableData("受注").get("20200310#1"));
    }

    @Test
    public void headersOfATableWhoseNameStartsAnotherTableNameKeepToTheirOwnColumns() {
        // The document holds only a header, which is enough for getHeader and getSubkeyHeader.
        db().getCollection("jsonprefix").insertOne(new Document("header",
                Arrays.asList("id ", "受注明細.番号", "受注明細.番号", "受注明細.数量", "受注.受注日", "受注.受注日", "受注.金額")));
        JsonDB prefix = new JsonDB();
        prefix.setCollectionName("jsonprefix");
        // The sub key column 受注日 appears twice in the header but once here, and the 受注明細 columns
        // are left out.
        assertEquals(Arrays.asList("受注日", "金額"), prefix.getHeader("受注"));
        assertEquals("受注日", prefix.getSubkeyHeader("受注"));
    }

    @Test
    public void dataObjectFindsColumnsAndPicksColumnsFromEveryRow() {
        JsonDataObject data = db.getJsonDataObject("AB001");
        assertEquals(Integer.valueOf(2), data.getIndexOf("受注", "金額"));
        assertNull(data.getIndexOf("受注", "ない"));
        assertNull(data.getIndexOf("ない", "金額"));

        Map<String, List<String>> expected = new HashMap<>();
        expected.put("20200105", Arrays.asList("120000", "AB001"));
        expected.put("20200310", Arrays.asList("45000", "AB001"));
        expected.put("20200310#1", Arrays.asList("8000", "AB001"));
        // Columns are picked in the order given, so the row AB001,20200310,8000 under key
        // 20200310#1 becomes [8000, AB001].
        assertEquals(expected, data.getFilteredTableData("受注", Arrays.asList(2, 0)));
    }
}
