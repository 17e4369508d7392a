/*
 * Reads records from a local MongoDB database and turns them into javax.json objects, with a small
 * search language for filtering them. Query methods open their own MongoClient to HOST:PORT, use
 * DATABASE_NAME and close the client before returning. Search input is split into
 * whitespace-separated terms such as var=val, var<val or var>val. Plain names and "count." terms
 * become MongoDB filters, while other "table.column" terms are checked in Java against each
 * document's "map" tables, using column positions taken from the collection's header document and
 * cached in headerMap. Keys holding "[dot]" or "[doller]" are turned back into "." and "$" during
 * conversion.
 */
package com.evvolia.maven.demo.mongodb;

import com.evvolia.maven.model.Config;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoTimeoutException;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.MongoIterable;
import com.mongodb.client.model.Filters;
import com.mongodb.util.JSON;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonReader;
import javax.json.JsonValue;
import javax.json.JsonWriter;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.json.JSONArray;

public class MongoDb{
    // mogodbのサーバーアドレス情報
    String HOST = "localhost";
    /**
     * HOST, PORT and DATABASE_NAME are read on every call, so changing them on an instance
     * redirects all later queries; 27017 is MongoDB's default port.
     */
    int PORT = 27017;

    // 対象のデータベース
    String DATABASE_NAME = "json";

    // 各jsonファイルのheaderを保存するマップ。高速化のためキャッシュ
    Map<String, JsonArray> headerMap = new HashMap<String, JsonArray>();


    /**
     * Returns every document in the collection with no field filter and no cap, each Document put
     * into the org.json array as it is; the count printed afterwards comes from a separate server
     * query.
     */
    public JSONArray getAllDateReturnOrgJsonArray(String collectionName) {
        JSONArray ja = new JSONArray();

        try (MongoClient mongoClient = new MongoClient(this.HOST, this.PORT)){
            MongoDatabase database = mongoClient.getDatabase(this.DATABASE_NAME);
            MongoCollection<Document> coll = database.getCollection(collectionName);

            FindIterable<Document> iterator = coll.find();
            try (MongoCursor<Document> cursor = iterator.iterator()) {
                while (cursor.hasNext()) {
                    ja.put(cursor.next());
                }
            }

            // カウントを取得
            long count = coll.count();
            System.out.println(count + "件");
        }

        return ja;
    }


    // 完成フラグが立っているコレクションの名前のリストを返す
    public ArrayList<String> getAllCollectionNames() {
        ArrayList<String> collNames = new ArrayList<>();

        // A MongoTimeoutException makes the method return null rather than an empty list, so
        // callers must tell "server unreachable" (null) apart from "no completed collections"
        // (empty).
        try {
            try (MongoClient mongoClient = new MongoClient(this.HOST, this.PORT)) {
                MongoDatabase database = mongoClient.getDatabase(this.DATABASE_NAME);
                MongoIterable<String> collections = database.listCollectionNames();

                if (collections != null) {
                    MongoCursor<String> cursor = collections.iterator();
                    while (cursor.hasNext()) {
                        String collName = cursor.next();

                        // Only the first document that has an isCompleted field is read; a
                        // collection is listed only when that field is true, and a missing
                        // document or a false value skips it.
                        Document header = database.getCollection(collName)
                                .find(Filters.exists("isCompleted"))
                                .first();
                        if (header == null || !header.getBoolean("isCompleted", false)) {
                            continue;
                        }

                        collNames.add(collName);
                    }
                }
            }
        } catch (MongoTimeoutException e) {
            return null;
        }

        return collNames;
    }

