/*
 * Runs whole CSV imports through JSONCreator, via the TestSupport helpers, and then checks three
 * outputs: the documents stored in MongoDB, the error CSVs and the summary CSVs. Each stored
 * document holds one parent key in name, child rows under map.table.subkey and per-table row
 * counts under count. One extra document per collection carries header and isCompleted. Configs
 * are key=value text naming a parent table (_p) and numbered child tables (_c1, _c2) with main and
 * sub keys, plus optional map files that join a child key to the parent key. The resume test runs
 * the creator as a thread, interrupts it and then finishes the same config with a second creator
 * built with true.
 */
package com.evvolia.maven.model;

import static com.evvolia.maven.TestSupport.*;
import static org.junit.Assert.*;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bson.Document;
import org.junit.Test;

public class JSONCreatorTest {

    @Test
    public void importsExampleIntoOneDocumentPerParentKeyWithErrorAndSummaryFiles() throws Exception {
        importExample("imp");
        MongoCollection<Document> coll = db().getCollection("imp");

        // The header document has no name field, so this counts only the three parent documents.
        assertEquals(3, coll.countDocuments(Filters.exists("name")));
        Document header = coll.find(Filters.exists("header")).first();
        assertTrue(header.getBoolean("isCompleted"));
        assertEquals(Arrays.asList("id ", "車両.機番", "車両.機番", "車両.機種", "車両.製造年", "受注.受注日"),
                header.getList("header", String.class).subList(0, 6));

        Document ab001 = coll.find(Filters.eq("name", "AB001")).first();
        Document orders = ab001.get("map", Document.class).get("受注", Document.class);
        // A repeated sub key is kept under a numbered key: the second 20200310 row is stored as
        // 20200310#1, and the test expects insertion order to be preserved.
        assertEquals(Arrays.asList("20200105", "20200310", "20200310#1"), new ArrayList<>(orders.keySet()));
        assertEquals(Arrays.asList("AB001", "20200310", "8000"), orders.getList("20200310#1", String.class));
        // The counts follow the stored rows, so the three 受注 keys above give 3.
        assertEquals(Integer.valueOf(3), ab001.get("count", Document.class).getInteger("受注"));
        assertEquals(Integer.valueOf(2), ab001.get("count", Document.class).getInteger("稼働"));

        // Rejected rows keep their original text and go under
        // error_dir_path/collection/error_table.csv with the source file's header line.
        assertEquals("機番,機種,製造年\nAB004,,2019\nZZ9,油圧ショベル,2020\n", read("example/output/error/imp/error_車両.csv"));
        assertEquals("機番,受注日,金額\nAB002,20200220,不明\nAB009,20200301,5000\n", read("example/output/error/imp/error_受注.csv"));
        assertEquals("機番,稼働日,稼働時間,累計時間\nAB003,20210416,9\n", read("example/output/error/imp/error_稼働.csv"));
        // Only the leading fields of the summary's data line are pinned, so later fields may
        // change without failing this test.
        assertTrue(read("example/output/summary/imp/summary_overall.csv").split("\n")[1].startsWith("3,17,5,"));
        assertTrue(read("example/output/summary/imp/summary_受注.csv").split("\n")[1].startsWith("受注.csv,7,7,7,2,"));
    }

    @Test
    public void keyMapLinksChildRowsToParentsAndWritesTheMapSummary() throws Exception {
        // Bills are keyed by customer, not machine, so each bill reaches a parent only through the
        // 契約 map file.
        write("keymap/車両.csv", "機番,機種\nAB001,油圧ショベル\nAB002,クレーン\n");
        write("keymap/請求.csv", "顧客ID,請求日,金額\nC01,20200101,100\nC02,20200201,200\nC09,20200301,300\n");
        write("keymap/契約.csv", "顧客ID,機番\nC01,AB001\nC01,AB002\nC02,AB002\n");
        write("conf/keymap.conf", "csv_dir_path=keymap/\nerror_dir_path=keymap/error/\nsummary_path=keymap/summary/\n"
                + "division_size=10\ncollection_name=keymap\ntable_p=車両\nfile_p=車両.csv\nmain_key_p=機番\nsub_key_p=機番\n"
                + "file_c1=請求.csv\ntable_c1=請求\nmain_key_c1=顧客ID\nsub_key_c1=請求日\nmap_c1=1\n"
                + "map1_file=契約.csv\nmap1_from=顧客ID\nmap1_to=機番\nmap1_table=契約\n");
        importConfig("conf/keymap.conf");

        MongoCollection<Document> coll = db().getCollection("keymap");
        Document bills1 = coll.find(Filters.eq("name", "AB001")).first().get("map", Document.class).get("請求", Document.class);
        Document bills2 = coll.find(Filters.eq("name", "AB002")).first().get("map", Document.class).get("請求", Document.class);
        // Trace: C01 maps to AB001 and AB002, and C02 maps to AB002, so AB001 gets 20200101 while
        // AB002 gets 20200101 and 20200201.
        assertEquals("[20200101]", bills1.keySet().toString());
        assertEquals("[20200101, 20200201]", bills2.keySet().toString());
        // C09 has no entry in 契約.csv, so its bill goes to the error file.
        assertEquals("顧客ID,請求日,金額\nC09,20200301,300\n", read("keymap/error/keymap/error_請求.csv"));
        assertTrue(new File("keymap/summary/keymap/summary_契約.csv").exists());
        assertTrue(read("keymap/summary/keymap/summary_overall.csv").split("\n")[1].startsWith("3,5,1,"));
    }

