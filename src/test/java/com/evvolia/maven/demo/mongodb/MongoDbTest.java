/*
 * Runs MongoDb queries against the example collection mongodb and against small collections built
 * in each test. It also checks that DataObject's escaped subkeys survive a round trip through
 * Gson, a Document and JSON.
 */
package com.evvolia.maven.demo.mongodb;

import static com.evvolia.maven.TestSupport.*;
import static org.junit.Assert.*;

import com.evvolia.maven.model.DataObject;
import com.google.gson.Gson;
import com.mongodb.DBObject;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.json.JsonObject;
import javax.json.JsonValue;

import org.bson.Document;
import org.junit.BeforeClass;
import org.junit.Test;

public class MongoDbTest {
    /**
     * Created once for the class, and it reads the data that importExampleData imports once.
     */
    private static MongoDb mongoDb = new MongoDb();

    @BeforeClass
    public static void importExampleData() throws Exception {
        importExample("mongodb");
    }

    private static String names(List<? extends JsonValue> values) {
        // Reduces a result to a sorted set of names, so order and duplicates do not affect the
        // comparison.
        return new TreeSet<>(values.stream().map(v -> ((JsonObject) v).getString("name")).collect(Collectors.toList())).toString();
    }

    @Test
    public void filteredSearchAppliesAndOrAndAnEmptySearchReturnsAll() {
        // The ? matches one character, so AB00? covers all three keys and the amount condition
        // removes AB003.
        assertEquals("[AB001, AB002]", names(mongoDb.getFilteredJsonObjectArray("mongodb", "受注.金額>100000 name=AB00?", "and")));
        assertEquals("[AB001, AB003]", names(mongoDb.getFilteredJsonObjectArray("mongodb", "count.稼働=2 name=AB003", "or")));
        assertEquals("[AB001, AB002, AB003]", names(mongoDb.getFilteredJsonObjectArray("mongodb", "", "and")));
        // 先頭や連続の空白は区切りとして読み飛ばす
        assertEquals("[AB001, AB002]", names(mongoDb.getFilteredJsonObjectArray("mongodb", " 受注.金額>100000  name=AB00?", "and")));
        // or では名前の条件と値の条件のどちらかに合えばよい
        assertEquals("[AB001, AB002, AB003]", names(mongoDb.getFilteredJsonObjectArray("mongodb", "受注.金額>100000 name=AB003", "or")));
    }

    @Test
    public void valueConditionsReadTheirOwnTableWhenOneTableNameStartsWithAnother() {
        // 受注明細 begins with 受注, and P2's 受注明細 value 500 would pass 受注.金額>100 if read from the wrong
        // table. Only P1, whose 受注 amount is 300, may match.
        db().getCollection("prefix").insertMany(Arrays.asList(
                new Document("header", Arrays.asList("id ", "受注明細.番号", "受注明細.番号", "受注明細.数量", "受注.受注日", "受注.受注日", "受注.金額")),
                Document.parse("{name: 'P1', map: {受注明細: {'1': ['1', '5']}, 受注: {'20200101': ['20200101', '300']}}}"),
                Document.parse("{name: 'P2', map: {受注明細: {'1': ['1', '500']}, 受注: {'20200101': ['20200101', '50']}}}")));
        assertEquals("[P1]", names(mongoDb.getFilteredJsonObjectArray("prefix", "受注.金額>100", "and")));
    }

    @Test
    public void idLookupGivesTheDocumentOrNull() {
        assertEquals("AB001", mongoDb.getJsonObjectWithId("AB001", "mongodb").getString("name"));
        assertNull(mongoDb.getJsonObjectWithId("AB999", "mongodb"));
    }

    @Test
    public void valueListAndOrgJsonArrayReadEveryDocument() {
        List<JsonValue> values = mongoDb.getJsonValueList("name", "mongodb");
        // There are four values for three keys because the collection also holds one document with
        // no name, which gives the null.
        assertEquals(4, values.size());
        assertTrue(values.contains(null));
        assertEquals(4, mongoDb.getAllDateReturnOrgJsonArray("mongodb").length());
    }

    @Test
    public void jsonObjectsKeepOnlyDocumentsWhoseFirstOrderDateIsAfter2000() {
        // The first document carries only header and isCompleted. The document with only 稼働 has no
        // 受注 date and is left out as well.
        db().getCollection("orders").insertMany(Arrays.asList(
                new Document("header", Arrays.asList("id ")).append("isCompleted", true),
                Document.parse("{name: 'old', map: {受注: {'19991231': ['old', '19991231', '1']}}}"),
                Document.parse("{name: 'new', map: {受注: {'20200101': ['new', '20200101', '1']}}}"),
                Document.parse("{name: 'none', map: {稼働: {'20200101': ['none', '20200101', '1', '1']}}}")));
        assertEquals("[new]", names(mongoDb.getJsonObjects("orders")));
    }

    @Test
    public void escapedSubkeysAreRestoredAndJsonConvertsBackToADocument() {
        DataObject data = new DataObject("AB001");
        data.add("受注", "2020.01.05", Arrays.asList("a"));
        data.add("受注", "$1", Arrays.asList("b"));
        data.add("受注", "2020.01.05", Arrays.asList("c"));
        // Gson writes the escaped keys, and convertDocumentToJson turns [dot] and [doller] back
        // into . and $ while keeping insertion order.
        JsonObject json = MongoDb.convertDocumentToJson(Document.parse(new Gson().toJson(data)));
        assertEquals(Arrays.asList("2020.01.05", "$1", "2020.01.05#1"), json.getJsonObject("map").getJsonObject("受注").keySet().stream().collect(Collectors.toList()));
        // The third add collided with the first key after escaping, so its value c sits under the
        // #1 key.
        assertEquals("c", json.getJsonObject("map").getJsonObject("受注").getJsonArray("2020.01.05#1").getString(0));

        DBObject dbObject = MongoDb.convertJsonToDocument(json);
        assertEquals("AB001", dbObject.get("name"));
        // count.受注 is 3 because every add is counted, renamed duplicates included.
        assertEquals(3, ((DBObject) dbObject.get("count")).get("受注"));
    }
}