    // 全データを返す（JsonObject
    public ArrayList<JsonObject> getAllDataReturnJavaxJsonObjectArray(String collectionName) {
        ArrayList<JsonObject> arrayJsonObjects = new ArrayList<>();

        try (MongoClient mongoClient = new MongoClient(this.HOST, this.PORT)){
            MongoDatabase database = mongoClient.getDatabase(this.DATABASE_NAME);
            // An empty name gives an empty list, but this check runs after the client is opened,
            // and a null name throws NullPointerException here.
            if (collectionName.equals("")){
                return arrayJsonObjects;
            }
            MongoCollection<Document> coll = database.getCollection(collectionName);

            int n = 0;
            // Only documents with a name field are returned.
            FindIterable<Document> iterator = coll.find(Filters.exists("name"));
            try (MongoCursor<Document> cursor = iterator.iterator()) {
                // The test n <= 1000 lets n reach 1001, so at most 1001 objects are returned.
                while (cursor.hasNext() && n <= 1000) {
                    JsonObject jsonObject = MongoDb.convertDocumentToJson(cursor.next());
                    arrayJsonObjects.add(jsonObject);
                    n++;
                }
            }
        }

        return arrayJsonObjects;
    }


    // 指定したkeyに入るvalueの一覧のリストを返す
    public ArrayList<JsonValue> getJsonValueList(String key, String collectionName) {
        ArrayList<JsonValue> arrayJsonValues = new ArrayList<>();

        try (MongoClient mongoClient = new MongoClient(this.HOST, this.PORT)){
            MongoDatabase database = mongoClient.getDatabase(this.DATABASE_NAME);
            MongoCollection<Document> coll = database.getCollection(collectionName);

            int n = 0;
            // Unlike the other readers this query has no name filter, so every document is read;
            // get(key) yields null when a document lacks the key and that null is still added, so
            // the list has one entry per document read.
            FindIterable<Document> iterator = coll.find();
            try (MongoCursor<Document> cursor = iterator.iterator()) {
                while (cursor.hasNext() && n <= 1000) {
                    JsonObject jsonObject = MongoDb.convertDocumentToJson(cursor.next());

                    JsonValue jsonValue = jsonObject.get(key);
                    arrayJsonValues.add(jsonValue);

                    n++;
                }
            }
        }

        return arrayJsonValues;
    }


    // 検索条件からフィルターと値条件を作成する mode: and or
    public void getFilter(String collectionName, String searchInput, String mode, List<Bson> mongofilters, List<String> valueConditions) {

        // Builds the same filters as getFilteredJsonObjectArray but runs no query: mongofilters
        // and valueConditions are outputs, cleared and refilled only when the input has conditions
        // and mode is "and" or "or", and left untouched otherwise.
        List<String> infoConditions = new ArrayList<>();
        List<String> lvalueConditions = new ArrayList<>();

        splitSearchInputToConditions(searchInput, infoConditions, lvalueConditions);

        // splitSearchInputToConditions stops at the first invalid term but keeps the terms it
        // already accepted, so a bad term at the start leaves both lists empty and returns here.
        if (infoConditions.isEmpty() && lvalueConditions.isEmpty()) {
            return ;
        }

        // ステップ1. 名前やカウントについて完全一致検索
        List<Bson> filters = infoConditions.stream()
                .map(this::convertConditionToFilter)
                .collect(Collectors.toList());
        Bson filter;
        if (mode.equals("and")) {
            filter = Filters.and(filters);
        } else if (mode.equals("or")) {
            filter = Filters.or(filters);
            // 値条件だけを満たすドキュメントも含めるため、値条件に合う_idを名前・カウント条件とorでつなぐ
            if (!filters.isEmpty() && !lvalueConditions.isEmpty()) {
                // Value conditions cannot be expressed in MongoDB, so in "or" mode the ids of
                // documents passing them are scanned first and ORed with the name/count filter;
                // the list is then cleared so the later Java check does not reject documents that
                // matched only by name or count. Example: "name=A* 受注.金額>100" also admits a
                // document named "B1" whose 金額 row holds 150.
                filter = Filters.or(filter, Filters.in("_id", getIdsMatchingValueConditions(collectionName, lvalueConditions)));
                lvalueConditions.clear();
            }
        } else {
            System.out.println("mode error");
            return ;
        }

        // フィルターを変数に保存
        mongofilters.clear();
        // The name/count filter is added only when there is at least one such term, so an and/or
        // over an empty list never reaches MongoDB.
        if(!filters.isEmpty()) {
            mongofilters.add(filter);
        }
        // exists("name") is always appended, so mongofilters is never empty after a successful
        // call and Filters.and over it always has an argument.
        mongofilters.add(Filters.exists("name"));
        valueConditions.clear();
        valueConditions.addAll(lvalueConditions);

    }


