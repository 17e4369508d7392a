/*
 * Drives a real JavaApplicationUI through its private fields, read by reflection, and runs every
 * UI step on the event thread through edt. The example data is imported once per class as
 * collection win, and each test opens its own window with open and disposes it afterwards. Tests
 * that need other data write their own configs and CSVs through TestSupport and import them first.
 * File choosers are opened with invokeLater so their modal loop does not block the test thread,
 * and the test answers them afterwards.
 */
package com.evvolia.maven.demo;

import static com.evvolia.maven.TestSupport.*;
import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.json.Json;
import javax.json.JsonNumber;
import javax.swing.AbstractButton;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

import org.bson.Document;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.Day;
import org.jfree.data.xy.XYDataset;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ウィンドウの各タブを、画面の部品とハンドラーをそのまま使って動かす（Xvfbの下で実行）
 */
public class JavaApplicationUITest {
    /**
     * Set by open and disposed after each test. A test that never calls open leaves it null, and
     * close skips it.
     */
    private JavaApplicationUI ui;

    @BeforeClass
    public static void importExampleData() throws Exception {
        importExample("win");
    }

    @After
    public void close() throws Exception {
        if (ui != null) {
            edt(() -> ui.dispose());
        }
    }

    private void open() throws Exception {
        edt(() -> {
            ui = new JavaApplicationUI();
            ui.setVisible(true);
        });
    }

    interface Action {
        void run() throws Exception;
    }

    /**
     * invokeAndWait blocks until the action has run on the event thread. A checked exception is
     * wrapped so the Runnable can rethrow it, and invokeAndWait then reports it to the caller as
     * an InvocationTargetException.
     */
    private static void edt(Action action) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                action.run();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> T get(String name) throws Exception {
        // Reads a private JavaApplicationUI field by name, so a renamed field fails only at run
        // time with NoSuchFieldException.
        java.lang.reflect.Field field = JavaApplicationUI.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(ui);
    }

    private void click(String button) throws Exception {
        AbstractButton b = get(button);
        edt(b::doClick);
    }

    //ボタンで開いたファイル選択ダイアログでファイルを選んで承認する
    private void choose(String chooserName, String button, String path) throws Exception {
        JFileChooser chooser = get(chooserName);
        AbstractButton b = get(button);
        // Clicked later on the event thread because the chooser's modal dialog would keep an
        // invokeAndWait from returning until it closes.
        SwingUtilities.invokeLater(b::doClick);
        waitFor("chooser", chooser::isShowing);
        edt(() -> {
            chooser.setSelectedFile(new File(path).getAbsoluteFile());
            chooser.approveSelection();
        });
        // An empty edt call lets events already queued after the approval run before the test goes
        // on.
        edt(() -> {});
    }

