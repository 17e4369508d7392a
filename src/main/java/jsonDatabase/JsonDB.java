/*
 * Reads JSON documents from a MongoDB collection and turns them into JsonDataObject instances. The
 * collection holds two kinds of document: records keyed by a "name" field, whose "map" object
 * nests table, then subkey, then an array of strings; and a document with a "header" array of
 * "table.column" strings. Each public method opens its own MongoClient to host and port and closes
 * it before returning, so dbName and collectionName must be set before a call for that call to use
 * them.
 */
package jsonDatabase;

import com.mongodb.MongoClient;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;

import org.bson.Document;

public class JsonDB {
    private String host;
    private int port;
    private String dbName = "json";
    private String collectionName = "json";

    public JsonDB(){
        host = "localhost";
        port = 27017;
    }

    public JsonDB(String host, int port){
        this.host = host;
        this.port = port;
    }

    public void setDbName(String dbName){
        this.dbName = dbName;
    }

    public void setCollectionName(String collectionName){
        this.collectionName = collectionName;
    }

    public List<String> getAllId(int limit){
        List<String> idList = new ArrayList<String>();
        // The try-with-resources block closes the client, and with it the connection, when the
        // list is built.
        try (MongoClient mongoClient = new MongoClient(host, port)) {
            MongoDatabase database = mongoClient.getDatabase(dbName);
            MongoCollection<Document> coll = database.getCollection(collectionName);
            FindIterable<Document> iterator = coll.find(Filters.exists("name"));
            try (MongoCursor<Document> cursor = iterator.iterator()) {
                // A limit of -1 means no cap, 0 returns an empty list, and a positive limit stops
                // the loop once that many ids are collected; with limit 2, the first pass leaves
                // the size at 1 and the second at 2, which ends the loop.
                do {
                    if(!cursor.hasNext() || limit == 0) break;

                    idList.add(cursor.next().get("name").toString());

                } while (limit == -1 || idList.size() < limit);
            }
        }

        return idList;
    }

    public List<String> getAllId(){
        return getAllId(-1);
    }

    public JsonDataObject getJsonDataObject(String id){
        JsonDataObject jdo;
        JsonObject mapObj, tableObj;
        JsonObject jsonObject;
        try (MongoClient mongoClient = new MongoClient(host, port)) {
            MongoDatabase database = mongoClient.getDatabase(dbName);
            MongoCollection <Document> coll = database.getCollection(collectionName);
            // Only the first document whose name equals id is used.
            Document doc = coll.find (Filters.eq("name", id)).first();
            jsonObject = convertDocumentToJson(doc);
        }

        jdo = new JsonDataObject(id);
        mapObj = jsonObject.getJsonObject("map");
        for(String table : mapObj.keySet()){
            // getHeader opens another client for each table, so a record with n tables costs n + 1
            // connections in all.
            jdo.addHeaderData( table, getHeader(table) );

            tableObj = mapObj.getJsonObject(table);

            for(String subkey : tableObj.keySet()){
                List<String> data = new ArrayList<String>();
                // The array values are read with getString, so every element must be a JSON
                // string.
                for(int i = 0; i<tableObj.getJsonArray(subkey).size(); i++)
                    data.add(tableObj.getJsonArray(subkey).getString(i));
                jdo.addDataToMap(table, subkey, data);
            }

        }

        return jdo;
    }

    public List<String> getTableNames(){
        return getHeaderForCsv().stream()
                .filter(str -> !"id ".equals(str))
                .map(str -> str.split(Pattern.quote("."))[0])
                .distinct()
                .collect(Collectors.toList());
    }

    public List<String> getHeader(String tableName){
        List<String> tableHeader = getHeaderForCsv().stream()
                .filter(str -> str.startsWith(tableName + "."))
                .map(str -> str.split(Pattern.quote("."))[1])
                .collect(Collectors.toList());
        // The first column of each table is the subkey column, so it is dropped here and returned
        // by getSubkeyHeader instead; ["t.key","t.a","t.b"] gives ["a","b"] for table "t".
        tableHeader.remove(0);
        return tableHeader;
    }

    public String getSubkeyHeader(String tableName){
        List<String> tableHeader = getHeaderForCsv().stream()
                .filter(str -> str.startsWith(tableName + "."))
                .map(str -> str.split(Pattern.quote("."))[1])
                .collect(Collectors.toList());
        // The table must have at least one header entry, or get(0) throws
        // IndexOutOfBoundsException.
        return tableHeader.get(0);
    }

    public int getHeaderIndex(String tableName, String columnName){
        // The index counts only non-subkey columns and is -1 when the column is absent.
        return getHeader(tableName).indexOf(columnName);
    }


    private List<String> getHeaderForCsv(){
        JsonObject jsonObject;
        try (MongoClient mongoClient = new MongoClient(host, port)) {
            MongoDatabase database = mongoClient.getDatabase(dbName);
            MongoCollection <Document> coll = database.getCollection(collectionName);
            // Only the first document that has a "header" field is read.
            Document doc = coll.find (Filters.exists ("header")).first();
            jsonObject = convertDocumentToJson(doc);
        }


        List<String> header = new ArrayList<String>();
        for(int i = 0; i<jsonObject.getJsonArray("header").size(); i++)
            header.add( jsonObject.getJsonArray("header").getString(i) );

        return header;
    }

    private static JsonObject convertDocumentToJson(Document bson){
        JsonObject obj = null;
        // The BSON document is written out as JSON text and parsed again with javax.json, so the
        // callers can work with JsonObject.
        try(StringReader sReader = new StringReader(bson.toJson())){
            try(JsonReader reader = Json.createReader(sReader)){
                obj = reader.readObject();
            }
        }
        return obj;
    }
}