    // クエリを実行する mode: and or
    public List<JsonObject> getFilteredJsonObjectArray(String collectionName, String searchInput, String mode) {
        List<JsonObject> jsonObjects = new ArrayList<>();

        List<String> infoConditions = new ArrayList<>();
        List<String> valueConditions = new ArrayList<>();

        splitSearchInputToConditions(searchInput, infoConditions, valueConditions);

        // Blank input, or input whose first term is invalid, falls back to the plain listing of
        // all named documents.
        if (infoConditions.isEmpty() && valueConditions.isEmpty()) {
            return this.getAllDataReturnJavaxJsonObjectArray(collectionName);
        }

        // ステップ1. 名前やカウントについて完全一致検索
        List<Bson> filters = infoConditions.stream()
                .map(this::convertConditionToFilter)
                .collect(Collectors.toList());
        Bson filter;
        if (mode.equals("and")) {
            filter = Filters.and(filters);
        } else if (mode.equals("or")) {
            filter = Filters.or(filters);
            // 値条件だけを満たすドキュメントも含めるため、値条件に合う_idを名前・カウント条件とorでつなぐ
            if (!filters.isEmpty() && !valueConditions.isEmpty()) {
                filter = Filters.or(filter, Filters.in("_id", getIdsMatchingValueConditions(collectionName, valueConditions)));
                valueConditions.clear();
            }
        } else {
            // Any mode other than "and" or "or" yields an empty list without touching the
            // database.
            System.out.println("mode error");
            return jsonObjects;
        }
        List<Bson> mongofilters = new ArrayList<>();
        if(!filters.isEmpty()) {
            mongofilters.add(filter);
        }
        mongofilters.add(Filters.exists("name"));

        // ステップ2. 値バリューについて部分一致検索
        try (MongoClient mongoClient = new MongoClient(this.HOST, this.PORT)){
            MongoDatabase database = mongoClient.getDatabase(this.DATABASE_NAME);
            MongoCollection<Document> coll = database.getCollection(collectionName);

            int n = 0;
            FindIterable<Document> iterator = coll.find(Filters.and(mongofilters));
            try (MongoCursor<Document> cursor = iterator.iterator()) {
                while (cursor.hasNext() && n <= 1000) {
                    JsonObject jsonObject = MongoDb.convertDocumentToJson(cursor.next());
                    // n counts only documents that pass the value check, so the cursor may read
                    // far more than 1001 documents before the cap is reached.
                    if (this.checkValueConditions(jsonObject, valueConditions, collectionName, mode)) {
                        jsonObjects.add(jsonObject);
                        n++;
                    }
                }
            }

            // The message is chosen from n alone; 1000 or more hits prints the "1000 or more"
            // text.
            if (n >= 1000) {
                System.out.println("1000件以上ヒットしました");
            } else {
                System.out.println(n + "件ヒットしました");
            }
        }

        return jsonObjects;
    }