    @Test
    public void interruptedImportResumesToTheEnd() throws Exception {
        String conf = bigConfig("resume", 6000);
        db();
        JSONCreator creator = new JSONCreator(conf, false);
        creator.setFuncCalledFinally(() -> {});
        creator.setFuncCalledWhenInterrupted(() -> {});
        creator.start();
        // 最初のチャンク（1000件）を格納し終えてから中断する
        waitFor("first chunk", () -> collections().contains("resume") && db().getCollection("resume").countDocuments() > 1001);
        // join waits until the thread has stopped, so the partial count and keylist.bin are
        // checked only after writing has ended.
        creator.interrupt();
        creator.join();
        assertTrue(names("resume") < 6000);
        // keylist.bin is left behind by the interrupted run so that the resumed run can continue
        // from it.
        assertTrue(new File("keylist.bin").exists());

        // Passing true makes this creator continue the interrupted import rather than start a new
        // one, ending with all 6000 names.
        JSONCreator resumed = new JSONCreator(conf, true);
        resumed.setFuncCalledFinally(() -> {});
        resumed.start();
        resumed.join();
        assertEquals(6000, names("resume"));
        assertTrue(db().getCollection("resume").find(Filters.exists("header")).first().getBoolean("isCompleted"));
        assertTrue(resumeFilesGone());
    }

    @Test
    public void configErrorsAndNonUtf8FilesStopBeforeAnyCollectionIsMade() throws Exception {
        String conf = config("noDivision");
        // Dropping division_size leaves the config incomplete, which must stop the import before
        // any collection exists.
        write(conf, read(conf).replace("division_size=1000\n", ""));
        importConfig(conf);
        assertFalse(collections().contains("noDivision"));

        // file_c2 names a CSV that does not exist, so the whole import must be refused.
        importExample("missingChild", "file_c2=ない.csv");
        assertFalse(collections().contains("missingChild"));

        new File("sjis").mkdirs();
        Files.write(new File("sjis/車両.csv").toPath(),
                "機番,機種,製造年\nAB001,油圧ショベル,2015\nAB002,ホイールローダー,2017\n".getBytes(Charset.forName("Shift_JIS")));
        // Only the parent file is Shift_JIS; the children come from the example folder through
        // relative paths, so the refusal can only come from the encoding.
        importExample("sjis", "csv_dir_path=sjis/", "file_c1=../example/受注.csv", "file_c2=../example/稼働.csv");
        assertFalse(collections().contains("sjis"));
    }

    @Test
    public void asciiOnlyFilesAreImported() throws Exception {
        // ASCII text is also valid UTF-8, so the encoding check must accept it.
        write("ascii/parent.csv", "kiban,model\nAB001,PC200\nAB002,WA100\n");
        write("conf/ascii.conf", "csv_dir_path=ascii/\nerror_dir_path=ascii/error/\nsummary_path=ascii/summary/\ndivision_size=10\n"
                + "collection_name=ascii\ntable_p=parent\nfile_p=parent.csv\nmain_key_p=kiban\nsub_key_p=kiban\n");
        importConfig("conf/ascii.conf");
        assertEquals(2, names("ascii"));
    }

    @Test
    public void secondImportOfTheSameNameGoesToANumberedCollection() throws Exception {
        importExample("dup");
        importExample("dup");
        importExample("dup");
        List<String> names = collections();
        // Each repeated import goes to the next free name: dup, then dup#1, then dup#2.
        assertTrue(names.containsAll(Arrays.asList("dup", "dup#1", "dup#2")));
        assertEquals(3, names("dup#2"));
    }
}