    private List<String> ids() throws Exception {
        // Copies the id list in display order. Callers wrap it in a TreeSet to compare sorted,
        // distinct ids.
        ListModel<String> model = this.<JList<String>>get("selectItem").getModel();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < model.getSize(); i++) {
            ids.add(model.getElementAt(i));
        }
        return ids;
    }

    private void showCollection(String name) throws Exception {
        // Tab 1 holds the collection combo, and choosing a name there fills the id list with that
        // collection's keys.
        edt(() -> this.<JTabbedPane>get("jTabbedPane1").setSelectedIndex(1));
        edt(() -> this.<JComboBox<String>>get("comboBoxToSelectCollection").setSelectedItem(name));
    }

    private List<String> search(String input, String button) throws Exception {
        edt(() -> this.<JTextField>get("searchTextField").setText(input));
        click(button);
        // Returns the sorted, distinct ids shown once the search button's handler has run.
        return new ArrayList<>(new TreeSet<>(ids()));
    }

    private List<Double> chartX(String series) throws Exception {
        // Looks up the series by name in the plot's current dataset and lists its x values in item
        // order.
        XYDataset dataset = ((XYPlot) ui.cpanel.getChart().getPlot()).getDataset();
        int index = dataset.indexOf(series);
        List<Double> xs = new ArrayList<>();
        for (int i = 0; i < dataset.getItemCount(index); i++) {
            xs.add(dataset.getXValue(index, i));
        }
        return xs;
    }

    @Test
    public void importTabOpensAndSavesAConfigAndRunsTheImport() throws Exception {
        // Starts from the example config renamed to winimp, so this test leaves the class's win
        // collection alone.
        String conf = config("winimp");
        open();
        choose("fileChooser", "fileOpen", conf);
        JTextArea textarea = get("textarea");
        JTextField configFileName = get("configFileName");
        // Opening a file loads its text into the editor and its absolute path into the file name
        // field.
        assertEquals(read(conf), textarea.getText());
        assertEquals(new File(conf).getAbsolutePath(), configFileName.getText());

        // The edited text is what gets saved, so the import below writes collection winsaved.
        edt(() -> textarea.setText(textarea.getText().replace("collection_name=winimp", "collection_name=winsaved")));
        choose("fileChooser", "fileSave", "conf/saved.conf");
        assertEquals(textarea.getText(), read("conf/saved.conf"));
        assertEquals(new File("conf/saved.conf").getAbsolutePath(), configFileName.getText());

        click("importButton");
        AbstractButton importButton = get("importButton");
        AbstractButton resumptionButton = get("resumptionButton");
        // Once isImporting is false, the buttons show their 実行 and 再開 labels again and the import
        // button is enabled.
        waitFor("import", () -> !ui.isImporting);
        assertEquals("インポート実行", importButton.getText());
        assertEquals("インポート再開", resumptionButton.getText());
        assertTrue(importButton.isEnabled());
        // The example data has three parent keys, AB001 to AB003.
        assertEquals(3, names("winsaved"));
    }

    @Test
    public void importTabInterruptsAndResumesAnImport() throws Exception {
        // With 6000 rows and division_size 1000, the import runs in several chunks, which leaves
        // time to interrupt it after the first.
        String conf = bigConfig("winbig", 6000);
        open();
        edt(() -> this.<JTextField>get("configFileName").setText(conf));
        click("importButton");
        // 最初のチャンク（1000件）を格納し終えてから中断する
        waitFor("first chunk", () -> collections().contains("winbig") && db().getCollection("winbig").countDocuments() > 1001);
        // While an import runs, this button interrupts it. Once the import stops, the button is
        // relabelled インポート再開 and enabled.
        click("resumptionButton");
        AbstractButton resumptionButton = get("resumptionButton");
        waitFor("interrupt", () -> !ui.isImporting && resumptionButton.isEnabled());
        assertEquals("インポート再開", resumptionButton.getText());
        // Fewer than 6000 names shows that the import stopped part way.
        assertTrue(names("winbig") < 6000);

        // A second click resumes the import. All 6000 keys end up stored and the six resume files
        // are deleted.
        click("resumptionButton");
        waitFor("resume", () -> !ui.isImporting);
        assertEquals(6000, names("winbig"));
        assertTrue(resumeFilesGone());
    }

    @Test
    public void visualTabListsSearchesAndChartsACompletedCollection() throws Exception {
        // A collection whose document has isCompleted false must not be offered in the collection
        // combo.
        db().getCollection("incomplete").insertOne(new Document("header", Arrays.asList("id ")).append("isCompleted", false));
        open();
        showCollection("win");
        JComboBox<String> collections = get("comboBoxToSelectCollection");
        List<String> items = new ArrayList<>();
        for (int i = 0; i < collections.getItemCount(); i++) {
            items.add(collections.getItemAt(i));
        }
        assertTrue(items.contains("win"));
        assertFalse(items.contains("incomplete"));
        assertEquals(Arrays.asList("AB001", "AB002", "AB003"), new ArrayList<>(new TreeSet<>(ids())));

        // An empty search lists all three keys.
        assertEquals(Arrays.asList("AB001", "AB002", "AB003"), search("", "andSearchButton"));
        // 検索: 名前(ワイルドカード)・件数・テーブルの値・日付、不正な条件以降は無視
        assertEquals(Arrays.asList("AB001", "AB002"), search("受注.金額>100000 name=AB00?", "andSearchButton"));
        // With or, AB001 matches through its two 稼働 rows and AB003 matches by name.
        assertEquals(Arrays.asList("AB001", "AB003"), search("count.稼働=2 name=AB003", "orSearchButton"));
        // AB001 and AB002 match by amount and AB003 by name, so or returns all three.
        assertEquals(Arrays.asList("AB001", "AB002", "AB003"), search("受注.金額>100000 name=AB003", "orSearchButton"));
        // Only AB003 has an order dated after the given value.
        assertEquals(Arrays.asList("AB003"), search("受注.受注日>20210101", "andSearchButton"));
        // AB001 has three 受注 rows, so count.受注=1 would exclude it. Its match shows that a=b=c and
        // everything after it were dropped.
        assertEquals(Arrays.asList("AB001"), search("name=AB0*1 a=b=c count.受注=1", "andSearchButton"));

        // 詳細とサマリー
        edt(() -> this.<JList<String>>get("selectItem").setSelectedValue("AB001", true));
        JTable detail = get("showJtable");
        JTable summary = get("summaryTable");
        assertEquals(3, detail.getRowCount());
        // 同じidを選び直してもサマリーの選択リスナーは増えない
        int listeners = ((DefaultListSelectionModel) summary.getSelectionModel()).getListSelectionListeners().length;
        edt(() -> this.<JList<String>>get("selectItem").clearSelection());
        edt(() -> this.<JList<String>>get("selectItem").setSelectedValue("AB001", true));
        assertEquals(listeners, ((DefaultListSelectionModel) summary.getSelectionModel()).getListSelectionListeners().length);
        // Each summary row pairs a table name with AB001's row count in it: one 車両, three 受注 and
        // two 稼働.
        assertEquals("[[車両, 1], [受注, 3], [稼働, 2]]", Arrays.toString(new Object[] {
                Arrays.asList(summary.getValueAt(0, 0), summary.getValueAt(0, 1)),
                Arrays.asList(summary.getValueAt(1, 0), summary.getValueAt(1, 1)),
                Arrays.asList(summary.getValueAt(2, 0), summary.getValueAt(2, 1))}));
        edt(() -> {
            summary.setRowSelectionInterval(1, 1);
            summary.editCellAt(1, 2);
            JComboBox<?> cb = (JComboBox<?>) summary.getEditorComponent();
            // The combo's focus listeners are called directly before 6-金額 is chosen, as a user
            // clicking into it would trigger them.
            for (FocusListener l : cb.getFocusListeners()) {
                l.focusGained(new FocusEvent(cb, FocusEvent.FOCUS_GAINED));
            }
            cb.setSelectedItem("6-金額");
        });
        // Choosing 6-金額 fills columns 3 and 4 of the 受注 row, here with 8000 and 120000.
        assertEquals("8000", summary.getValueAt(1, 3));
        assertEquals("120000", summary.getValueAt(1, 4));

        // グラフ: 縦軸・横軸、選択行の点、十字線、横軸変換
        edt(() -> this.<JComboBox<String>>get("verticalAxisCB").setSelectedItem("受注.金額"));
        // With an order column on the y axis, the x axis takes that table's date column, 受注.受注日.
        assertEquals("受注.受注日", this.<JComboBox<String>>get("horizontalAxisCB").getSelectedItem());
        // The data series has one point for each of AB001's three orders.
        assertEquals(3, chartX("data").size());

        edt(() -> {
            detail.setRowSelectionInterval(0, 0);
            // A click after selecting detail row 0 puts that row's order date into the pickup
            // series.
            detail.dispatchEvent(new MouseEvent(detail, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
        });
        assertEquals(Arrays.asList((double) new Day(5, 1, 2020).getMiddleMillisecond()), chartX("pickup"));

        // The data area has no size until the panel has been painted, and the crosshair check
        // needs its center.
        waitFor("chart painted", () -> ui.cpanel.getScreenDataArea().getWidth() > 0);
        edt(() -> {
            int x = (int) ui.cpanel.getScreenDataArea().getCenterX();
            int y = (int) ui.cpanel.getScreenDataArea().getCenterY();
            // Moving the mouse to the plot's center must leave both crosshairs at values inside
            // the current axis ranges.
            ui.cpanel.dispatchEvent(new MouseEvent(ui.cpanel, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
        });
        XYPlot plot = (XYPlot) ui.cpanel.getChart().getPlot();
        assertTrue(plot.getDomainAxis().getRange().contains(ui.xCrosshair.getValue()));
        assertTrue(plot.getRangeAxis().getRange().contains(ui.yCrosshair.getValue()));

        // The conversion maps each x through 稼働.稼働日 to 稼働.累計時間. Once sorted, the three points lie
        // at 1200, 1450 and 1450.
        edt(() -> this.<JComboBox<String>>get("conversionCB").setSelectedItem("稼働.稼働日->稼働.累計時間"));
        assertEquals(Arrays.asList(1200.0, 1450.0, 1450.0), chartX("data").stream().sorted().collect(Collectors.toList()));

        // 縦軸の値が小数の行も点を強調する
        edt(() -> {
            // With 稼働.稼働時間 on the y axis, row 1's pickup point gets the fractional y value 6.5.
            this.<JComboBox<String>>get("verticalAxisCB").setSelectedItem("稼働.稼働時間");
            detail.setRowSelectionInterval(1, 1);
            detail.dispatchEvent(new MouseEvent(detail, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
        });
        XYDataset picked = ((XYPlot) ui.cpanel.getChart().getPlot()).getDataset();
        assertEquals(Arrays.asList((double) new Day(10, 3, 2020).getMiddleMillisecond()), chartX("pickup"));
        assertEquals(6.5, picked.getYValue(picked.indexOf("pickup"), 0), 0);

        // 稼働の行がない3行目を選んでも点は変わらない
        edt(() -> {
            detail.setRowSelectionInterval(2, 2);
            detail.dispatchEvent(new MouseEvent(detail, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
        });
        assertEquals(Arrays.asList((double) new Day(10, 3, 2020).getMiddleMillisecond()), chartX("pickup"));

        // 並べ替えた表でも、選んだ行の点を強調する（金額の降順で3行目は1行目のデータ）
        edt(() -> {
            detail.getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(detail.getColumnModel().getColumnIndex("6-金額"), SortOrder.DESCENDING)));
            // Index 2 is a view index. The expected point belongs to model row 0, so the handler
            // has to map the view row to the model row.
            detail.setRowSelectionInterval(2, 2);
            detail.dispatchEvent(new MouseEvent(detail, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
        });
        assertEquals(Arrays.asList((double) new Day(5, 1, 2020).getMiddleMillisecond()), chartX("pickup"));
    }

    @Test
    public void chartLeavesOutDateAndLinkColumnsThatTheCollectionLacks() throws Exception {
        // A small three-table import in which 受注 has no 受注日 column and 稼働 has no 累計時間, unlike the
        // example data.
        write("nocol/車両.csv", "機番,機種\nCH001,x\n");
        write("nocol/受注.csv", "機番,番号,金額\nCH001,1,100\nCH001,2,200\n");
        write("nocol/稼働.csv", "機番,稼働日,稼働時間\nCH001,20200101,5\nCH001,20200102,7\n");
        write("conf/nocol.conf", "csv_dir_path=nocol/\nerror_dir_path=nocol/error/\nsummary_path=nocol/summary/\ndivision_size=10\n"
                + "collection_name=nocol\ntable_p=車両\nfile_p=車両.csv\nmain_key_p=機番\nsub_key_p=機番\n"
                + "file_c1=受注.csv\ntable_c1=受注\nmain_key_c1=機番\nsub_key_c1=番号\n"
                + "file_c2=稼働.csv\ntable_c2=稼働\nmain_key_c2=機番\nsub_key_c2=稼働日\n");
        importConfig("conf/nocol.conf");
        open();
        showCollection("nocol");
        JTable detail = get("showJtable");
        // 受注に受注日がない: 行を選んでも何もしない
        edt(() -> {
            this.<JComboBox<String>>get("verticalAxisCB").setSelectedItem("受注.金額");
            detail.setRowSelectionInterval(0, 0);
            detail.dispatchEvent(new MouseEvent(detail, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
        });
        // 稼働に累計時間がない: 変換を選んでもグラフは元のまま
        edt(() -> this.<JComboBox<String>>get("verticalAxisCB").setSelectedItem("稼働.稼働時間"));
        // CH001 has two 稼働 rows, hence two points.
        assertEquals(2, chartX("data").size());
        edt(() -> this.<JComboBox<String>>get("conversionCB").setSelectedItem("稼働.稼働日->稼働.累計時間"));
        assertEquals(2, chartX("data").size());
    }

    private int scrollDown() throws Exception {
        JList<String> list = get("selectItem");
        // Jumping to the top first makes the next move a real change of view position, so the
        // scroll handling runs even if the view already sat near the bottom.
        edt(() -> this.<JScrollPane>get("jScrollPane8").getViewport().setViewPosition(new Point(0, 0)));
        // 95% of the list height is past the 90% point at which the next page loads.
        edt(() -> this.<JScrollPane>get("jScrollPane8").getViewport().setViewPosition(new Point(0, (int) (list.getHeight() * 0.95))));
        edt(() -> {});
        // isAddingId stays true while a page loads. The empty edt calls around the wait flush any
        // list updates still queued.
        waitFor("next page", () -> !ui.isAddingId);
        edt(() -> {});
        // Each page must add only ids that are not yet listed.
        assertEquals(ids().size(), new TreeSet<>(ids()).size());
        return ids().size();
    }

    @Test
    public void idListLoadsTheNextPageWhenScrolledPast90Percent() throws Exception {
        // 10500 regular keys plus 300 keys with model X placed in front give 10800 names in the
        // collection.
        String conf = bigConfig("paging", 10500);
        // 先頭に機種Xの300件（値条件 車両.機種=型? ではじかれる）
        StringBuilder rejected = new StringBuilder("機番,機種\n");
        for (int i = 0; i < 300; i++) {
            rejected.append(String.format("XA%03d,X%n", i));
        }
        // The rejected text already begins with the header, so replacing the header line puts the
        // 300 X rows first.
        write("big/車両.csv", read("big/車両.csv").replace("機番,機種\n", rejected.toString()));
        importConfig(conf);
        open();
        showCollection("paging");
        // The first page holds 10000 ids, and one scroll loads the remaining 800.
        assertEquals(10000, ids().size());
        assertEquals(10800, scrollDown());

        // 続きは、値条件ではじいた分も飛ばし、最後の検索のand/orで読む
        assertEquals(10000, search("車両.機種=型?", "andSearchButton").size());
        assertEquals(10500, scrollDown());
        // With or, the X keys match as well, so scrolling reaches all 10800.
        assertEquals(10000, search("車両.機種=型? 車両.機種=X", "orSearchButton").size());
        assertEquals(10800, scrollDown());

        // コレクションを選び直すと前の検索条件は使わない
        assertEquals(300, search("車両.機種=X", "andSearchButton").size());
        // Choosing another collection and then paging again drops the search, so scrolling reaches
        // 10800 even though the last search matched only 300.
        showCollection("");
        showCollection("paging");
        assertEquals(10800, scrollDown());
    }

    @Test
    public void csvTabPreviewsFilteredAndConvertedRowsAndExportsThePreview() throws Exception {
        open();
        showCollection("win");
        edt(() -> this.<JList<String>>get("selectItem").setSelectedValue("AB001", true));
        edt(() -> this.<JTabbedPane>get("jTabbedPane1").setSelectedIndex(2));
        // For this collection the tab offers three data items, fourteen column boxes and one id
        // box per key.
        assertEquals("[車両, 受注, 稼働]", ui.dataItemCheckBoxs.stream().map(AbstractButton::getText).collect(Collectors.toList()).toString());
        assertEquals(14, ui.columnCheckBoxs.size());
        assertEquals(3, ui.idCheckBoxs.size());

        // データ項目とカラム・IDのチェック
        edt(() -> ui.dataItemCheckBoxs.get(1).doClick());
        // Unticking the 受注 item turns off its four columns, while the other columns stay enabled
        // and ticked.
        List<String> orderColumns = Arrays.asList("受注.受注日", "4-機番", "5-受注日", "6-金額");
        ui.columnCheckBoxs.forEach(cb -> assertEquals(cb.getText(), !orderColumns.contains(cb.getText()), cb.isEnabled() && cb.isSelected()));
        click("clearCheckBtn");
        ui.columnCheckBoxs.forEach(cb -> assertFalse(cb.isSelected()));
        // The select-all button still skips 受注's columns while that item is unticked.
        click("setCheckBtn");
        ui.columnCheckBoxs.forEach(cb -> assertEquals(!orderColumns.contains(cb.getText()), cb.isSelected()));
        edt(() -> ui.dataItemCheckBoxs.get(1).doClick());
        // Ticking 受注 again enables and ticks every column.
        ui.columnCheckBoxs.forEach(cb -> assertTrue(cb.isEnabled() && cb.isSelected()));
        click("clearIdCheckBtn");
        ui.idCheckBoxs.forEach(cb -> assertFalse(cb.isSelected()));
        click("selectIdCheckBtn");
        ui.idCheckBoxs.forEach(cb -> assertTrue(cb.isSelected()));

        // フィルター設定ダイアログ
        click("jButton1");
        JList<String> filters = get("filterJList");
        JTextField filterText = get("filterText");
        edt(() -> {
            this.<JComboBox<String>>get("itemFilterCombobox").setSelectedItem("3-製造年");
            filterText.setText("2015");
        });
        click("addButton");
        edt(() -> filterText.setText(""));
        click("addButton");
        assertEquals(1, filters.getModel().getSize());
        edt(() -> filters.setSelectedIndex(0));
        click("removeButton");
        assertEquals(0, filters.getModel().getSize());
        edt(() -> {
            this.<JComboBox<String>>get("itemFilterCombobox").setSelectedItem("6-金額");
            this.<JComboBox<String>>get("signComboBox").setSelectedItem(">=");
            filterText.setText("40000");
        });
        click("addButton");
        click("addButton");
        click("clearButton");
        assertEquals(0, filters.getModel().getSize());
        click("addButton");
        // The entry is stored as table.column, so 6-金額 with >= and 40000 becomes 受注.金額>=40000.
        assertEquals("受注.金額>=40000", filters.getModel().getElementAt(0));
        click("OkButton");

        // プレビュー: AB001の id と 金額、フィルター付き
        edt(() -> {
            ui.idCheckBoxs.forEach(cb -> cb.setSelected("AB001".equals(cb.getText())));
            ui.columnCheckBoxs.forEach(cb -> cb.setSelected(Arrays.asList("id ", "6-金額").contains(cb.getText())));
        });
        click("csvPreviewBtn");
        JTextArea preview = get("csvShowArea");
        // Only AB001's id and amount columns appear, and only orders of 40000 or more remain. The
        // id is written on the first row only.
        assertEquals("#フィルター内容： 受注.金額>=40000 \nid ,受注.金額\nAB001,120000\n,45000\n", preview.getText());

        // 日付変換: 受注.受注日 を 稼働日の累計時間に
        edt(() -> {
            this.<JComboBox<String>>get("replaceTarget").setSelectedItem("受注.受注日");
            this.<JComboBox<String>>get("replaceRule").setSelectedItem("稼働.稼働日->稼働.累計時間");
            // Ticking box 5 adds the 受注.受注日 column, which the preview shows converted to 1200 and
            // 1450.
            ui.columnCheckBoxs.get(5).setSelected(true);
        });
        click("csvPreviewBtn");
        assertEquals("#フィルター内容： 受注.金額>=40000 \nid ,受注.受注日,受注.金額\nAB001,1200,120000\n,1450,45000\n", preview.getText());

        choose("outputCsvChooser", "csvExport", "out/win.csv");
        // The export writes exactly the preview text.
        assertEquals(preview.getText(), read("out/win.csv"));
    }

    @Test
    public void navigateTreeCollectsKeysAndValuesWithoutMongoIds() {
        // The _id object with its $oid is skipped, and keys and values are collected depth first
        // in document order. Strings come out as plain Java strings, while the number 7 stays a
        // JsonNumber.
        ArrayList<Object> items = JavaApplicationUI.navigateTree(Json.createReader(new StringReader(
                "{\"_id\":{\"$oid\":\"5f\"},\"name\":\"AB001\",\"map\":{\"受注\":{\"20200105\":[\"120000\",7]}}}")).read(), null, new ArrayList<>());
        assertEquals("[name, AB001, map, 受注, 20200105, 120000, 7]", items.toString());
        assertTrue(items.get(6) instanceof JsonNumber);
    }
}