    // コレクションデータを取得する（受注の最初のキーが20000000より大きい日付のものだけ）
    public ArrayList<JsonObject> getJsonObjects(String collectionName) {
        ArrayList<JsonObject> arrayJsonObjects = new ArrayList<JsonObject>();

        try (MongoClient mongoClient = new MongoClient(this.HOST, this.PORT)){
            MongoDatabase database = mongoClient.getDatabase(this.DATABASE_NAME);
            MongoCollection<Document> coll = database.getCollection(collectionName);

            int n = 0;
            FindIterable<Document> iterator = coll.find(Filters.exists("name"));
            try (MongoCursor<Document> cursor = iterator.iterator()) {
                while (cursor.hasNext() && n <= 1000) {
                    JsonObject jsonObject = MongoDb.convertDocumentToJson(cursor.next());
                    // Each named document must have a map object; documents whose map has no 受注
                    // table are skipped.
                    JsonObject table = jsonObject.getJsonObject("map").getJsonObject("受注");
                    if (table == null) {
                        continue;
                    }
                    // Only the first key of the 受注 table is parsed as an integer and compared,
                    // e.g. "20190401" keeps the document and "19991231" skips it; a table with no
                    // keys is kept, and a non-numeric first key throws NumberFormatException.
                    Iterator<String> keyIterator = table.keySet().iterator();
                    if (keyIterator.hasNext()) {
                        String strDate = keyIterator.next();
                        if (Integer.parseInt(strDate) <= 20000000) {
                            continue;
                        }
                    }
                    arrayJsonObjects.add(jsonObject);
                    n++;
                }
            }

            // カウントを取得
            long count = coll.count();
            System.out.println(count + "件");
        }

        return arrayJsonObjects;
    }

    // 値条件のいずれかを満たすドキュメントの_idを集める
    private List<Object> getIdsMatchingValueConditions(String collectionName, List<String> valueConditions) {
        // Scans every named document with no cap, converting each one and testing it in "or" mode,
        // because this helper is called only from the "or" branches.
        List<Object> ids = new ArrayList<>();
        try (MongoClient mongoClient = new MongoClient(this.HOST, this.PORT)){
            MongoCollection<Document> coll = mongoClient.getDatabase(this.DATABASE_NAME).getCollection(collectionName);
            for (Document doc : coll.find(Filters.exists("name"))) {
                if (this.checkValueConditions(MongoDb.convertDocumentToJson(doc), valueConditions, collectionName, "or")) {
                    ids.add(doc.get("_id"));
                }
            }
        }
        return ids;
    }

