/*
 * Imports a parent CSV table and numbered child CSV tables into one MongoDB collection, building
 * one JSON document per parent key. It then writes rows that fail the column filters, or that link
 * to no parent key, into per-table error files and prints a summary. run drives the work: it reads
 * the config (or, when resuming, the saved working data) and validates parameters, file presence
 * and UTF-8 encoding. It then calls collectDataFromCSV, followed by checkCsvRecords for the parent
 * and each child. Child rows reach their parent keys through chains of key maps built from mapN
 * files, which are kept on disk as keyMapN.bin and loaded into keyMaps only while a table that
 * needs them is read. Progress lives in currentIndex, and an interruption serializes keys,
 * keyMaps, currentIndex, collectionName and inputInfo to .bin files so that a later run
 * constructed with isResumption true continues from there.
 */
package com.evvolia.maven.model;

import com.google.gson.Gson;
import com.mongodb.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.BulkWriteOptions;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.InsertOneModel;
import com.mongodb.client.model.WriteModel;

import csv.CSVFileReadWrite;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.bson.Document;
import org.mozilla.universalchardet.UniversalDetector;

/**
 * Runs as a thread so an import is stopped with interrupt(). Each CSV read loop polls
 * interrupted(), which also clears the flag, and turns it into an InterruptedException that run
 * catches to save its working data.
 */
public class JSONCreator extends Thread{ 

    //引数のコンフィグファイルでインポートし、終わるまで待つ
    public static void main(String[] args) throws InterruptedException {
        // args[0] is the config file path and false requests a fresh import. run calls both
        // callbacks without a null check, so they are set to no-ops before start.
        JSONCreator creator = new JSONCreator(args[0], false);
        creator.setFuncCalledFinally(() -> {});
        creator.setFuncCalledWhenInterrupted(() -> {});
        creator.start();
        // Blocks until run has finished, whether it completed or was interrupted.
        creator.join();
    }
    
    //configファイルディレクトリパス
    private String configFilePath;

    //configファイルからの読込内容
    private Config conf;

    //生成するJSONのコレクション名
    private String collectionName;

    //キーとDataObjectのマップ
    public Map<String, DataObject> dataObjectsMap;

    //キーのリスト
    private List<String> keys;

    //各キーマップのリスト
    private List<HashMap<String, ArrayList<String>>> keyMaps;

    private Set<String> hasBeenLoadedSet;

    //不正データをフィルタリングする際の条件マッピング（カラム名：正規表現)
    Map<String, String> inputRules = new HashMap<>();

    //出力エラーファイルディレクトリパス
    String errorPath;

    //処理する親テーブルのテーブル名とファイル
    String parentTableName;
    /**
     * File of the parent table, built in run from csv_dir_path and file_p; makeKeyList reads it to
     * produce keys.
     */
    File parentFile;

    /**
     * Called at the end of run, on completion and also after interruption handling.
     */
    private Runnable funcCalledFinally;

    /**
     * Called only from the InterruptedException handler in run, after the working data is saved.
     */
    private Runnable funcCalledWhenInterrupted;



    /**
     * Collects per-table import times, record counts, empty-field counts, error counts, headers
     * and files. It is serialized on interruption and written out by outputSummary at the end.
     */
    private InputInfo inputInfo;

    boolean isLast;

    /**
     * When true, run reads the saved .bin working data instead of the config path given to the
     * constructor.
     */
    boolean isResumption;

    /**
     * Null for a fresh import. During insertion it is a decimal string holding the offset into
     * keys of the chunk being built, e.g. "2000" for the third chunk when division_size is 1000.
     * It becomes "checkingError" once every document is stored. It decides both what is saved on
     * interruption and which phase a resumed run skips.
     */
    String currentIndex;

    //DBへの接続（run終了時に閉じる）
    private MongoClient mongoClient;


    /**
     * Only stores the path and mode and creates empty collections; nothing is read until run
     * executes on the new thread.
     */
    public JSONCreator(String configFilePath,boolean isResumption){
        this.configFilePath = configFilePath;
        dataObjectsMap = new HashMap<>();
        keys = new ArrayList<>();
        keyMaps = new ArrayList<>();
        hasBeenLoadedSet = new HashSet<>();
        this.isResumption = isResumption;
        currentIndex = null;
        inputInfo = new InputInfo();
        isLast = false;
    }

