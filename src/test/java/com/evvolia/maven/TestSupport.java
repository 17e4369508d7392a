/*
 * Helpers shared by the tests: start the database, open one client on port 27017, write configs
 * and CSV files under relative paths, run imports through JSONCreator.main, and poll for
 * conditions. Every import helper goes through importConfig, which calls db() first. Because paths
 * are relative, all tests share the same conf/, big/ and resume files.
 */
package com.evvolia.maven;

import com.evvolia.maven.model.JSONCreator;
import com.mongodb.MongoClient;
import com.mongodb.client.MongoDatabase;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mongo.MongoStandIn;

/**
 * テスト共通: 代替MongoDBの起動、例のコンフィグの書き換え、インポート。作業ディレクトリはtarget/work
 */
public class TestSupport {
    private static MongoClient client;

    /**
     * Calls MongoStandIn.start on every call but creates the client only once. The static client
     * is shared by all tests in the JVM.
     */
    public static MongoDatabase db() {
        MongoStandIn.start();
        if (client == null) {
            client = new MongoClient("localhost", 27017);
        }
        return client.getDatabase("json");
    }

    public static String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    public static void write(String path, String text) throws IOException {
        File file = new File(path);
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    //例のコンフィグのコレクション名を変え、追加の行（後の値が優先）を足して保存する
    public static String config(String collection, String... lines) throws IOException {
        // Only the exact text collection_name=建機 is rewritten, and the extra lines go after the
        // file's own text. config("win") writes conf/win.conf, which names the collection win.
        String text = read("example/import.conf").replace("collection_name=建機", "collection_name=" + collection)
                + String.join("\n", lines) + "\n";
        String path = "conf/" + collection + ".conf";
        write(path, text);
        return path;
    }

    //JSONCreator.mainでインポートを最後まで実行する
    public static void importConfig(String configPath) throws Exception {
        // Makes sure the server is started before the import runs.
        db();
        JSONCreator.main(new String[] {configPath});
    }

    public static String importExample(String collection, String... lines) throws Exception {
        String path = config(collection, lines);
        importConfig(path);
        return path;
    }

    //親テーブルだけの大きなCSV（機番 AA000…）を作り、そのコンフィグを返す
    public static String bigConfig(String collection, int rows) throws IOException {
        StringBuilder sb = new StringBuilder("機番,機種\n");
        for (int i = 0; i < rows; i++) {
            // Both the key and the model come from the index: i = 1234 gives A, then B (1234 /
            // 1000 = 1), then 234, so AB234 with model 型2 (1234 % 7 = 2). Every 1000 rows the
            // second letter moves on.
            sb.append(String.format("A%c%03d,型%d%n", (char) ('A' + i / 1000), i % 1000, i % 7));
        }
        write("big/車両.csv", sb.toString());
        // Unlike config, this builds the config from scratch, with only the parent table and
        // division_size 1000.
        String text = "csv_dir_path=big/\nerror_dir_path=big/error/\nsummary_path=big/summary/\ndivision_size=1000\n"
                + "collection_name=" + collection + "\ntable_p=車両\nfile_p=車両.csv\nmain_key_p=機番\nsub_key_p=機番\n";
        write("conf/" + collection + ".conf", text);
        return "conf/" + collection + ".conf";
    }

    public static List<String> collections() {
        return db().listCollectionNames().into(new ArrayList<>());
    }

    public static long names(String collection) {
        // Counts distinct name values, so a name repeated across documents counts once.
        return db().getCollection(collection).distinct("name", String.class).into(new ArrayList<>()).size();
    }

    public static boolean resumeFilesGone() {
        // The result is false if any one of these six files is still present.
        for (String f : new String[] {"keylist.bin", "keyMaps.bin", "currentIndex.bin", "collectionName.bin", "importConfig.bin", "inputInfo.bin"}) {
            if (new File(f).exists()) {
                return false;
            }
        }
        return true;
    }

    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 2 ms for up to 60 seconds, then fails with the given label.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timeout: " + what);
            }
            Thread.sleep(2);
        }
    }
}