    // データ内部の値が値条件を満たすかどうかを判定する
    public boolean checkValueConditions(JsonObject jsonObject, List<String> valueConditions, String collectionName, String mode) {
        // graph.conf is loaded again on every call, once per document being checked.
        Config graphConf = new Config("graph.conf");
        List<String> dateColumns = null;
        // Without date_columns in graph.conf no column is treated as a date.
        if(graphConf.get("date_columns") != null){
            dateColumns = Arrays.asList(graphConf.get("date_columns").split(","));
        }else{
            dateColumns = new ArrayList<>();
        }
        // An empty condition list passes every document, though the config file has already been
        // read by this point.
        if (valueConditions.isEmpty()) {
            return true;
        }
        List<Boolean> checkResults = new ArrayList<>();
        for (String condition : valueConditions) {
            boolean isOk = false;
            // Conditions come from splitSearchInputToConditions, which guarantees exactly one
            // operator, so [1] exists; a variable without a dot would fail in getColumnIndex.
            String var = condition.split("=|<|>")[0];
            String val = condition.split("=|<|>")[1];
            String table = var.split(Pattern.quote("."))[0];

            // A column counts as a date only when its full "table.column" text appears in the
            // comma-separated date_columns list.
            boolean isOnDate = dateColumns.contains(var);
            int index = getColumnIndex(var, collectionName);
            // Terms whose column is not found in the header add no result at all; if every term is
            // skipped, checkResults stays empty and the document passes below.
            if (index == -1) {
                continue;
            }
            int conditionDate = 0;
            if (isOnDate) {
                // Slashes and hyphens are removed before parsing, e.g. "2019/04/01" or
                // "2019-04-01" both become 20190401.
                conditionDate = Integer.parseInt(val.replace("/", "").replace("-", ""));
            }

            // When the document has no such table, isOk stays false for this term.
            if (jsonObject.getJsonObject("map").containsKey(table)) {
                JsonObject data = jsonObject.getJsonObject("map").getJsonObject(table);
                // Each key of the table holds one array of cells, and the term is met as soon as
                // any one of those arrays satisfies it.
                Iterator<String> iterator = data.keySet().iterator();
                while(iterator.hasNext()) {
                    String subkey = iterator.next();
                    JsonArray jsonArray = data.getJsonArray(subkey);
                    boolean has = false;

                    if (isOnDate) {
                        int date = Integer.parseInt(jsonArray.getString(index).replace("/", "").replace("-", ""));
                        // Each term contains exactly one operator, so only one of these three
                        // tests sets has.
                        if (condition.contains("=")) {
                            has = date == conditionDate;
                        }
                        if (condition.contains("<")) {
                            has = date < conditionDate;
                        }
                        if (condition.contains(">")) {
                            has = date > conditionDate;
                        }
                    } else {
                        String leftValue = jsonArray.getString(index);
                        if (condition.contains("=")) {
                            // "=" on a non-date column is a whole-string wildcard match; "A*"
                            // matches "ABC" but not "A", because * becomes .+ and needs at least
                            // one character.
                            has = leftValue.matches(wildcardToRegex(val));
                        }
                        if (condition.contains("<")) {
                            // "<" and ">" on non-date columns compare as doubles, so a cell or
                            // value that is not numeric throws NumberFormatException.
                            has = Double.parseDouble(leftValue) < Double.parseDouble(val);
                        }
                        if (condition.contains(">")) {
                            has = Double.parseDouble(leftValue) > Double.parseDouble(val);
                        }
                    }
                    if (has) {
                        isOk = true;
                        break;
                    }
                }
            }
            checkResults.add(isOk);
        }
        if (checkResults.isEmpty()) {
            return true;
        }

        // "and" needs every recorded term to pass, "or" needs at least one, and any other mode
        // passes the document.
        switch (mode) {
            case "and":
                for (boolean value: checkResults) {
                    if (!value) {
                        return false;
                    }
                }
                return true;
            case "or":
                for (boolean value: checkResults) {
                    if (value) {
                        return true;
                    }
                }
                return false;
            default:
                return true;

        }
    }

    /**
     * Splits the search text on single ASCII whitespace characters or full-width spaces, then
     * sorts each term into name/count conditions for MongoDB or table value conditions for the
     * Java check.
     */
    private void splitSearchInputToConditions(String searchInput, List<String> infoConditions, List<String> valueConditions) {
        // 空白とかで分割
        String[] conditions = searchInput.split("\\s|　");

        for (String condition : conditions) {
            // 連続した空白や先頭の空白による空のトークンは飛ばす
            if (condition.isEmpty()) {
                continue;
            }
            // Operators are counted from the split length, and String.split drops trailing empty
            // parts: "a=b" gives 1, "a=b=c" gives 2, and "a=" gives 0, so both of the last two are
            // rejected.
            int count = condition.split("=|<|>").length - 1;

            if (count != 1) {
                System.out.println("入力値が不正です");
                // Returning here also drops every term after the invalid one, while terms accepted
                // earlier stay in the lists.
                return ;
            }

            String var = condition.split("=|<|>")[0];
            String val = condition.split("=|<|>")[1];

            // カラ名にドットが複数入ってる場合(本来２つまで)
            if (var.split(Pattern.quote(".")).length > 2) {
                System.out.println("入力値が不正です");
                return ;
            }

            // 名前カウント条件 or データ内部の値条件
            if (var.contains(".")) {
                // "count.x" terms go to MongoDB like plain names such as "name=foo"; any other
                // dotted term is a value condition checked in Java.
                if ("count".equals(var.split(Pattern.quote("."))[0])) {
                    infoConditions.add(condition);
                } else {
                    valueConditions.add(condition);
                }
            } else {
                infoConditions.add(condition);
            }
        }
    }