    //スレッドが実行している処理
    @Override
    public void run(){
        // Every InterruptedException from the phases below lands in the single catch, including
        // those converted from read or insert failures, so one handler covers every point where
        // work can stop.
        try {

           //再開モードなら保存した作業データを読み込み、そうでなければコンフィグファイルを読み込む
            if(isResumption){
                // The casts rely on these files having been written, with the same types, by the
                // interruption handler below. loadData returns null for a missing file, which
                // leaves the field null.
                keys = (List<String>) loadData("keylist.bin");
                // Entries in the restored list may be null because maps are dropped after use.
                // addDataToMap and checkCsvRecords reload each needed entry from keyMapN.bin by
                // position, so the list mainly has to keep its size.
                keyMaps = (List<HashMap<String,ArrayList<String>>>)loadData("keyMaps.bin");
                currentIndex = (String)loadData("currentIndex.bin");
                collectionName = (String)loadData("collectionName.bin");
                // The interruption handler copied the original config to importConfig.bin, so a
                // resumed run uses that copy and a later interruption does not copy it again.
                configFilePath = "importConfig.bin";
                conf = new Config("importConfig.bin");
                inputInfo = (InputInfo)loadData("inputInfo.bin");
            }else{
                conf = new Config(configFilePath);
            }
            
            //コンフィグファイルのパラメータ値が正しいかチェック
            if(checkImportConfParam()){
                
                //入力ファイルの存在と文字コードをチェック
                if(checkFileExistence() && checkFileCode()){

                //エラーファイル格納ディレクトリの設定値を取得
                errorPath = conf.get("error_dir_path");
                parentTableName = conf.get("file_p");
                // Built by plain concatenation, so csv_dir_path must end with a path separator.
                // The same holds for error_dir_path, which is joined directly with the collection
                // name.
                parentFile = new File(conf.get("csv_dir_path") + parentTableName);

                // filter.conf in the working directory maps a column name to a regular expression.
                // The rule applies to every column with that header name in every table.
                Config filteringConfig = new Config("filter.conf");
                inputRules = filteringConfig.getPropertyMap();

                //CSVからJSONデータを作成してDBに格納
                if(currentIndex==null || !"checkingError".equals(currentIndex)){
                    // Skipped only when the interruption came during error checking, because by
                    // then all documents are stored; a numeric currentIndex resumes insertion at
                    // that chunk.
                    collectDataFromCSV();
                }

                
                // Drops the last chunk of DataObjects before error checking. parentKeySet must be
                // built from keys before any checkCsvRecords call, since every table's rows are
                // linked against it.
                dataObjectsMap.clear();
                System.gc();
                parentKeySet = new HashSet<>(keys);
                // The parent table is checked first, then c1, c2 and so on, until the first number
                // with no table_cN entry.
                checkCsvRecords("p");
                for(int i=1;conf.get("table_c"+i)!=null;i++){
                    checkCsvRecords("c"+i);
                }

                //サマリーファイルの出力先が指定されていなければ空のパスを基準にする
                String summaryPath = conf.get("summary_path");
                // Without summary_path, the summary folder named after the collection is created
                // relative to the working directory.
                if(summaryPath==null){
                    summaryPath = "";
                }
                // The summary goes under a folder named after the collection, the same as the error
                // files.
                inputInfo.outputSummary(summaryPath + collectionName + File.separator);


                // A resumed run that reaches this point has finished, so the saved working files
                // are removed and a later run starts fresh.
                if(isResumption){
                    new File("keylist.bin").delete();
                    new File("keyMaps.bin").delete();
                    new File("currentIndex.bin").delete();
                    new File("collectionName.bin").delete();
                    new File("importConfig.bin").delete();
                    new File("inputInfo.bin").delete();
                }

                System.out.println("Complete!!");
                }
            }else{
                System.out.println("コンフィグファイルの設定が不正です。");
            }

        }catch(InterruptedException e){
            System.out.println("処理を中断します");
            // Working data is saved only once insertion has moved past the first chunk or reached
            // error checking. With null or "0", nothing before the current chunk has been
            // committed, so nothing is saved.
            if(currentIndex!=null && ("checkingError".equals(currentIndex) || Integer.parseInt(currentIndex) > 0)){
                System.out.println("作業データを保存中...");
                // Copied into ArrayList because saveData takes Serializable and the List interface
                // type is not.
                saveData(new ArrayList(keys),"keylist.bin");
                saveData(new ArrayList(keyMaps),"keyMaps.bin");
                saveData(currentIndex,"currentIndex.bin");
                saveData(collectionName,"collectionName.bin");
                saveData(inputInfo,"inputInfo.bin");
                // Only the first interruption copies the config; on a resumed run configFilePath
                // already names importConfig.bin.
                if(!isResumption){
                    try {
                        Path sourcePath = Paths.get(configFilePath);
                        Path targetPath = Paths.get("importConfig.bin");
                        Files.copy(sourcePath, targetPath, StandardCopyOption.REPLACE_EXISTING);
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
                
                // An interrupted error check leaves partial error files. They and the collection's
                // error folder are removed because a resumed run repeats checkCsvRecords for every
                // table. listFiles returns null when the folder does not exist, hence the check.
                if("checkingError".equals(currentIndex)){
                    File errordir = new File(errorPath + collectionName);
                    File[] errorFiles = errordir.listFiles();
                    if(errorFiles != null){
                        for(File errorFile : errorFiles){
                            errorFile.delete();
                        }
                    }
                    errordir.delete();
                }

            }else{
                System.out.println("JSONファイルのDB格納がないので作業データは保存できません");
            }
            
            System.out.println("中断処理を完了しました");
            funcCalledWhenInterrupted.run();
        }

        // Null when the insertion phase was skipped or never reached; otherwise it is closed here
        // on both the completed and the interrupted path.
        if(mongoClient != null){
            mongoClient.close();
        }
        funcCalledFinally.run();
    }

    //configファイルの全パラメータが適切かチェックする
    //不適切であればfalseを、そうでなければtrueを返す
    public boolean checkImportConfParam(){

        // Collects a message for every required key that is missing or empty instead of stopping
        // at the first one. All messages are printed together and false is returned; true means no
        // message was produced.
        StringBuffer errorSb = new StringBuffer();

        if(conf!=null){

            

            String errorDir = conf.get("error_dir_path");
            if(errorDir==null){
                errorSb.append("error_dir_path パラメータがありません。\n");
            }else if (errorDir.equals("")){
                errorSb.append("error_dir_path が設定されていません。\n");
            }

            String csvDir = conf.get("csv_dir_path");
            if(csvDir==null){
                errorSb.append("csv_dir_path パラメータがありません。\n");
            }else if (csvDir.equals("")){
                errorSb.append("csv_dir_path が設定されていません。\n");
            }

            String divisionSize = conf.get("division_size");
            if(divisionSize==null){
                errorSb.append("division_size パラメータがありません。\n");
            }else if (divisionSize.equals("")){
                errorSb.append("division_size が設定されていません。\n");
            }

            String colName = conf.get("collection_name");
            if(colName==null){
                errorSb.append("collection_name パラメータがありません。\n");
            }else if (colName.equals("")){
                errorSb.append("collection_name が設定されていません。\n");
            }

            String tableP = conf.get("table_p");
            if(tableP==null){
                errorSb.append("table_p パラメータがありません。\n");
            }else if (tableP.equals("")){
                errorSb.append("table_p が設定されていません。\n");
            }

            String fileP = conf.get("file_p");
            if(fileP==null){
                errorSb.append("file_p パラメータがありません。\n");
            }else if (fileP.equals("")){
                errorSb.append("file_p が設定されていません。\n");
            }

            String mainKeyP = conf.get("main_key_p");
            if(mainKeyP==null){
                errorSb.append("main_key_p パラメータがありません。\n");
            }else if (mainKeyP.equals("")){
                errorSb.append("main_key_p が設定されていません。\n");
            }

            String subKeyP = conf.get("sub_key_p");
            if(subKeyP==null){
                errorSb.append("sub_key_p パラメータがありません。\n");
            }else if (subKeyP.equals("")){
                errorSb.append("sub_key_p が設定されていません。\n");
            }


            //ファイルパラメータの数には上限がないため番号を変えながら確認する
            //nullが来るか、エラーが見つかった時点で終了とする
            String baseFileC = "file_c";
            String baseTableC = "table_c";
            String baseMainKeyC = "main_key_c";
            String baseSubKeyC = "sub_key_c";

            // The numbered groups file_cN, table_cN, main_key_cN and sub_key_cN are checked from N
            // = 1. The loop ends at the first missing file_cN, or after the first group that
            // produced any message. Example: with file_c1 and file_c2 set but table_c2 missing,
            // group 2 reports table_c2 and file_c3 is never looked at.
            boolean endFlag = false;

            StringBuffer errorPartsSb = new StringBuffer();

            for(int num = 1;!endFlag;num++){

                String fileC = conf.get(baseFileC + num);
                if(fileC==null){
                    endFlag = true;
                }else{
                    // An empty file_cN still counts as present, so its group is checked and
                    // reported.
                    if(fileC.equals("")){
                        errorPartsSb.append(baseFileC+num+" が設定されていません。\n");
                    }

                    String tableC = conf.get(baseTableC + num);
                    if(tableC==null){
                        errorPartsSb.append(baseTableC+num+" パラメータがありません。\n");
                    }else if (tableC.equals("")){
                        errorPartsSb.append(baseTableC+num+" が設定されていません。\n");
                    }

                    String mainKeyC = conf.get(baseMainKeyC + num);
                    if(mainKeyC==null){
                        errorPartsSb.append(baseMainKeyC+num+" パラメータがありません。\n");
                    }else if (mainKeyC.equals("")){
                        errorPartsSb.append(baseMainKeyC+num+" が設定されていません。\n");
                    }

                    String subKeyC = conf.get(baseSubKeyC + num);
                    if(subKeyC==null){
                        errorPartsSb.append(baseSubKeyC+num+" パラメータがありません。\n");
                    }else if (subKeyC.equals("")){
                        errorPartsSb.append(baseSubKeyC+num+" が設定されていません。\n");
                    }
                    
                }

                // errorPartsSb is never reset, so once any group fails the loop stops after that
                // group.
                if(!errorPartsSb.toString().equals("")){
                    endFlag = true;
                }

            }

            if(!errorPartsSb.toString().equals("")){
                errorSb.append(errorPartsSb.toString());
            }

        }else{
            errorSb.append("インポート設定ファイルがありません。\n");
        }

        String error = errorSb.toString();
        if(error.equals("")){
            return true;
        }else{
            System.out.println(error);
            return false;
        }

    }

    //オブジェクトを保存する
    public void saveData(Serializable data,String fileName){

        // Writes one object to the named file in the working directory, replacing any earlier
        // content. I/O failures are printed and not rethrown, so the caller carries on.
        try {
            ObjectOutputStream objOutStream = new ObjectOutputStream(new FileOutputStream(fileName));
            objOutStream.writeObject(data);

            objOutStream.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        }

    }

    //オブジェクトを読み込む
    public Object loadData(String fileName){

        // Returns the single object stored by saveData, or null when the file is absent or cannot
        // be read or deserialized; callers cast the result directly.
        try {

            //ファイルの存在を確認してからオブジェクトを読み込む
            File file = new File(fileName);
            if(file.exists()){
                // The stream is closed by try-with-resources even when readObject throws.
                try(ObjectInputStream objInStream = new ObjectInputStream(new FileInputStream(fileName))){
                    return objInStream.readObject();
                }
            }else{
                //対象ファイルが存在しないことを通知してnullを返す
                System.out.println(fileName + "が存在しません。");
            }


        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        }catch (ClassNotFoundException e) {
            e.printStackTrace();

        }

        return null;

    }

    //run終了時に実行する関数を渡す
    public void setFuncCalledFinally(Runnable r){
        this.funcCalledFinally = r;
    }

    //中断時に実行する関数を渡す
    public void setFuncCalledWhenInterrupted(Runnable r){
        this.funcCalledWhenInterrupted = r;
    }


    //CSVファイルから生成されたJsonデータをDB（MongoDB）に格納
    public void collectDataFromCSV() throws InterruptedException{
        //DBへの接続を生成
        mongoClient = new MongoClient("localhost",27017);

        //取得したデータベース一覧を確認する
        String dbName = "json";
        // Connects to a MongoDB server on localhost at port 27017 and works in the json database.
        // A fresh run picks a free collection name, inserts a header document, and builds the key
        // list and key maps. Keys are then processed in chunks, and each chunk's DataObjects are
        // filled from every table and bulk-inserted before the next chunk starts.
        boolean dbExist = false;
        // getDatabase does not tell whether the database exists, so the names are listed. When it
        // does not exist, no collection can clash and the renaming loop below is skipped.
        Iterator<String> dbs = mongoClient.listDatabaseNames().iterator();
        //既存のデータベースかどうかチェック
        MongoDatabase database = mongoClient.getDatabase(dbName);
        while(dbs.hasNext()){
            String dbname = dbs.next();
            if(dbname.equals(dbName)){
                dbExist = true;
            }
        }


        //新規のコレクション名を取得
        if(currentIndex==null){
            // Only on a fresh run; a resumed run keeps the saved collectionName so its documents
            // land in the same collection.
            collectionName = conf.get("collection_name");

            //コレクション名が重複しないか確認する 重複する場合は末尾に「#1」などの数字を付け足す
            boolean nameDuplicates = true;
            // Each clash adds a numeric suffix after '#' or increments it, and the names are
            // listed again until none matches. Example: if "sales" and "sales#1" exist, "sales"
            // becomes "sales#1" and then "sales#2".
            while(nameDuplicates && dbExist){
                nameDuplicates = false;
                Iterator<String> collectionNames = database.listCollectionNames().iterator();
                while(collectionNames.hasNext()){
                    if(collectionNames.next().equals(collectionName)){
                        if(collectionName.contains("#")){
                            collectionName = collectionName.split("#")[0]+"#"+(Integer.valueOf(collectionName.split("#")[1])+1);
                        }else{
                            collectionName = collectionName + "#1";
                        }
                        nameDuplicates = true;
                    }
                }
            }
        }

        System.out.println("コレクション名："+collectionName+"にJsonデータを格納します");

        //コレクションを生成
        MongoCollection<Document> collection = database.getCollection(collectionName);

        //ヘッダードキュメントを生成する
        List<String> csvHeader = makeCSVHeader();
        // Holds the column list from makeCSVHeader with isCompleted false; the final update sets
        // isCompleted true once every chunk is stored.
        Document headerDoc = new Document().append("header",csvHeader).append("isCompleted",false);
        collection.insertOne(headerDoc);


        //キーリストとキーマップを生成
        if(currentIndex==null){

            //キーリストを作成する
            System.out.println("IDリストを作成中...");
            long start = System.currentTimeMillis();
            // Fills keys from the parent table; the time taken is recorded under table_p.
            makeKeyList();
            long end = System.currentTimeMillis();
            inputInfo.addImportTime(conf.get("table_p"), (int)(end-start));
            System.out.println("作成完了\n作成時間 : " + (end-start) + " ms");
            System.out.println("ID数 : "+ keys.size());


            //別テーブルからデータの紐づけをするための対応マップを作成
            System.out.println("データの紐づけ関係データを作成中...");
            // Builds one key map per mapN_file entry, numbered from 1 with no gaps. mapN_from and
            // mapN_to name the '-'-joined columns whose values become the map's keys and values.
            for(int i=1;conf.get("map"+i+"_file")!=null;i++){
                //処理するCSVファイル
                File csvFile = new File(conf.get("csv_dir_path")+conf.get("map"+i+"_file"));
                //出力先のエラーレコードファイル
                File errorFile = new File(conf.get("error_dir_path")+"error_"+conf.get("map"+i+"_file"));

                //テーブルをスキャンするキー
                List<String> domainFields = Arrays.asList(conf.get("map"+i+"_from").split("-"));

                //テーブルをセットするキー
                List<String> codomainFields = Arrays.asList(conf.get("map"+i+"_to").split("-"));


                String table = conf.get("map"+i+"_table");

                // Each table's header and file are registered with inputInfo only once, however
                // many maps or tables use that table.
                if(!inputInfo.isAlreadyLoaded(table)){
                    inputInfo.markLoadedTable(table);
                    try(CSVFileReadWrite rw = new CSVFileReadWrite();
                        BufferedReader br = rw.reader(csvFile)){
                        // Only the first line is read here, to record the table's column names.
                        inputInfo.setHeaderData(table,new ArrayList<String>(Arrays.asList(br.readLine().split(","))));
                    }catch(IOException ex){
                        ex.printStackTrace();
                    }
                    inputInfo.addFile(table,csvFile);
                }


                start = System.currentTimeMillis();
                // The list position i-1 matches the file number N, which the map_<table> settings
                // rely on: map_c1 = 2,3 later loads keyMap2.bin and keyMap3.bin into positions 1
                // and 2.
                keyMaps.add(makeKeyMapfromCSV(domainFields, codomainFields, csvFile, errorFile, inputRules));
                saveData(keyMaps.get(i-1),"keyMap" + i + ".bin");

                // After saving, the slot is cleared to free memory; the map is reloaded from disk
                // only while a table that uses it is read.
                keyMaps.set(i-1,null);
                System.gc();
                end = System.currentTimeMillis();
                int timeInMilliSeconds = (int)(end-start);

                inputInfo.addImportTime(table, timeInMilliSeconds);
                System.out.println("map"+i+"のデータ作成完了");
                System.out.println("作成時間 : " + (end-start) + " ms");
            }
        }


        //キーリストを分割してDataObjectを生成し、DBに格納する

        //分割して実行する値の初期値
        if(currentIndex == null){
            currentIndex = "0";
        }
        
        // Example of the chunk loop: with 2500 keys and division_size 1000, chunks start at 0,
        // 1000 and 2000. The last chunk covers keys 2000 to 2499 and prints as 2500 / 2500.
        int divisionSize = Integer.parseInt(conf.get("division_size"));

        int keyIndex = Integer.parseInt(currentIndex);
        for(;keyIndex < keys.size();){

            //最終ループに入っているかどうかをチェック
            isLast = keyIndex + divisionSize >= keys.size();

            //現在の進捗状態を把握するキーインデックスを更新する
            currentIndex = Integer.toString(keyIndex);

            //マップを空に初期化しつつゴミ掃除
            dataObjectsMap.clear();
            // currentIndex already points at this chunk's start, so an interruption anywhere
            // before keyIndex advances resumes with this same chunk.
            System.gc();
            //DataObjectを生成してマップに格納
            for(int i=keyIndex;i < (keyIndex + divisionSize) && i<keys.size();i++){
                // DataObjects are created only for this chunk's keys, so memory holds at most
                // division_size of them. A key that appears twice in keys yields one entry,
                // because put replaces the earlier one.
                String key = keys.get(i);
                dataObjectsMap.put(key, new DataObject(key));
            }

            // The upper bound shown in the progress line, capped at the key count.
            int nextIndex = keyIndex + divisionSize;
            if(nextIndex >= keys.size()) nextIndex = keys.size();
            System.out.println("JSONデータ作成中... " + nextIndex +" / " + keys.size());

            //親テーブルのデータでマップを埋める
            long start = System.currentTimeMillis();
            // Every table file is read in full for each chunk, and only rows whose linked parent
            // keys fall in this chunk are kept.
            addDataToMap("p");
            String table = conf.get("table_p");

            
            long end = System.currentTimeMillis();
            int time = (int)(end-start);
            inputInfo.addImportTime(table,time);

            System.out.println("テーブル: " + table + "の紐づけ終了\n作成時間 : " + (end-start) + " ms" );


            //子テーブルのデータでマップを埋める

            for(int i=1;conf.get("table_c"+i)!=null;i++){
                // Child tables are read in order c1, c2 and so on until the first missing
                // table_cN, each adding its rows to the same chunk.
                start = System.currentTimeMillis();
                addDataToMap("c"+i);
                
                end = System.currentTimeMillis();
                table = conf.get("table_c"+i);
                time = (int)(end-start);
                inputInfo.addImportTime(table,time);
                System.out.println("テーブル: " + table + "の紐づけ終了\n作成時間 : " + (end-start) + " ms" );
            }

            //作成したDataObjectをDBに格納
            System.out.println(nextIndex +" / " + keys.size() +" のJSONデータ作成完了");
            System.out.println("JSONデータをDBに格納中...");
            try{
                // Each DataObject is turned into JSON by Gson and parsed into a Document. Inserts
                // go in unordered batches of 1000, so one failing document does not stop the rest
                // of its batch.
                Gson gson = new Gson();
                start = System.currentTimeMillis();
                //1000件ごとにまとめてバルクインサートする
                List<WriteModel<Document>> inserts = new ArrayList<WriteModel<Document>>();
                int count = 0;
                for(DataObject dataobject: dataObjectsMap.values()){
                    InsertOneModel<Document> model = new InsertOneModel<>(Document.parse(gson.toJson(dataobject)));
                    inserts.add(model);
                    count++;
                    if (count >= 1000) {
                        collection.bulkWrite(inserts, new BulkWriteOptions().ordered(false));
                        count = 0;
                        inserts.clear();
                    }
                }
                // Flushes the partial last batch; a chunk of 1500 documents is written as 1000 and
                // then 500.
                if (!inserts.isEmpty()){
                    collection.bulkWrite(inserts, new BulkWriteOptions().ordered(false));
                }

                end = System.currentTimeMillis();
                long duration = end - start;
                System.out.println("格納完了\n格納時間 : " + duration + " ms");
                inputInfo.addInsertTime(duration);

                // The offset advances only after all of this chunk's documents have been written.
                keyIndex += divisionSize;
            }catch(Exception e){
                // Any failure while inserting is turned into an interruption, so run saves the
                // working data with currentIndex still at this chunk.
                throw new InterruptedException();
            }

        }

        // Creates an ascending index on the name field after all chunks are stored.
        Document indexOpt = new Document().append("name",1);
        collection.createIndex(indexOpt);


        
        //JSON格納が最後まで終わったことをヘッダードキュメントに記録する
        Document doc = collection.find(Filters.exists("header")).first();
        // The header document is found by the presence of its header field and marked complete.
        // currentIndex then moves to the error-checking phase, so a later interruption resumes
        // there.
        Document change = new Document().append("isCompleted", true);
        collection.updateOne(doc, new Document().append("$set",change));
        currentIndex = "checkingError";
    }


    //親テーブルから全てのキーを抽出してキーリストを作る
    private void makeKeyList() throws InterruptedException{
        
        //フィルター条件を通過したレコードのキーとなるカラムの値をリストに追加していく
        try(CSVFileReadWrite rw = new CSVFileReadWrite();
            BufferedReader br = rw.reader(parentFile)){

            // The first line is the header, and every later line is split on commas without quote
            // handling. main_key_p lists '-'-separated column names, and the key is their values
            // joined by '-'. Example: with main_key_p store-item, header store,item,qty and row
            // S1,I9,3, the key is S1-I9.
            String line = br.readLine();
            List<String> header = Arrays.asList(line.split(","));

            //キーとなるカラムのインデックス
            List<Integer> keyIndices = 
            Arrays.stream(conf.get("main_key_p").split("-"))
                .map(field -> header.indexOf(field))
                .collect(Collectors.toList());

            // One regex per column position, with "" where filter.conf has no rule; isCorrect
            // treats "" as no check.
            List<String> regexs = 
                header.stream()
                    .map(f -> {
                        if(inputRules.get(f)==null){
                            return "";
                        }
                        return inputRules.get(f);
                    })
                    .collect(Collectors.toList()); 


            while((line = br.readLine())!=null){
                if(interrupted()){
                    throw new InterruptedException();
                }

                String[] data = line.split(",");

                // Rejected rows are skipped here without being counted; counting and error output
                // happen later in checkCsvRecords.
                if(!isCorrect(data, regexs, header.size())){
                    continue;
                }

                String key = keyIndices.stream()
                    .map(index -> data[index])
                    .collect(Collectors.joining("-"));
                // Keys are appended in file order, and duplicates are kept.
                keys.add(key);
            }
        }catch(IOException ex){
            ex.printStackTrace();
            // 読み込みに失敗したら欠けたデータで続けず中断する
            throw new InterruptedException();
        }
    }


    //キーマップを作成
    private HashMap<String,ArrayList<String>> makeKeyMapfromCSV(List<String> domain, List<String> codomain ,File csvFile ,File errorFile, Map inputRules) throws InterruptedException{

        // Maps each domain key (the from-columns' values joined by '-') to the list of to-column
        // keys in file order, keeping duplicates. Example: with map1_from order and map1_to
        // customer, rows o1,c1 and o1,c2 give o1 mapped to [c1, c2].
        HashMap<String, ArrayList<String>> keyMap = new HashMap<String, ArrayList<String>>();

        //フィルター条件を通過したレコードのキーの対応をマップに追加していく
        try (CSVFileReadWrite rw = new CSVFileReadWrite();
            BufferedReader br = rw.reader(csvFile)
            ){

            String line = br.readLine();
            List<String> header = Arrays.asList(line.split(","));

            //キーとなるカラムのインデックス
            List<Integer> domainIndices = 
                    domain.stream()
                        .map(header::indexOf)
                        .collect(Collectors.toList());

            List<Integer> codomainIndices = 
                    codomain.stream()
                        .map(header::indexOf)
                        .collect(Collectors.toList());


            while((line = br.readLine())!=null){

                if(interrupted()){
                    throw new InterruptedException();
                }

                String[] data = line.split(",");
                // inputRules is an untyped Map here, so each rule is converted with toString; the
                // list comes out the same for every row.
                List<String> regexs = 
                        header.stream()
                            .map(f -> {
                                if(inputRules.get(f)==null){
                                    return "";
                                }
                                return inputRules.get(f).toString();
                            })
                            .collect(Collectors.toList());


                if(!isCorrect(data, regexs, header.size())){
                    continue;
                }

                // Only rows that pass the filters reach this point and contribute a pair.
                String domainKey = domainIndices.stream()
                    .map(i -> data[i]).collect(Collectors.joining("-"));
                String codomainKey = codomainIndices.stream()
                                    .map(i -> data[i]).collect(Collectors.joining("-"));

                //ドメインキーがすでにマップ内にあればvalueのリストに追加、そうでなければフィールド値のリストを新たに作成して追加
                if(keyMap.containsKey(domainKey)){
                    keyMap.get(domainKey).add(codomainKey);
                }else{
                    keyMap.put(domainKey, new ArrayList<String>());
                    keyMap.get(domainKey).add(codomainKey);
                }
            }

            
        }catch(IOException ex){
            ex.printStackTrace();
            // 読み込みに失敗したら欠けたデータで続けず中断する
            throw new InterruptedException();
        }
        
        return keyMap;
    }


    //作成された固定長のキーリストから現在フォーカスをあてているチャンクのデータオブジェクトをマップに追加していく
    private void addDataToMap(String subscript) throws InterruptedException{

        //現在処理中のCSVファイル
        String tableFileName = conf.get("file_" + subscript);
        //出力先のエラーレコードファイル
        String errPath = conf.get("error_dir_path");

        // Fills this chunk's DataObjects from one table. The subscript "p" or "cN" selects the
        // file_, table_, main_key_, sub_key_ and map_ entries.
        String table = conf.get("table_" + subscript);

        //ここで親テーブルキーを変換する際に適用するマップを把握する
        //map_c1 = 2,3,4などの数値がカンマつなぎで入っている
        //hashmapのインデックスは0からなので-1する

        String keyMappingProperty = conf.get("map_"+subscript);
        // Loads each map listed in map_<subscript> into its slot. List.set needs the slot to exist
        // already, which the creation phase or the restored keyMaps list provides. A non-numeric
        // entry ends the run as an interruption.
        if(keyMappingProperty!=null)for(String s : keyMappingProperty.split(",")){
            String fileName = "keyMap" + s + ".bin";
            int i = 0;
            try{
                i = Integer.parseInt(s)-1;
            }catch(NumberFormatException e){
                System.out.println("map_"+subscript+"の設定値が不正です");
                throw new InterruptedException();
            }
            keyMaps.set(i,(HashMap<String, ArrayList<String>>)loadData(fileName));
        }

        File csvFile = new File(conf.get("csv_dir_path")+tableFileName);
        // Registers the table's file in inputInfo the first time any chunk reads it.
        if(!inputInfo.isAlreadyLoaded(table)){
            inputInfo.markLoadedTable(table);
            inputInfo.addFile(table,csvFile);
        }


        try(CSVFileReadWrite rw = new CSVFileReadWrite();
            PrintWriter pw = rw.writer(new File(errPath+collectionName+File.separator+"error_"+tableFileName));
            BufferedReader br = rw.reader(csvFile)){

            String line = br.readLine();

            ArrayList<String> header = new ArrayList<>(Arrays.asList(line.split(",")));
            //キーとなるカラムのインデックス
            List<Integer> keyIndices = 
                    Arrays.stream(conf.get("main_key_" + subscript).split("-"))
                        .map(field -> header.indexOf(field))
                        .collect(Collectors.toList());

            List<Integer> subKeyIndices = 
                    Arrays.stream(conf.get("sub_key_" + subscript).split("-"))
                        .map(field -> header.indexOf(field))
                        .collect(Collectors.toList());

            // Columns without a rule get null, which isCorrect skips just like an empty rule.
            List<String> regexs = 
                header.stream()
                    .map(f -> inputRules.get(f))
                    .collect(Collectors.toList()); 

            while((line = br.readLine())!=null){
                if(interrupted()){
                    throw new InterruptedException();
                }

                String[] data = line.split(",");

                if(!isCorrect(data, regexs, header.size())){
                    //この時点で不正なものを取り除く
                    continue;
                }

                // The main key links the row to parent keys; the sub key is passed to
                // DataObject.add along with the table name and the row's values.
                String key = keyIndices.stream()
                    .map(index -> data[index])
                    .collect(Collectors.joining("-"));

                // The row's parent keys are the key itself when no map applies, otherwise whatever
                // the map chain yields. Only keys held in this chunk's map receive the row, and a
                // row linked to several parents is added to each of them.
                String subKey = subKeyIndices.stream()
                    .map(index -> data[index])
                    .collect(Collectors.joining("-"));


                //キーの変換問題をここで解決する

                Set<String> keySet = mapKeyToParentKey(key,keyMappingProperty);
                //１つのキーから紐づけられた一連のキーをループしながら処理を実行
                for(String pKey : keySet){
                    //紐づけ可能なデータがあればデータオブジェクトに追加
                    if(dataObjectsMap.containsKey(pKey)){
                        //テーブルヘッダーと値をともにデータオブジェクトに追加
                        dataObjectsMap.get(pKey).add(conf.get("table_"+subscript),subKey,Arrays.asList(line.split(",")));
                    }
                }
            }
        }catch(IOException ex){
            ex.printStackTrace();
            // 読み込みに失敗したら欠けたデータで続けず中断する
            throw new InterruptedException();
        }

        //回収できるところは回収する
        for(int i=0;i<keyMaps.size();i++)keyMaps.set(i,null);
        // All slots were cleared just before, so the next table starts with only the maps it loads
        // itself.
        System.gc();
    }



    //DB用テーブルヘッダーを作成する
    private List<String> makeCSVHeader(){
        // Builds the column list stored in the header document: "id ", then for each table an
        // entry table.sub_key followed by table.column for every header column. Example: table_p
        // order, sub_key_p line and header order_id,amount give "id ", order.line, order.order_id,
        // order.amount.
        List<String> header = new ArrayList<>();
        header.add("id ");

        
        //親テーブルのヘッダーを処理

        header.add(conf.get("table_p")+"."+conf.get("sub_key_p"));

        String path = conf.get("csv_dir_path") + conf.get("file_p");

        File csvFile = new File(path);

        try(CSVFileReadWrite rw = new CSVFileReadWrite();
            BufferedReader br = rw.reader(csvFile)){


            List<String> headerItems = Arrays.asList(br.readLine().split(","));
            
            String tableName = conf.get("table_p");
            // The parent's header and file are registered with inputInfo here when no map has
            // registered them yet.
            if(!inputInfo.isAlreadyLoaded(tableName)){
                inputInfo.markLoadedTable(tableName);
                inputInfo.setHeaderData(tableName,new ArrayList<String>(headerItems));
                inputInfo.addFile(tableName,csvFile);
            }

            headerItems.stream()
                .map(item -> tableName + "." + item)
                .forEachOrdered(header::add);

        }catch(IOException ex){
            // On a read failure that table's columns are left out, and the rest of the list is
            // still built.
            ex.printStackTrace();
        }
        

        //子テーブルのヘッダーを処理
        for(int i=1;conf.get("file_c"+i)!=null;i++){
            // Child tables are taken in order until the first missing file_cN.
            header.add(conf.get("table_c" + i)+"."+conf.get("sub_key_c"+i));
            path = conf.get("csv_dir_path") + conf.get("file_c" + i);

            csvFile = new File(path);
        try(CSVFileReadWrite rw = new CSVFileReadWrite();
            BufferedReader br = rw.reader(csvFile)){

            List<String> headerItems = Arrays.asList(br.readLine().split(","));
            String tableName = conf.get("table_c" + i);
            if(!inputInfo.isAlreadyLoaded(tableName)){
                inputInfo.markLoadedTable(tableName);
                inputInfo.setHeaderData(tableName,new ArrayList<String>(headerItems));
                inputInfo.addFile(tableName,csvFile);
            }

            headerItems.stream()
                .map(item -> tableName+"."+item)
                .forEachOrdered(header::add);
        }catch(IOException ex){
            ex.printStackTrace();
        }
        }

        return header;
    }


    //カラムの数と各カラムの入力データの正誤をフィルタリングチェックする

    private boolean isCorrect(String[] data, List<String> regexs, int headerSize){
        // Filters without counting; used while building keys, key maps and chunks.
        return isCorrect(data, regexs, headerSize, null, false);
    }

    private boolean isCorrect(String[] data, List<String> regexs ,int headerSize, String table, boolean countsError){

        // The counting form, used by checkCsvRecords, where every row adds to the table's record
        // count.
        if(countsError) inputInfo.incrementRecordCount(table);
        
        //カラムの数が合わない場合はエラーデータとする
        if(data.length!=headerSize){
            // String.split drops trailing empty fields, so a row ending in an empty value has
            // fewer fields than the header and is rejected here. The row counts as one error
            // record, and its fields are not checked.
            if(countsError) inputInfo.incrementErrorRecordCount(table);
            
            return false;
        }

        boolean isCorrect = true;
        // Every field is checked instead of stopping at the first problem, so each empty value and
        // each rule mismatch is counted against its column index. An empty value is also tested
        // against the rule and may be counted twice.
        for(int i=0;i<data.length;i++){

            if(data[i].equals("")){
                if(countsError) inputInfo.incrementEmptyCount(table, i);
                isCorrect=false;
            }

            //正規表現にマッチしない値はエラーとする
            //セットした正規表現がnullまたは空の場合は正規表現チェックしない
            if(regexs.get(i)!=null && !regexs.get(i).equals("") && !Pattern.matches(regexs.get(i), data[i])){
                // Pattern.matches needs the whole value to match: the digits-only rule \d+ rejects
                // 12a.
                if(countsError) inputInfo.incrementErrorCount(table, i);
                isCorrect=false;
            }
        }
        // A bad row adds one error record however many of its fields failed.
        if(!isCorrect && countsError)inputInfo.incrementErrorRecordCount(table);
        return isCorrect;
    }

    //入力ファイルの存在確認
    private boolean checkFileExistence(){
        //コンフィグを読み込めない場合はまず通さない
        if(conf==null){
            // Nothing passes without a config. Map files, then the parent file, then child files
            // are checked in that order; the check stops at the first missing one and prints its
            // absolute path.
            return false;
        }

        //マップ用ファイル
        String csvPath = conf.get("csv_dir_path");
        for(int i=1;conf.get("map"+i+"_file")!=null;i++){
            File file = new File(csvPath+conf.get("map"+i+"_file"));
            if(!file.exists()){
                System.out.println(file.getAbsolutePath() + "が見つかりません");
                return false;
            }
        }

        //親ファイル
        File file = new File(csvPath+conf.get("file_p"));
        if(!file.exists()){
            System.out.println(file.getAbsolutePath() + "が見つかりません");
            return false;
        }

        //子ファイルも同様にチェックする
        for(int i=1;conf.get("file_c"+i)!=null;i++){
            file = new File(csvPath+conf.get("file_c"+i));
            if(!file.exists()){
                System.out.println(file.getAbsolutePath() + "が見つかりません");
                return false;
            }
        }

        return true;

    }

    //UTF-8で開くべきファイルが本当にUTF-8かどうか判定する
    //UTF-8以外の場合はその旨を通知する
    private boolean checkFileCode(){

        // Checks the same files in the same order as checkFileExistence, returning false at the
        // first file not detected as UTF-8; the message is printed by isUtf8File.
        String csvPath = conf.get("csv_dir_path");
        for(int i=1;conf.get("map"+i+"_file")!=null;i++){
            File file = new File(csvPath+conf.get("map"+i+"_file"));
            if(!isUtf8File(file)){
                return false;
            }
        }

        //親ファイル
        File file = new File(csvPath+conf.get("file_p"));
        if(!isUtf8File(file)){
            return false;
        }

        //子ファイルも同様にチェックする
        for(int i=1;conf.get("file_c"+i)!=null;i++){
            file = new File(csvPath+conf.get("file_c"+i));
            if(!isUtf8File(file)){
                return false;
            }
        }

        return true;
    }

    /**
     * US-ASCII is accepted because ASCII text is valid UTF-8. A null detection, whether from a
     * read failure or an undetermined charset, fails the check.
     */
    private boolean isUtf8File(File file){
        
        String code = null;

        try {
            code = detectFileEncoding(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(code==null){
            System.out.println("文字コードの判別に失敗しました");
            return false;
        }
        boolean isUtf8 = code.equals("UTF-8") || code.equals("US-ASCII");
        if(!isUtf8){
            System.out.println("error : "+file.getName()+"の文字コードがUTF-8ではありません");
        }

        return isUtf8;

    }

    //ファイルの文字コードを判別する
    private String detectFileEncoding(File file) throws IOException{


        // Feeds the detector 4096-byte blocks until end of file or until it has decided, then
        // returns its result, which is null when no charset was determined.
        String result = null;
        byte[] buf = new byte[4096];

        FileInputStream fis = new FileInputStream(file);

        UniversalDetector detector = new UniversalDetector(null);

        int nread;
        while ((nread = fis.read(buf)) > 0 && !detector.isDone()) {
            detector.handleData(buf, 0, nread);
        }

        fis.close();

        detector.dataEnd();

        result = detector.getDetectedCharset();
        detector.reset();
        
        return result;

    }

    /**
     * Holds all keys from the parent table, built in run from keys after insertion;
     * checkCsvRecords tests each row's mapped keys against it.
     */
    private Set<String> parentKeySet;

    //フィルタリングチェックに通らないレコードと親レコードに紐づかないレコードをエラーファイルに書き込む
    private void checkCsvRecords(String subscript) throws InterruptedException{

        //現在処理中のCSVファイル

        String tableFileName = conf.get("file_" + subscript);

        //出力先のエラーレコードファイル
        String errPath = conf.get("error_dir_path");

        // Writes one error file per table under error_dir_path plus collectionName: the header
        // line, then every row that fails the filters or whose mapped keys match no parent key.
        String table = conf.get("table_" + subscript);

        //ここで親テーブルキーを変換する際に適用するマップを把握する


        String keyMappingProperty = conf.get("map_"+subscript);
        // Loads the listed maps into their slots the same way addDataToMap does, so
        // mapKeyToParentKey can apply them.
        if(keyMappingProperty!=null)for(String s : keyMappingProperty.split(",")){
            String fileName = "keyMap" + s + ".bin";
            int i = 0;
            try{
                i = Integer.parseInt(s)-1;
            }catch(NumberFormatException e){
                System.out.println("map_"+subscript+"の設定値が不正です");
                throw new InterruptedException();
            }
            keyMaps.set(i,(HashMap<String, ArrayList<String>>)loadData(fileName));
        }


        System.out.println("テーブル："+ table + "のエラーをチェック中");
        File csvFile = new File(conf.get("csv_dir_path")+tableFileName);


        try(CSVFileReadWrite rw = new CSVFileReadWrite();
            PrintWriter pw = rw.writer(new File(errPath+collectionName+File.separator+"error_"+tableFileName));
            BufferedReader br = rw.reader(csvFile)){

            String line = br.readLine();

            ArrayList<String> header = new ArrayList<>(Arrays.asList(line.split(",")));
            //ヘッダーも出力ファイルに書き込む
            pw.println(line);
            //キーとなるカラムのインデックス
            List<Integer> keyIndices = 
                    Arrays.stream(conf.get("main_key_" + subscript).split("-"))
                        .map(field -> header.indexOf(field))
                        .collect(Collectors.toList());

            List<String> regexs = 
                header.stream()
                    .map(f -> inputRules.get(f))
                    .collect(Collectors.toList());


            while((line = br.readLine())!=null){
                if(interrupted()){
                    throw new InterruptedException();
                }

                String[] data = line.split(",");

                // Filter failures are counted inside isCorrect and copied to the error file.
                if(!isCorrect(data, regexs, header.size(), table, true)){
                    //この時点で不正なものを取り除く
                    //ここでエラーレコードをファイルに書き込み
                    pw.println(line);
                    continue;
                }

                String key = keyIndices.stream()
                    .map(index -> data[index])
                    .collect(Collectors.joining("-"));

                //キーの変換問題をここで解決する

                Set<String> keySet = mapKeyToParentKey(key,keyMappingProperty);
                //1つのキーから紐づけられた親キーのSetが出来上がる
                Set<String> linkedKeys = new HashSet<String>();


                // Only keys in parentKeySet count as links. A row whose key chain reaches none of
                // them is written out and counted as one error record.
                keySet.stream().filter(k -> parentKeySet.contains(k)).forEach(linkedKeys::add);

                //どの親レコードとも紐づけられないものをエラーデータとして処理
                if(linkedKeys.isEmpty()){
                    //ここでエラーレコードをファイルに書き込み
                    pw.println(line);
                    inputInfo.incrementErrorRecordCount(table);
                }
            }
        }catch(IOException ex){
            // A read failure is printed, and run goes on to check the next table.
            ex.printStackTrace();
        }

        //回収できるところは回収する
        for(int i=0;i<keyMaps.size();i++)keyMaps.set(i,null);
        System.gc();
    }

    //キーの変換が必要な場合にキーを変換して複数のキーを含むセットで返す
    //そうでなければキーのセットをそのまま返す
    private Set<String> mapKeyToParentKey(String key,String keyMappingProperty){
        // Turns map_<table> such as 1,2 into zero-based slots 0 and 1 and applies them in that
        // order to a set of keys. Example: key o1, with slot 0 mapping o1 to [c1, c2] and slot 1
        // mapping c1 to [p1] and c2 to [p1, p2], gives {o1}, then {c1, c2}, then {p1, p2}. A key
        // missing from a map is dropped, so the result can be empty; with no setting the result is
        // just the key.
        List<Integer> applicationOrder = new ArrayList<Integer>();

        if(keyMappingProperty!=null){
            // Both callers parse every entry of the same setting, and stop on a bad number, before
            // reading rows, so parseInt here only sees numbers.
            Arrays.stream(keyMappingProperty.split(","))
                    .map(Integer::parseInt)
                    .map(num -> num - 1)
                    .forEachOrdered(applicationOrder::add);
        }


        //ここで多対多対応ができるようにする
        //キーセットに対して次々にマップを適用していく
        Set<String> keySet = new HashSet<String>();
        keySet.add(key);

        for(Integer index : applicationOrder){

            Set<String> appliedSet = new HashSet<String>();
            // Each listed slot is loaded by the caller before rows are read; keys with no entry in
            // the map add nothing to the next set.
            keySet.stream()
                .map(keyMaps.get(index)::get)
                .forEach(keyList -> {
                    if(keyList != null){
                        keyList.stream().forEach(appliedSet::add);
                    }
                });
            keySet = appliedSet;
        }

        return keySet;
    }

}
