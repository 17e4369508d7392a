/*
 * Holds one parent key's rows grouped by table. add is the only method that changes it, so count
 * and map always change together.
 */
package com.evvolia.maven.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 親キー1つ分のドキュメント。Gsonで {"name": キー, "count": {テーブル: 件数}, "map": {テーブル: {サブキー: 行の値}}} になる
 */
public class DataObject {
    private String name;
    private Map<String, Integer> count = new LinkedHashMap<>();
    private Map<String, Map<String, List<String>>> map = new LinkedHashMap<>();

    public DataObject(String name) {
        this.name = name;
    }

    //テーブルに1行追加する サブキーの「.」「$」はMongoDBのキーに使えないので置き換え、重複したサブキーには「#1」「#2」…を付ける
    public void add(String table, String subKey, List<String> values) {
        Map<String, List<String>> rows = map.computeIfAbsent(table, t -> new LinkedHashMap<>());
        String key = subKey.replace(".", "[dot]").replace("$", "[doller]");
        String uniqueKey = key;
        // Tries #1, #2, … until the key is free. Adding 1.5 twice stores 1[dot]5 and then
        // 1[dot]5#1.
        for (int i = 1; rows.containsKey(uniqueKey); i++) {
            uniqueKey = key + "#" + i;
        }
        rows.put(uniqueKey, values);
        // Every add puts a key that is not yet present, so each table's count always equals its
        // number of rows.
        count.merge(table, 1, Integer::sum);
    }
}