    private Bson convertConditionToFilter(String condition) {
        String var = condition.split("=|<|>")[0];
        String val = condition.split("=|<|>")[1];

        // The escaped wildcard pattern is used for "=" matches; the replaced val below feeds the
        // count parse and the "<" and ">" filters.
        String pattern = wildcardToRegex(val);

        // ワイルドカード(*?)→正規表現(.+ .)に変換
        val = val.replace("*", ".+").replace("?", ".");

        // 特定のキーならintに変換してみる
        if (var.contains("count")) {
            try {
                int intVal = Integer.parseInt(val);
                if (condition.contains("=")) {
                    return Filters.eq(var, intVal);
                }
                if (condition.contains("<")) {
                    return Filters.lt(var, intVal);
                }
                if (condition.contains(">")) {
                    return Filters.gt(var, intVal);
                }
            } catch (NumberFormatException e) {
                System.out.println("countは整数で指定してください");
            }

        }

        // 完全一致を保証するやつ
        if (condition.contains("=")) {
            // 前後にパターン語句をつける
            val = "^" + pattern + "$";
            // The pattern is anchored at both ends, so "=A*" becomes "^\QA\E.+$" and must match
            // the whole field value.
            return Filters.regex(var, val);
        }
        if (condition.contains("<")) {
            // For fields not handled as integers, "<" and ">" compare the value as a string in
            // MongoDB.
            return Filters.lt(var, val);
        }
        if (condition.contains(">")) {
            return Filters.gt(var, val);
        }

        // ここには来ないはず
        return null;
    }

