/*
 * Runs a full import from a config path, then reads the imported collection back through JsonDB.
 * It prints the table names, each table's subkey and column headers, and every key's rows table by
 * table.
 */
import com.evvolia.maven.model.Config;
import com.evvolia.maven.model.JSONCreator;

import jsonDatabase.JsonDB;
import jsonDatabase.JsonDataObject;

/**
 * jsonDatabase.JsonDB の例: コンフィグ（既定は example/import.conf）をインポートし、そのコレクションを読み戻して表示する
 */
public class JsonDBExample {
    public static void main(String[] args) throws Exception {
        String conf = args.length > 0 ? args[0] : "example/import.conf";
        JSONCreator.main(new String[] {conf});

        JsonDB db = new JsonDB();
        // Takes collection_name from the same config, so it reads the collection the import above
        // wrote.
        db.setCollectionName(new Config(conf).get("collection_name"));
        System.out.println("テーブル: " + db.getTableNames());
        for (String table : db.getTableNames()) {
            System.out.println(table + " のサブキー: " + db.getSubkeyHeader(table) + " カラム: " + db.getHeader(table));
        }
        for (String id : db.getAllId()) {
            JsonDataObject data = db.getJsonDataObject(id);
            for (String table : data.getTableList()) {
                System.out.println(id + " " + table + " " + data.getTableData(table));
            }
        }
    }
}