    // ワイルドカード(*?)を正規表現(.+ .)に変換し、それ以外の文字はそのままの文字として扱う
    private static String wildcardToRegex(String value) {
        // Letters between wildcards are gathered and quoted as one block, e.g. "a*b?" becomes
        // "\Qa\E.+\Qb\E.", so regex characters in the input are taken literally.
        StringBuilder regex = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (c == '*' || c == '?') {
                if (literal.length() > 0) {
                    regex.append(Pattern.quote(literal.toString()));
                    literal.setLength(0);
                }
                regex.append(c == '*' ? ".+" : ".");
            } else {
                literal.append(c);
            }
        }
        if (literal.length() > 0) {
            regex.append(Pattern.quote(literal.toString()));
        }
        return regex.toString();
    }


    // header部分のデータを取得する
    public JsonObject getHeaderData(String collectionName) {
        // Returns the first document having a header field; its "header" array is what
        // getColumnIndex caches.
        try (MongoClient mongoClient = new MongoClient(this.HOST, this.PORT)){
            MongoDatabase database = mongoClient.getDatabase(this.DATABASE_NAME);
            MongoCollection<Document> coll = database.getCollection(collectionName);

            Document doc = coll.find(Filters.exists("header")).first();
            return MongoDb.convertDocumentToJson(doc);
        }
    }

    // nameが指定のidと一致するデータを取得する
    public JsonObject getJsonObjectWithId(String id, String collectionName) {
        try (MongoClient mongoClient = new MongoClient(this.HOST, this.PORT)){
            MongoDatabase database = mongoClient.getDatabase(this.DATABASE_NAME);
            MongoCollection<Document> coll = database.getCollection(collectionName);

            Document doc = coll.find(Filters.eq("name", id)).first();
            // 該当するidがなければnullを返す
            return doc == null ? null : MongoDb.convertDocumentToJson(doc);
        }
    }

    /**
     * mongodbから読み込んだDocumentをJsonObjectに変換する
     * @param bson mongodbから読み込んだDocument
     * @return 変換後のJsonObject（キー内の[dot]と[doller]は元の文字に戻す）
     */
    public static JsonObject convertDocumentToJson(Document bson) {
        JsonObject obj = null;

        // bson must not be null; getHeaderData passes first(), which is null when the collection
        // has no header document, and that fails here.
        try (StringReader sReader = new StringReader(bson.toJson()); JsonReader reader = Json.createReader(sReader);) {
            obj = reader.readObject();

            // [doller]と[dot]の変換
            if (obj.containsKey("map")) {
                // The tables are scanned only until the first subkey with a placeholder is found;
                // when none has one, the parsed object is returned unchanged with all its fields.
                JsonObject map = obj.getJsonObject("map");
                outer:
                for (String table : map.keySet()) {
                    JsonObject tableObj = map.getJsonObject(table);

                    for (String subkey : tableObj.keySet()) {
                        if (subkey.contains("[dot]") || subkey.contains("[doller]")) {
                            // rebuildJsonObject keeps only name, count and map, so other top-level
                            // fields such as _id are left out of the result in this case.
                            obj = rebuildJsonObject(obj);
                            break outer;
                        }
                    }
                }
            }
        }

        return obj;
    }

    /**
     * Only the second-level keys inside each table are rewritten, e.g. "1[dot]5" becomes "1.5";
     * table names and cell arrays are copied unchanged, and name and count must be present in obj.
     */
    public static JsonObject rebuildJsonObject(JsonObject obj) {
        JsonObjectBuilder builder = Json.createObjectBuilder();
        JsonObject map = obj.getJsonObject("map");

        for (String table : map.keySet()) {
            JsonObject tableObj = map.getJsonObject(table);

            JsonObjectBuilder tableBuilder = Json.createObjectBuilder();
            for (String subkey : tableObj.keySet()) {
                if (subkey.contains("[dot]") || subkey.contains("[doller]")) {
                    String trueSubkey = subkey.replace("[dot]", ".").replace("[doller]", "$");
                    tableBuilder.add(trueSubkey, tableObj.get(subkey));
                } else {
                    tableBuilder.add(subkey, tableObj.get(subkey));
                }
            }

            builder.add(table, tableBuilder.build());
        }

        return Json.createObjectBuilder()
                .add("name", obj.get("name"))
                .add("count", obj.get("count"))
                .add("map", builder.build())
                .build();
    }

    /**
     * JSONの内容が記述されたオブジェクトを、格納された値を持つmongodb読み込み可能なオブジェクトに変換する
     * @param json JSONの内容が記述されたオブジェクト
     * @return 指定のオブジェクトにJSONの内容が格納されたオブジェクト
     */
    public static DBObject convertJsonToDocument(JsonObject json) {
        // Serializes the object with JsonWriter and parses the text with the legacy
        // com.mongodb.util.JSON parser; a failure while writing returns null, and "." and "$" in
        // keys are not re-encoded here.
        StringWriter sw = new StringWriter();
        try {
            try (JsonWriter writer = Json.createWriter(sw);) {
                writer.writeObject(json);
            }
        } catch (Exception ex) {
            return null;
        }
        return (DBObject) JSON.parse(sw.toString());
    }



    // headerから「テーブル.カラム」のテーブル内での列番号を取得する（見つからなければ-1）
    private int getColumnIndex(String tableDotColumn, String collectionName) {
        String table = tableDotColumn.split(Pattern.quote("."))[0];
        String column = tableDotColumn.split(Pattern.quote("."))[1];

        // The header array is fetched once per collection and kept for the life of this instance,
        // so later header changes in the database are not seen.
        if (!this.headerMap.containsKey(collectionName)) {
            this.headerMap.put(collectionName, this.getHeaderData(collectionName).getJsonArray("header"));
        }

        JsonArray header = this.headerMap.get(collectionName);

        int offset = -1;
        int index = -1;
        // The header is a flat list of "table.column" names across all tables; offset marks the
        // table's first entry and the result counts from the entry after it. Example: header ["x",
        // "受注.id", "受注.日付", "受注.金額"] with "受注.金額" gives offset 1, index 3, result 1.
        for (int i = 0; i < header.size(); i++) {
            // Only the first header entry starting with "table." sets offset, and that entry
            // itself is never matched as a column.
            if (offset == -1 && header.getString(i).startsWith(table + ".")) {
                offset = i;
            } else if (header.getString(i).equals(tableDotColumn)) {
                index = i;
            }
        }

        if (index == -1) {
            return -1;
        }

        return index - offset - 1;
    }

}
