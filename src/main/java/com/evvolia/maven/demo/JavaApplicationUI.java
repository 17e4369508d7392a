/*
 * Runs a Swing tool with three tabs: one edits a config file and starts or interrupts a background
 * JSONCreator import, one browses documents of a local MongoDB database and plots a numeric column
 * against a date column, and one builds, previews and saves a CSV. Choosing a collection or
 * running a search fills the id list, and scrolling near its end pages in more ids on a worker
 * thread. Selecting an id fetches its document and rebuilds arraytitle, numberedArraytitle,
 * listItemBeansArray and dataTable, which the chart handlers and the CSV tab then read. Until an
 * id is selected, those handlers have no columns to offer.
 */
package com.evvolia.maven.demo;

import com.evvolia.maven.bean.ChartValueBeans;
import com.evvolia.maven.bean.ListItemBeans;
import com.evvolia.maven.demo.mongodb.MongoDb;
import com.evvolia.maven.model.Config;
import com.evvolia.maven.model.CsvValueFilter;
import com.evvolia.maven.model.DataTable;
import com.evvolia.maven.model.JSONCreator;
import com.mongodb.MongoClient;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;

import csv.CSVFileReadWrite;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.geom.Rectangle2D;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.json.JsonArray;
import javax.json.JsonNumber;
import javax.json.JsonObject;
import javax.json.JsonString;
import javax.json.JsonValue;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardChartTheme;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickMarkPosition;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.panel.CrosshairOverlay;
import org.jfree.chart.plot.Crosshair;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.data.time.Day;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleEdge;

/**
 * The frame is also the ChartMouseListener of every chart it builds, so the crosshairs follow the
 * mouse. It is the uncaught-exception handler of the import thread started by the import button,
 * so a failed import puts the buttons back to their idle state.
 */
public class JavaApplicationUI extends javax.swing.JFrame implements ChartMouseListener, Thread.UncaughtExceptionHandler
{

    String HIDUKE = "受注日";
    /**
     * Series keys used by showChart, showJtableMouseClicked and chartMouseMoved. The last two find
     * the plotted rows by looking up CHART in the dataset, so all three must use these same keys.
     */
    String CHART = "data";
    String PICKUP = "pickup";
    /**
     * Pattern for horizontal-axis dates. convertDateToDoubleValue removes slashes and hyphens
     * before parsing, so text written as yyyy/MM/dd or yyyy-MM-dd also fits this pattern there.
     */
    String FORMAT = "yyyyMMdd";

    /**
     * Replaced by each showChart call. showJtableMouseClicked reads the current chart from it, so
     * a click only highlights something after a chart has been drawn.
     */
    ChartPanel cpanel;
    /**
     * Both crosshairs belong to the overlay of the current cpanel and are recreated with it.
     * chartMouseMoved moves them on each mouse move.
     */
    Crosshair xCrosshair;
    Crosshair yCrosshair;
    /**
     * Maps a raw column name to its index in arraytitle, which is also its column in the detail
     * table model. It holds the date columns of tables listed in graph.conf and the numeric
     * columns of those tables. setShowChartItems rebuilds it, and getColumnNum returns null for
     * names not in it.
     */
    Map<String, Integer> mapColumnNum;

    /**
     * No method here reads or writes this list.
     */
    List<JsonObject> arrayJsonObjects;
    /**
     * Source of the first page of ids from the last collection change or search. The paging
     * threads open their own query with a skip and do not use it.
     */
    FindIterable<Document> iterator;
    JSONCreator jsonCreator;
    /**
     * Set to true once an import thread is started and back to false by its finally callback or by
     * uncaughtException. resumptionButtonActionPerformed uses it to choose between interrupting
     * and resuming.
     */
    boolean isImporting;

    /**
     * Display headers for the detail table, index-aligned with arraytitle. The first column of
     * each table keeps its full "table.column" name, and later ones become "n-column" with a
     * running n. Example: id , a.x, a.y, b.p, b.q becomes id , a.x, 1-y, b.p, 2-q.
     */
    ArrayList<Object> numberedArraytitle;
    /**
     * Raw header names from the collection's header document, in order. Index i names detail-table
     * column i, column checkbox i and numberedArraytitle entry i, and the CSV code depends on this
     * alignment.
     */
    ArrayList<String> arraytitle;
    /**
     * One checkbox per entry of numberedArraytitle, in the same order, so checkbox index i selects
     * arraytitle column i for the CSV.
     */
    ArrayList<JCheckBox> columnCheckBoxs;
    /**
     * One checkbox per id in the current id list, rebuilt whenever the third tab is opened.
     */
    ArrayList<JCheckBox> idCheckBoxs;
    /**
     * One checkbox per source table. Toggling one enables or disables that table's column
     * checkboxes through checkboxFilter.
     */
    ArrayList<JCheckBox> dataItemCheckBoxs;

    /**
     * Table name mapped to its "table.column" date columns, read from the date_columns entry of
     * graph.conf. Only tables with a key here can supply chart axes.
     */
    Map<String, List<String>> dateColumnsMap;
    /**
     * Date column mapped to the "table.column" names of the value columns it may be swapped for on
     * the horizontal axis, read from the link_ keys of graph.conf.
     */
    Map<String, List<String>> dateToValueCorrespondence;

    /**
     * Distinct table prefixes of arraytitle, id excluded, in first-seen order. They drive the
     * summary rows, the data-item checkboxes and where new checkbox rows begin.
     */
    List<String> sourceTableNames;
    /**
     * One bean per non-id column, linking the table name to the column's display name. Both the
     * summary combo box and checkboxFilter look up columns through it.
     */
    List<ListItemBeans> listItemBeansArray;
    /**
     * Collection of the most recently selected document. The CSV preview fetches ids from it and
     * the search handlers pass it to checkValueConditions, and the second tab reselects it when
     * reopened.
     */
    String collectionName;

    /**
     * Rows of the selected document keyed by raw column names. The summary table takes counts and
     * min/max values from it.
     */
    DataTable dataTable;
    /**
     * Kept in the same order as the filterJList model. The add, remove and clear handlers change
     * both together, so index k in one is entry k in the other.
     */
    List<CsvValueFilter> filterList = new ArrayList<>();

    /**
     * Number of ids currently in the id list. It is reset by each collection change or search and
     * raised on the event thread as pages arrive.
     */
    Integer idCount = 0;
    // 読み込んだドキュメント数（値条件ではじいたものも数える）。スクロール時のskipに使う
    int scannedCount = 0;
    // 最後の検索のモード and / or
    String searchMode = "and";
    /**
     * Query filters of the last search. They are filled through getFilter, cleared on a collection
     * change, and copied by the paging handlers before a worker thread uses them.
     */
    public List<Bson> mongofilters = new ArrayList<>();
    /**
     * Per-document value conditions of the last search, checked after each document is read. While
     * it is empty every document that has a name is accepted.
     */
    public List<String> valueConditions = new ArrayList<>();
    /**
     * Set on the event thread when a page load starts and cleared through invokeLater when it
     * ends, so only one paging thread runs at a time.
     */
    boolean isAddingId = false;

    /**
     * Creates new form JavaApplicationUI
     */
    public JavaApplicationUI()
    {
        // Every other step refers to components created here, so this call must come first.
        initComponents();
        isImporting = false;
        // The filter dialog handlers cast this model to DefaultListModel, so the list needs this
        // model type before any filter is added.
        filterJList.setModel(new DefaultListModel<>());
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Creates every component before any listener or layout is attached, because the wiring
        // and group layouts below refer to these fields.
        fileChooser = new javax.swing.JFileChooser();
        jDesktopPane1 = new javax.swing.JDesktopPane();
        outputCsvChooser = new javax.swing.JFileChooser();
        filterDialog = new javax.swing.JDialog();
        jScrollPane7 = new javax.swing.JScrollPane();
        filterJList = new javax.swing.JList<>();
        OkButton = new javax.swing.JButton();
        addButton = new javax.swing.JButton();
        removeButton = new javax.swing.JButton();
        clearButton = new javax.swing.JButton();
        itemFilterCombobox = new javax.swing.JComboBox<>();
        signComboBox = new javax.swing.JComboBox<>();
        filterText = new javax.swing.JTextField();
        jLabel9 = new javax.swing.JLabel();
        jTabbedPane1 = new javax.swing.JTabbedPane();
        jPanel1 = new javax.swing.JPanel();
        fileOpen = new javax.swing.JButton();
        fileSave = new javax.swing.JButton();
        importButton = new javax.swing.JButton();
        configFileName = new javax.swing.JTextField();
        jScrollPane2 = new javax.swing.JScrollPane();
        textarea = new javax.swing.JTextArea();
        resumptionButton = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        jSplitPane1 = new javax.swing.JSplitPane();
        jPanel4 = new javax.swing.JPanel();
        searchTextField = new javax.swing.JTextField();
        andSearchButton = new javax.swing.JButton();
        orSearchButton = new javax.swing.JButton();
        comboBoxToSelectCollection = new javax.swing.JComboBox<>();
        jScrollPane8 = new javax.swing.JScrollPane();
        selectItem = new javax.swing.JList<>();
        jPanel5 = new javax.swing.JPanel();
        jSplitPane2 = new javax.swing.JSplitPane();
        jPanel6 = new javax.swing.JPanel();
        selectedId = new javax.swing.JLabel();
        jScrollPane3 = new javax.swing.JScrollPane();
        showJtable = new javax.swing.JTable();
        jScrollPane1 = new javax.swing.JScrollPane();
        summaryTable = new javax.swing.JTable();
        jPanel7 = new javax.swing.JPanel();
        label2 = new java.awt.Label();
        verticalAxisCB = new javax.swing.JComboBox<>();
        showGraph = new javax.swing.JPanel();
        label1 = new java.awt.Label();
        horizontalAxisCB = new javax.swing.JComboBox<>();
        label3 = new java.awt.Label();
        conversionCB = new javax.swing.JComboBox<>();
        jPanel3 = new javax.swing.JPanel();
        csvExport = new javax.swing.JButton();
        jPanel10 = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        clearIdCheckBtn = new javax.swing.JButton();
        selectIdCheckBtn = new javax.swing.JButton();
        jScrollPane5 = new javax.swing.JScrollPane();
        csvIdList = new javax.swing.JPanel();
        jPanel11 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        clearCheckBtn = new javax.swing.JButton();
        setCheckBtn = new javax.swing.JButton();
        csvPreviewBtn = new javax.swing.JButton();
        jLabel5 = new javax.swing.JLabel();
        jScrollPane6 = new javax.swing.JScrollPane();
        dataItems = new javax.swing.JPanel();
        jLabel4 = new javax.swing.JLabel();
        showItemPanel = new javax.swing.JScrollPane();
        jPanel8 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        jScrollPane4 = new javax.swing.JScrollPane();
        csvShowArea = new javax.swing.JTextArea();
        jLabel6 = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        replaceTarget = new javax.swing.JComboBox<>();
        jLabel8 = new javax.swing.JLabel();
        replaceRule = new javax.swing.JComboBox<>();
        jButton1 = new javax.swing.JButton();

        // Shared by both the open and save handlers, so the directory left by one dialog is where
        // the other opens.
        fileChooser.setCurrentDirectory(new java.io.File("C:\\Users\\exampleuser\\Documents\\NetBeansProjects\\JavaDemo\\config"));
        fileChooser.setDialogTitle("This is my open dialog");
        fileChooser.setFileFilter(new MyCustomFilter());

        javax.swing.GroupLayout jDesktopPane1Layout = new javax.swing.GroupLayout(jDesktopPane1);
        jDesktopPane1.setLayout(jDesktopPane1Layout);
        jDesktopPane1Layout.setHorizontalGroup(
            jDesktopPane1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
        );
        jDesktopPane1Layout.setVerticalGroup(
            jDesktopPane1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
        );

        outputCsvChooser.setCurrentDirectory(new java.io.File("C:\\Users\\exampleuser\\Desktop"));
        // Kept separate from the config chooser so the CSV export directory is remembered on its
        // own.
        outputCsvChooser.setFileFilter(new ExportCustomFilter());

        filterDialog.setTitle("フィルター設定");
        filterDialog.setMinimumSize(new java.awt.Dimension(410, 350));

        jScrollPane7.setViewportView(filterJList);

        OkButton.setText("OK");
        OkButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                OkButtonActionPerformed(evt);
            }
        });

        addButton.setText("追加");
        addButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });

        removeButton.setText("削除");
        removeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeButtonActionPerformed(evt);
            }
        });

        clearButton.setText("全削除");
        clearButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearButtonActionPerformed(evt);
            }
        });

        // These operator texts are passed unchanged as the sign of a CsvValueFilter and shown in
        // the filter list as column, sign and value.
        signComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "=", "<=", ">=", "<", ">" }));

        jLabel9.setText("フィルター一覧:");

        javax.swing.GroupLayout filterDialogLayout = new javax.swing.GroupLayout(filterDialog.getContentPane());
        filterDialog.getContentPane().setLayout(filterDialogLayout);
        filterDialogLayout.setHorizontalGroup(
            filterDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(filterDialogLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(filterDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane7, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 386, Short.MAX_VALUE)
                    .addGroup(filterDialogLayout.createSequentialGroup()
                        .addComponent(itemFilterCombobox, javax.swing.GroupLayout.PREFERRED_SIZE, 157, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(signComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(filterText))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, filterDialogLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addGroup(filterDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(OkButton, javax.swing.GroupLayout.Alignment.TRAILING)
                            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, filterDialogLayout.createSequentialGroup()
                                .addComponent(clearButton)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(removeButton)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(addButton))))
                    .addGroup(filterDialogLayout.createSequentialGroup()
                        .addComponent(jLabel9)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        filterDialogLayout.setVerticalGroup(
            filterDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(filterDialogLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(filterDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(itemFilterCombobox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(signComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(filterText, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(filterDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(addButton)
                    .addComponent(removeButton)
                    .addComponent(clearButton))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel9)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane7, javax.swing.GroupLayout.DEFAULT_SIZE, 232, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(OkButton)
                .addContainerGap())
        );

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("JSONデータ管理システム");

        jTabbedPane1.setPreferredSize(new java.awt.Dimension(1200, 750));
        // Switching tabs drives the data loading: the second tab refreshes the collection list and
        // the third rebuilds its checkboxes from the last selected document.
        jTabbedPane1.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jTabbedPane1StateChanged(evt);
            }
        });

        fileOpen.setText("コンフィグ選択");
        fileOpen.setPreferredSize(new java.awt.Dimension(101, 21));
        fileOpen.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fileOpenActionPerformed(evt);
            }
        });

        fileSave.setText("コンフィグ保存");
        fileSave.setPreferredSize(new java.awt.Dimension(101, 21));
        fileSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fileSaveActionPerformed(evt);
            }
        });

        importButton.setText("インポート実行");
        importButton.setBorderPainted(false);
        importButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                importButtonActionPerformed(evt);
            }
        });

        configFileName.setEditable(false);
        configFileName.setBackground(new java.awt.Color(204, 204, 204));
        configFileName.setDisabledTextColor(new java.awt.Color(0, 0, 0));

        textarea.setColumns(20);
        textarea.setRows(5);
        jScrollPane2.setViewportView(textarea);

        resumptionButton.setText("インポート再開");
        resumptionButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                resumptionButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane2)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(configFileName, javax.swing.GroupLayout.PREFERRED_SIZE, 860, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(fileOpen, javax.swing.GroupLayout.PREFERRED_SIZE, 130, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(fileSave, javax.swing.GroupLayout.PREFERRED_SIZE, 130, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(resumptionButton, javax.swing.GroupLayout.PREFERRED_SIZE, 130, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(importButton, javax.swing.GroupLayout.PREFERRED_SIZE, 130, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(configFileName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(fileOpen, javax.swing.GroupLayout.PREFERRED_SIZE, 32, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(fileSave, javax.swing.GroupLayout.PREFERRED_SIZE, 32, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(importButton, javax.swing.GroupLayout.PREFERRED_SIZE, 32, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(resumptionButton, javax.swing.GroupLayout.PREFERRED_SIZE, 32, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 675, Short.MAX_VALUE))
        );

        jTabbedPane1.addTab("インポート", jPanel1);

        jSplitPane1.setDividerLocation(200);

        jPanel4.setMinimumSize(new java.awt.Dimension(200, 100));

        andSearchButton.setText("AND検索");
        andSearchButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                andSearchButtonActionPerformed(evt);
            }
        });

        orSearchButton.setText("OR検索");
        orSearchButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                orSearchButtonActionPerformed(evt);
            }
        });

        // Placeholder items that setCollectionNamesToComboBox replaces when the second tab is
        // shown. Every selection fires the action listener, which reloads the id list.
        comboBoxToSelectCollection.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        comboBoxToSelectCollection.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                comboBoxToSelectCollectionActionPerformed(evt);
            }
        });

        jScrollPane8.setAutoscrolls(true);
        jScrollPane8.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseDragged(java.awt.event.MouseEvent evt) {
                jScrollPane8MouseDragged(evt);
            }
        });
        // Turning the wheel over the id list is one of the two triggers that page more ids in.
        jScrollPane8.addMouseWheelListener(new java.awt.event.MouseWheelListener() {
            public void mouseWheelMoved(java.awt.event.MouseWheelEvent evt) {
                jScrollPane8MouseWheelMoved(evt);
            }
        });
        jScrollPane8.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentMoved(java.awt.event.ComponentEvent evt) {
                jScrollPane8ComponentMoved(evt);
            }
        });
        jScrollPane8.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                jScrollPane8PropertyChange(evt);
            }
        });

        selectItem.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseDragged(java.awt.event.MouseEvent evt) {
                selectItemMouseDragged(evt);
            }
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                selectItemMouseMoved(evt);
            }
        });
        // The list moves inside the viewport whenever its scroll position changes, so this
        // componentMoved event is the second trigger for paging more ids in.
        selectItem.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentMoved(java.awt.event.ComponentEvent evt) {
                selectItemComponentMoved(evt);
            }
        });
        // Choosing an id here loads the document into the detail and summary tables.
        selectItem.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                selectItemValueChanged(evt);
            }
        });
        jScrollPane8.setViewportView(selectItem);

        javax.swing.GroupLayout jPanel4Layout = new javax.swing.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addGap(29, 29, 29)
                        .addComponent(orSearchButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(andSearchButton)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(searchTextField))
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(comboBoxToSelectCollection, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
            .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(jPanel4Layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jScrollPane8, javax.swing.GroupLayout.DEFAULT_SIZE, 178, Short.MAX_VALUE)
                    .addContainerGap()))
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(comboBoxToSelectCollection, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(searchTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 33, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(orSearchButton)
                    .addComponent(andSearchButton))
                .addContainerGap(626, Short.MAX_VALUE))
            .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(jPanel4Layout.createSequentialGroup()
                    .addGap(119, 119, 119)
                    .addComponent(jScrollPane8, javax.swing.GroupLayout.DEFAULT_SIZE, 592, Short.MAX_VALUE)
                    .addContainerGap()))
        );

        jSplitPane1.setLeftComponent(jPanel4);

        jSplitPane2.setDividerLocation(400);
        jSplitPane2.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);

        jScrollPane3.setAutoscrolls(true);
        jScrollPane3.setMinimumSize(new java.awt.Dimension(500, 27));

        // Empty placeholder model. selectItemValueChanged replaces it with a model built from the
        // selected document.
        showJtable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {},
                {},
                {},
                {}
            },
            new String [] {

            }
        ));
        showJtable.setCellSelectionEnabled(true);
        showJtable.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        showJtable.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // A click on a detail row highlights that row's point on the chart.
        showJtable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                showJtableMouseClicked(evt);
            }
        });
        jScrollPane3.setViewportView(showJtable);

        summaryTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {},
                {},
                {},
                {}
            },
            new String [] {

            }
        ));
        summaryTable.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                summaryTableFocusGained(evt);
            }
        });
        jScrollPane1.setViewportView(summaryTable);

        javax.swing.GroupLayout jPanel6Layout = new javax.swing.GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(
            jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 318, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane3, javax.swing.GroupLayout.PREFERRED_SIZE, 874, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addComponent(selectedId, javax.swing.GroupLayout.PREFERRED_SIZE, 200, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanel6Layout.setVerticalGroup(
            jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(selectedId, javax.swing.GroupLayout.PREFERRED_SIZE, 21, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane3, javax.swing.GroupLayout.DEFAULT_SIZE, 358, Short.MAX_VALUE)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)))
        );

        jSplitPane2.setTopComponent(jPanel6);

        label2.setAlignment(java.awt.Label.CENTER);
        label2.setText("縦軸");

        // The empty item stands for no vertical column; the handlers remove the chart when it is
        // selected.
        verticalAxisCB.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "" }));
        verticalAxisCB.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                verticalAxisCBItemStateChanged(evt);
            }
        });
        verticalAxisCB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                verticalAxisCBActionPerformed(evt);
            }
        });

        showGraph.setBackground(new java.awt.Color(255, 255, 255));

        javax.swing.GroupLayout showGraphLayout = new javax.swing.GroupLayout(showGraph);
        showGraph.setLayout(showGraphLayout);
        showGraphLayout.setHorizontalGroup(
            showGraphLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 1199, Short.MAX_VALUE)
        );
        showGraphLayout.setVerticalGroup(
            showGraphLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 265, Short.MAX_VALUE)
        );

        label1.setAlignment(java.awt.Label.CENTER);
        label1.setText("横軸");

        horizontalAxisCB.setMinimumSize(new java.awt.Dimension(56, 29));
        horizontalAxisCB.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                horizontalAxisCBItemStateChanged(evt);
            }
        });

        label3.setAlignment(java.awt.Label.CENTER);
        label3.setText("横軸変換");

        // Changing the conversion redraws the chart with either date or converted numeric x
        // values.
        conversionCB.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                conversionCBItemStateChanged(evt);
            }
        });

        javax.swing.GroupLayout jPanel7Layout = new javax.swing.GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        jPanel7Layout.setHorizontalGroup(
            jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel7Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(showGraph, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel7Layout.createSequentialGroup()
                        .addComponent(label2, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(verticalAxisCB, javax.swing.GroupLayout.PREFERRED_SIZE, 242, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(label1, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(horizontalAxisCB, javax.swing.GroupLayout.PREFERRED_SIZE, 242, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(label3, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(conversionCB, javax.swing.GroupLayout.PREFERRED_SIZE, 242, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        jPanel7Layout.setVerticalGroup(
            jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel7Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(verticalAxisCB, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(conversionCB, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(horizontalAxisCB, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(label3, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(label1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(label2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(showGraph, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        jSplitPane2.setRightComponent(jPanel7);

        javax.swing.GroupLayout jPanel5Layout = new javax.swing.GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jSplitPane2, javax.swing.GroupLayout.Alignment.TRAILING)
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jSplitPane2, javax.swing.GroupLayout.Alignment.TRAILING)
        );

        jSplitPane1.setRightComponent(jPanel5);

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jSplitPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 1432, Short.MAX_VALUE)
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jSplitPane1)
        );

        jTabbedPane1.addTab("可視化", jPanel2);

        jPanel3.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        csvExport.setText("CSV出力");
        csvExport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                csvExportActionPerformed(evt);
            }
        });

        jLabel3.setText("ID選択");

        clearIdCheckBtn.setText("全ID解除");
        clearIdCheckBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearIdCheckBtnActionPerformed(evt);
            }
        });

        selectIdCheckBtn.setText("全ID選択");
        selectIdCheckBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectIdCheckBtnActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout csvIdListLayout = new javax.swing.GroupLayout(csvIdList);
        csvIdList.setLayout(csvIdListLayout);
        csvIdListLayout.setHorizontalGroup(
            csvIdListLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 200, Short.MAX_VALUE)
        );
        csvIdListLayout.setVerticalGroup(
            csvIdListLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 649, Short.MAX_VALUE)
        );

        jScrollPane5.setViewportView(csvIdList);

        javax.swing.GroupLayout jPanel10Layout = new javax.swing.GroupLayout(jPanel10);
        jPanel10.setLayout(jPanel10Layout);
        jPanel10Layout.setHorizontalGroup(
            jPanel10Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel10Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel10Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel3)
                    .addGroup(jPanel10Layout.createSequentialGroup()
                        .addComponent(clearIdCheckBtn)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(selectIdCheckBtn))
                    .addComponent(jScrollPane5, javax.swing.GroupLayout.PREFERRED_SIZE, 190, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel10Layout.setVerticalGroup(
            jPanel10Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel10Layout.createSequentialGroup()
                .addGap(34, 34, 34)
                .addComponent(jLabel3)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel10Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(clearIdCheckBtn)
                    .addComponent(selectIdCheckBtn))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane5, javax.swing.GroupLayout.DEFAULT_SIZE, 625, Short.MAX_VALUE))
        );

        jLabel1.setText("フィルター");

        clearCheckBtn.setText("全て解除");
        clearCheckBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearCheckBtnActionPerformed(evt);
            }
        });

        setCheckBtn.setText("全て選択");
        setCheckBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setCheckBtnActionPerformed(evt);
            }
        });

        csvPreviewBtn.setText("出力プレビュー");
        csvPreviewBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                csvPreviewBtnActionPerformed(evt);
            }
        });

        jLabel5.setText("データ項目");

        jScrollPane6.setAutoscrolls(true);

        javax.swing.GroupLayout dataItemsLayout = new javax.swing.GroupLayout(dataItems);
        dataItems.setLayout(dataItemsLayout);
        dataItemsLayout.setHorizontalGroup(
            dataItemsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 1409, Short.MAX_VALUE)
        );
        dataItemsLayout.setVerticalGroup(
            dataItemsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
        );

        jScrollPane6.setViewportView(dataItems);

        jLabel4.setText("リスト項目");

        showItemPanel.setAutoscrolls(true);
        showItemPanel.setMaximumSize(new java.awt.Dimension(1050, 32767));
        showItemPanel.setMinimumSize(new java.awt.Dimension(1050, 60));
        showItemPanel.setPreferredSize(new java.awt.Dimension(100, 60));

        javax.swing.GroupLayout jPanel8Layout = new javax.swing.GroupLayout(jPanel8);
        jPanel8.setLayout(jPanel8Layout);
        jPanel8Layout.setHorizontalGroup(
            jPanel8Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 1419, Short.MAX_VALUE)
        );
        jPanel8Layout.setVerticalGroup(
            jPanel8Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 137, Short.MAX_VALUE)
        );

        showItemPanel.setViewportView(jPanel8);

        jLabel2.setText("出力CSV プレビュー");

        csvShowArea.setEditable(false);
        csvShowArea.setColumns(20);
        csvShowArea.setRows(5);
        jScrollPane4.setViewportView(csvShowArea);

        jLabel6.setText("日付変換機能");

        jLabel7.setText("変換対象");

        jLabel8.setText("変換規則");

        jButton1.setText("フィルター設定");
        // Opens the filter dialog, whose filters stay in filterList after it is closed.
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel11Layout = new javax.swing.GroupLayout(jPanel11);
        jPanel11.setLayout(jPanel11Layout);
        jPanel11Layout.setHorizontalGroup(
            jPanel11Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel11Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel11Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane6, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .addComponent(jLabel5, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(showItemPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jScrollPane4)
                    .addGroup(jPanel11Layout.createSequentialGroup()
                        .addGroup(jPanel11Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel11Layout.createSequentialGroup()
                                .addComponent(jLabel4, javax.swing.GroupLayout.PREFERRED_SIZE, 107, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(clearCheckBtn)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(setCheckBtn))
                            .addGroup(jPanel11Layout.createSequentialGroup()
                                .addComponent(jLabel2, javax.swing.GroupLayout.PREFERRED_SIZE, 127, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(csvPreviewBtn, javax.swing.GroupLayout.PREFERRED_SIZE, 152, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addGroup(jPanel11Layout.createSequentialGroup()
                                .addGroup(jPanel11Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabel6, javax.swing.GroupLayout.PREFERRED_SIZE, 104, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jLabel1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 104, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel11Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addGroup(jPanel11Layout.createSequentialGroup()
                                        .addComponent(jLabel7)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(replaceTarget, javax.swing.GroupLayout.PREFERRED_SIZE, 265, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jLabel8)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(replaceRule, javax.swing.GroupLayout.PREFERRED_SIZE, 394, javax.swing.GroupLayout.PREFERRED_SIZE))
                                    .addComponent(jButton1))))
                        .addGap(0, 314, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanel11Layout.setVerticalGroup(
            jPanel11Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel11Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel5)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane6, javax.swing.GroupLayout.PREFERRED_SIZE, 49, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(10, 10, 10)
                .addGroup(jPanel11Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(clearCheckBtn)
                    .addComponent(setCheckBtn))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(showItemPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 156, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel11Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButton1)
                    .addComponent(jLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 19, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel11Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel7, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 16, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanel11Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(replaceTarget, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel8)
                        .addComponent(replaceRule, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel6, javax.swing.GroupLayout.PREFERRED_SIZE, 19, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel11Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(csvPreviewBtn))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane4))
        );

        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addComponent(jPanel10, javax.swing.GroupLayout.PREFERRED_SIZE, 202, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jPanel11, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(csvExport, javax.swing.GroupLayout.PREFERRED_SIZE, 130, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap()))
            )
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addComponent(jPanel11, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(csvExport, javax.swing.GroupLayout.PREFERRED_SIZE, 42, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(6, 6, 6))
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addComponent(jPanel10, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        jTabbedPane1.addTab("CSV出力", jPanel3);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jTabbedPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 1437, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jTabbedPane1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // Sizes the frame from the preferred sizes above and then centres it on the screen.
        pack();
        setLocationRelativeTo(null);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Reads the chosen config file as UTF-8 into the text area and stores its path in
     * configFileName, which the import and resume buttons pass to JSONCreator. A read error is
     * only printed, and the recorded path stays unchanged because it is set after the read.
     */
    private void fileOpenActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_fileOpenActionPerformed
        int returnVal = fileChooser.showOpenDialog(JavaApplicationUI.this);
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            File file = fileChooser.getSelectedFile();
            try ( InputStreamReader isr = new InputStreamReader(new FileInputStream(file.getAbsolutePath()), "UTF-8"))
            {
                // Replaces the text area's whole content with the file rather than appending to
                // it.
                textarea.read(isr, null);
                configFileName.setText(file.getPath());
            }
            catch (java.io.IOException ex)
            {
                System.out.println("problem accessing file" + file.getAbsolutePath());
            }
        }
        else
        {
            System.out.println("File access cancelled by user.");
        }
    }//GEN-LAST:event_fileOpenActionPerformed

    /**
     * Writes the text area to the chosen file as UTF-8 and records that path, so the next import
     * runs the file just saved. Failures are only printed.
     */
    private void fileSaveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_fileSaveActionPerformed
        int returnVal = fileChooser.showSaveDialog(JavaApplicationUI.this);
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            File file = fileChooser.getSelectedFile();
            // save to file
            try (
                    PrintWriter printWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8")))
                )
            {
                // The try-with-resources block closes the PrintWriter afterwards, which flushes
                // the buffered writer into the file.
                textarea.write(printWriter);
                configFileName.setText(file.getPath());
            }
            catch (Exception exception)
            {
                System.out.println("problem save file" + file.getAbsolutePath());
            }
        }
        else
        {
            System.out.println("File access cancelled by user.");
        }
    }//GEN-LAST:event_fileSaveActionPerformed
    /**
     * タブフォーカスイベント
     *
     * @param evt
     */
    private void jTabbedPane1FocusGained(java.awt.event.FocusEvent evt)
    {//GEN-FIRST:event_jTabbedPane1FocusGained
        // Compares the selected tab's title, while jTabbedPane1StateChanged compares the tab
        // index.
        if (!jTabbedPane1.getTitleAt(jTabbedPane1.getSelectedIndex()).equals("可視化"))
        {
            return;
        }
        MongoDb mongoDb = new MongoDb();
        ArrayList<String> collectionNames = mongoDb.getAllCollectionNames();
        List<Object> items = new ArrayList<>(collectionNames);
        setCollectionNamesToComboBox(items);
    }//GEN-LAST:event_jTabbedPane1FocusGained
 /**
     * リスト項目クリックイベント
     *
     * @param evt
     */
    private void selectItemValueChanged(javax.swing.event.ListSelectionEvent evt)
    {//GEN-FIRST:event_selectItemValueChanged

        if (evt.getValueIsAdjusting())
        {// 選択が確定したときだけ処理
            return;
        }
        // The search and collection handlers call setSelectedIndex(0) after filling the list, so
        // the first id of each new list is loaded here at once.
        String selectedValue = selectItem.getSelectedValue();
        if (selectedValue != null)
        {
            selectedId.setText(selectedValue);
            MongoDb mongoDb = new MongoDb();
            // Recorded in the field, so the CSV preview and the value-condition checks afterwards
            // use the collection of the last opened document.
            collectionName = comboBoxToSelectCollection.getSelectedItem().toString();
            JsonObject jsonObject = mongoDb.getJsonObjectWithId(selectedValue, collectionName);

            // Column order comes from the collection's header document. JsonArray.getString throws
            // ClassCastException for any entry that is not a JSON string.
            JsonArray headerJsonArray = mongoDb.getHeaderData(collectionName).getJsonArray("header");

            String[] strTitles;
            String tableName;

            numberedArraytitle = new ArrayList<>();
            arraytitle = new ArrayList<>();

            for (int i = 0; i < headerJsonArray.size(); i++)
            {
                arraytitle.add(headerJsonArray.getString(i));
            }

            tableName = null;
            int number = 0;
            listItemBeansArray = new ArrayList<>();

            // Builds numberedArraytitle and one ListItemBeans per non-id column in a single pass,
            // keeping index i aligned with arraytitle.
            for (String columnName : arraytitle)
            {

                ListItemBeans listItemBeans = new ListItemBeans();

                // idだけ例外的に処理
                if (columnName.equals("id "))
                {
                    // The id column is spelled "id " with a trailing space, and that exact text is
                    // matched again for the column width and in setShowChartItems.
                    numberedArraytitle.add(columnName);
                    continue;
                }

                // A prefix that differs from the previous column's starts a new table, and its
                // first column keeps its full name so the summary table can find it by the
                // "table." prefix.
                if (tableName == null || !columnName.split(Pattern.quote("."))[0].equals(tableName))
                {
                    tableName = columnName.split(Pattern.quote("."))[0];
                    String listItemName = columnName;
                    numberedArraytitle.add(listItemName);
                    listItemBeans.setDataItemName(tableName);
                    listItemBeans.setListItemName(listItemName);
                    listItemBeansArray.add(listItemBeans);
                    continue;
                }

                if (columnName.startsWith(tableName))
                {
                    // The counter is not reset between tables, so every numbered name is unique.
                    // With a.x, a.y, a.z, b.p, b.q the labels become a.x, 1-y, 2-z, b.p, 3-q.
                    number++;
                    String listItemName = Integer.toString(number) + "-" + columnName.split(Pattern.quote("."))[1];
                    numberedArraytitle.add(listItemName);

                    listItemBeans.setDataItemName(tableName);
                    listItemBeans.setListItemName(listItemName);
                    listItemBeansArray.add(listItemBeans);
                }
            }
            strTitles = numberedArraytitle.toArray(new String[numberedArraytitle.size()]);
            // Headers show the numbered names, but the cells come from dataTable built on the raw
            // names; both lists have the same length, so the columns line up.
            DefaultTableModel tableModel = new DefaultTableModel(strTitles, 0);

            dataTable = new DataTable(arraytitle);
            dataTable.addJsonData(jsonObject);
            // getLine returns null after the last row, which ends this open loop.
            for (int i = 0;; i++)
            {
                String[] line = dataTable.getLine(i);
                if (line == null)
                {
                    break;
                }
                tableModel.addRow(line);
            }

            showJtable.setModel(tableModel);
            // 列幅の自動調整を無効化
            showJtable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            // JTable.getColumn throws IllegalArgumentException if no header is "id ", so every
            // header document needs that column.
            showJtable.getColumn("id ").setPreferredWidth(200);
            // With a row sorter the view order can differ from the model, so the click handler
            // converts the selected row back to a model row.
            showJtable.setAutoCreateRowSorter(true);
            showJtable.setColumnSelectionAllowed(true);
            showJtable.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

            /*
             *  サマリテーブル作成
             */
            // カラム作成

            String[] summaryStrTitles =
            {
                "テーブル", "件数", "カラム", "Min", "Max"
            };
            DefaultTableModel summaryTableModel = new DefaultTableModel(summaryStrTitles, 0);
            summaryTable.setModel(summaryTableModel);

            summaryTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            // 前のidで付けたリスナーを残さないよう、選択モデルを新しくしてから付ける
            summaryTable.setSelectionModel(new javax.swing.DefaultListSelectionModel());
            summaryTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
            {
                @Override
                public void valueChanged(ListSelectionEvent e)
                {
                    // When the selection is cleared getSelectedRow gives -1, and with no row
                    // sorter on this table the conversion passes -1 through, which the next check
                    // catches.
                    int index = summaryTable.convertRowIndexToModel(summaryTable.getSelectedRow());

                    if (index == -1)
                    {
                        return;
                    }

                    String tableName = (String) summaryTableModel.getValueAt(index, 0);

                    int colIndex = 0;

                    // Only a table's first column still starts with "table.", since later ones
                    // were renamed to "n-column", so this finds where the table's columns begin.
                    for (Object o : numberedArraytitle)
                    {
                        String str = o.toString();
                        if (str.startsWith(tableName + "."))
                        {
                            colIndex = numberedArraytitle.indexOf(o);
                            break;
                        }
                    }

                    // A result of 0 means no column matched, because index 0 is the id column, so
                    // the selection stays where it is.
                    if (colIndex == 0)
                    {
                        return;
                    }

                    // Moves the detail table's selection to the table's first column in row 0,
                    // which scrolls it into view.
                    showJtable.changeSelection(0, colIndex, false, false);
                }
            });
            TableColumn columnColumn = summaryTable.getColumnModel().getColumn(2);
            sourceTableNames = arraytitle.stream().filter(str -> !str.equals("id ")).map(str -> str.split(Pattern.quote("."))[0]).distinct().collect(Collectors.toList());
            // Each pass sets a fresh combo-box editor on column 2, so the last one set stays; the
            // focus listener refills its items for whichever row is edited.
            for (String sTableName : sourceTableNames)
            {
                if (listItemBeansArray != null)
                {
                    DefaultComboBoxModel defaultComboBoxModel = new DefaultComboBoxModel<>();
                    JComboBox cb = new JComboBox<>();
                    cb.setModel(defaultComboBoxModel);
                    cb.setBorder(BorderFactory.createEmptyBorder());
                    cb.addFocusListener(new ComboBoxInTableForcusAction());
                    cb.addActionListener(new ComboBoxInTableAction());
                    columnColumn.setCellEditor(new DefaultCellEditor(cb));
                }
                // Index in arraytitle of the table's first column, used to ask dataTable for the
                // row count of that table; if no column matches it stays 0, the id column.
                int firstIndex = 0;

                for (String column : arraytitle)
                {
                    if (column.startsWith(sTableName + "."))
                    {
                        firstIndex = arraytitle.indexOf(column);
                        break;
                    }
                }

                List<Object> line = new ArrayList<>();
                line.add(sTableName);                   // テーブル
                line.add(dataTable.getLineCount(firstIndex));// 件数
                line.add(""); // 項目
                line.add(""); // min
                line.add(""); // max

                summaryTableModel.addRow(line.toArray());
            }

            summaryTable.setModel(summaryTableModel);
            summaryTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            summaryTable.getColumn("カラム").setPreferredWidth(200);

            // Must run after the detail table is filled, because it scans the table's cells to
            // decide which columns are numeric.
            setShowChartItems();
        }
    }//GEN-LAST:event_selectItemValueChanged

    // サマリテーブルコンボボックス 選択フォーカス
    class ComboBoxInTableForcusAction implements FocusListener
    {
        /**
         * Refills the combo box with the display names of the selected row's table and opens its
         * popup, so the list always matches the row being edited.
         */
        @Override
        public void focusGained(FocusEvent e)
        {
            TableColumn columnColumn = summaryTable.getColumnModel().getColumn(2);

            int row = summaryTable.getSelectedRow();
            String tableName = summaryTable.getValueAt(row, 0).toString();

            List<String> items = new ArrayList<>();

            if (listItemBeansArray != null)
            {
                for (ListItemBeans lib : listItemBeansArray)
                {
                    if (lib.getDataItemName().equals(tableName))
                    {
                        items.add(lib.getListItemName());
                    }
                }

                // A new model per focus event drops the items left from the previous row.
                DefaultComboBoxModel defaultComboBoxModel = new DefaultComboBoxModel<Object>(items.toArray());
                JComboBox cb = (JComboBox) e.getComponent();
                cb.setModel(defaultComboBoxModel);
                cb.setBorder(BorderFactory.createEmptyBorder());
                cb.showPopup();
                columnColumn.setCellEditor(new DefaultCellEditor(cb));

            }
        }

        @Override
        public void focusLost(FocusEvent e)
        {

        }

    }

    // サマリテーブルコンボボックスClickイベント
    class ComboBoxInTableAction implements ActionListener
    {
        /**
         * Looks up the chosen display name in numberedArraytitle and writes that column's min and
         * max from dataTable into columns 3 and 4 of the selected row.
         */
        @Override
        public void actionPerformed(ActionEvent e)
        {
            int row = summaryTable.getSelectedRow();
            String tableName = summaryTable.getValueAt(row, 0).toString();

            String selectedItem = e.toString();
            String str = "selectedItemReminder=";

            // The event's string form ends with the source combo box's description, whose last
            // field is selectedItemReminder=item followed by a closing bracket; cutting after the
            // marker and before the last character yields the item, for example "1-y" from
            // "...selectedItemReminder=1-y]".
            selectedItem = selectedItem.substring(
                    selectedItem.indexOf(str) + str.length(), selectedItem.length() - 1);
            // If the name is not found this stays 0, so the min and max of column 0 are shown.
            int selectedColumn = 0;

            for (int i = 0; i < numberedArraytitle.size(); i++)
            {
                if (numberedArraytitle.get(i).equals(selectedItem))
                {
                    selectedColumn = i;
                    break;
                }
            }

            summaryTable.setValueAt(dataTable.getMinValueOf(selectedColumn), row, 3);
            summaryTable.setValueAt(dataTable.getMaxValueOf(selectedColumn), row, 4);
        }
    }

    /**
     * Runs when a vertical column is picked. It rebuilds the horizontal choices from that column's
     * table and the conversion choices from graph.conf, then redraws or removes the chart.
     */
    private void verticalAxisCBItemStateChanged(java.awt.event.ItemEvent evt)
    {//GEN-FIRST:event_verticalAxisCBItemStateChanged
        // A change of selection sends a DESELECTED event and a SELECTED event; acting on SELECTED
        // alone keeps the chart from being built twice.
        if (evt.getStateChange() != ItemEvent.SELECTED)
        {
            return;
        }

        String selectedItem = (String) verticalAxisCB.getSelectedItem();
        // The part before the first dot is the table; for the empty item it is empty and matches
        // no date table.
        String tableName = selectedItem.split(Pattern.quote("."))[0];

        List<String> horizontalAxisColumns = new ArrayList<>();
        // A table without date columns leaves the horizontal list empty, so createChartDatas finds
        // no x column and draws nothing.
        if (dateColumnsMap.containsKey(tableName))
        {
            dateColumnsMap.get(tableName).forEach(horizontalAxisColumns::add);
        }
        DefaultComboBoxModel hacbModel = new DefaultComboBoxModel<>(horizontalAxisColumns.toArray());
        horizontalAxisCB.setModel(hacbModel);

        List<String> conversions = new ArrayList<>();
        conversions.add("");
        // Offers conversions for the date columns of every table, not only the selected one. A
        // date column a.d linked to code and name gives a.d->a.code and a.d->a.name.
        for (String table : dateColumnsMap.keySet())
        {
            for (String domain : dateColumnsMap.get(table))
            {
                if (!dateToValueCorrespondence.containsKey(domain))
                {
                    continue;
                }
                for (String codomain : dateToValueCorrespondence.get(domain))
                {
                    conversions.add(domain + "->" + codomain);
                }
            }
        }
        DefaultComboBoxModel ccbModel = new DefaultComboBoxModel<>(conversions.toArray());
        conversionCB.setModel(ccbModel);
        
        if ("".equals(selectedItem))
        {
            removeChart();
        }
        else
        {
            ArrayList<ChartValueBeans> chartDatas = createChartDatas();
            if (!chartDatas.isEmpty())
            {
                // Conversion is offered only when the chart has more than one point.
                if (chartDatas.size() > 1)
                {
                    conversionCB.setEnabled(true);
                }
                else
                {
                    conversionCB.setEnabled(false);
                }
                // The first drawing after a vertical choice uses dates on the x axis.
                showChart("", "", "データ", chartDatas, true);
            }
        }
    }//GEN-LAST:event_verticalAxisCBItemStateChanged

    private void showJtableMouseClicked(java.awt.event.MouseEvent evt)
    {//GEN-FIRST:event_showJtableMouseClicked
        // Nothing is highlighted while no vertical column is chosen.
        String selectedItem = (String) verticalAxisCB.getSelectedItem();
        if ("".equals(selectedItem))
        {
            return;
        }
        DefaultTableModel tableModel = (DefaultTableModel) showJtable.getModel();
        int row = showJtable.convertRowIndexToModel(showJtable.getSelectedRow()); //選択行取得（並べ替え後もモデルの行）
        // The date column is the one chosen as the x axis. The value has to parse as yyyyMMdd,
        // otherwise nothing is highlighted.
        Integer dateRowNum = getColumnNum(horizontalAxisCB.getSelectedItem().toString());// 日付のカラム番号
        // 詳細テーブルにない日付カラムや空のセルでは何もしない
        if (dateRowNum == null || tableModel.getValueAt(row, dateRowNum) == null)
        {
            return;
        }

        String strDate = tableModel.getValueAt(row, dateRowNum).toString();
        // The cell text is parsed with FORMAT as it stands; a ParseException is logged and leaves
        // calendar null, which ends the method below.
        SimpleDateFormat sdFormat = new SimpleDateFormat(FORMAT);
        Calendar calendar = null;

        try
        {
            Date date = sdFormat.parse(strDate);
            calendar = Calendar.getInstance();
            calendar.setTime(date);
        }
        catch (ParseException ex)
        {
            Logger.getLogger(JavaApplicationUI.class.getName()).log(Level.SEVERE, null, ex);
        }

        if (calendar == null)
        {
            return;
        }

        // Vertical choices were all put into mapColumnNum by setShowChartItems, so this lookup
        // finds the column of the selected item.
        Integer targetRowNum = getColumnNum(selectedItem);// 対象のカラム番号
        String strTargetVal = Objects.toString(tableModel.getValueAt(row, targetRowNum), "");

        // Only non-empty plain digit strings with an optional dot are plotted. The value is read
        // with parseDouble, the same way the chart reads it.
        if ("".equals(strTargetVal) || !isHalfNumeric(strTargetVal))
        {
            return;
        }

        // Relies on cpanel holding the chart from the last showChart call.
        JFreeChart chart = cpanel.getChart();
        XYPlot plot = (XYPlot) chart.getPlot();

        XYDataset dataset = plot.getDataset();
        // After an earlier click the dataset holds PICKUP at index 0 and CHART at 1, so the index
        // is looked up by key rather than assumed.
        int index = dataset.indexOf(CHART);

        XYSeries pickupSeries = new XYSeries(PICKUP);

        int day = calendar.get(Calendar.DATE);
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        // The x value is the middle millisecond of the Day, the same conversion showChart applies,
        // so the highlighted point lands on the plotted one.
        pickupSeries.add(new Day(day, month, year).getMiddleMillisecond(), Double.parseDouble(strTargetVal));

        XYSeries chartSeries = new XYSeries(CHART);
        // Copies the existing data points into a new CHART series so the rebuilt dataset keeps
        // every plotted point.
        int count = dataset.getItemCount(index);
        for (int i = 0; i < count; i++)
        {
            chartSeries.add(dataset.getX(index, i), dataset.getY(index, i));
        }

        XYSeriesCollection addData = new XYSeriesCollection();
        // PICKUP goes in first so it becomes series 0, the one the renderer colours and enlarges
        // below.
        addData.addSeries(pickupSeries);
        addData.addSeries(chartSeries);

        // Replacing dataset 0 drops any earlier highlight, so at most one point is highlighted.
        plot.setDataset(0, addData);

        XYItemRenderer renderer = plot.getRenderer();
        renderer.setSeriesPaint(0, Color.blue);
        double size = 12.0;
        double delta = size / 2.0;
        // A square 12 pixels wide centred on the point: delta 6 gives corners at -6 and +6.
        Shape shape = new Rectangle2D.Double(-delta, -delta, size, size);
        renderer.setSeriesShape(0, shape);

    }//GEN-LAST:event_showJtableMouseClicked

    /**
     * Starts a JSONCreator import thread for the selected config file and switches the buttons to
     * their importing state until the thread reports back.
     */
    private void importButtonActionPerformed(java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_importButtonActionPerformed

        if (!configFileName.getText().equals(""))
        {
            // The second argument is false here and true in the resume handler.
            jsonCreator = new JSONCreator(configFileName.getText(), false);
            // An exception that escapes the thread reaches uncaughtException, which restores the
            // buttons the same way the finally callback does.
            jsonCreator.setUncaughtExceptionHandler(this);
            // The callback puts both buttons back to idle and clears isImporting when the import
            // ends.
            jsonCreator.setFuncCalledFinally(() ->
            {
                importButton.setEnabled(true);
                importButton.setText("インポート実行");
                resumptionButton.setText("インポート再開");
                isImporting = false;
            });
            jsonCreator.start();
            isImporting = true;

            importButton.setEnabled(false);
            importButton.setText("インポート中");
            resumptionButton.setText("インポート中断");

        }
        else
        {
            System.out.println("config file is not selected");
        }

    }//GEN-LAST:event_importButtonActionPerformed

    /**
     * Lists the ids of documents matching the search text in AND mode. The query filters narrow
     * the documents on the server and the value conditions are checked per document in this
     * method.
     */
    private void andSearchButtonActionPerformed(java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_andSearchButtonActionPerformed
        MongoDb db = new MongoDb();
        String selectedCName = comboBoxToSelectCollection.getSelectedItem().toString();
        String searchInput = searchTextField.getText();

        // An empty selection means no collection, so nothing is searched.
        if (comboBoxToSelectCollection.getSelectedItem().toString().equals(""))
        {
            System.out.println("コレクションを選択してください");
            return;
        }

        // The shared lists mongofilters and valueConditions are handed to getFilter and read back
        // below for the query and the per-document checks.
        db.getFilter(comboBoxToSelectCollection.getSelectedItem().toString(), searchInput, "and", mongofilters, valueConditions);
        // Recorded so later pages check value conditions in the mode of this search.
        searchMode = "and";
        // idCount counts how many ids the list currently holds. scannedCount counts the documents
        // read, which the scroll loaders use as the skip offset.
        idCount = 0;
        scannedCount = 0;

        DefaultListModel<String> listModel = new DefaultListModel<>();
        MongoCursor<Document> cursor = null;

        // A new client is opened per search and closed at the end of the block, so the cursor is
        // only used inside it.
        try (MongoClient mongoClient = new MongoClient("localhost", 27017))
        {
            MongoDatabase database = mongoClient.getDatabase("json");
            int n = 0; //件数取得

            // id取得
            if (!selectedCName.equals(""))
            {
                MongoCollection<Document> coll = database.getCollection(selectedCName);
                // With no filters the query still requires a name field; the added filter stays in
                // the shared list, so the paging threads copy it too.
                if (mongofilters.isEmpty())
                {
                    mongofilters.add(Filters.exists("name"));
                }
                iterator = coll.find(Filters.and(mongofilters)).batchSize(1000);
                cursor = iterator.iterator();
                // Stops after 10000 accepted ids. Documents without a name or failing the
                // conditions raise scannedCount but not n, so reading 10300 documents to keep
                // 10000 leaves scannedCount at 10300 as the next page's skip.
                while (cursor.hasNext() && n < 10000)
                {
                    Document doc = cursor.next();
                    scannedCount++;
                    String id = doc.getString("name");

                    if (id == null)
                    {
                        System.out.println("not found key name 'name'");
                        continue;
                    }

                    if (valueConditions.isEmpty())
                    {
                        listModel.addElement(id);
                        n++;
                    }
                    else
                    {
                        JsonObject jsonObject = MongoDb.convertDocumentToJson(doc);
                        if (db.checkValueConditions(jsonObject, valueConditions, collectionName, "and"))
                        {
                            listModel.addElement(id);
                            n++;
                        }
                    }
                }
            }

            // idCount was reset above, so after this it equals n.
            idCount += n;
            selectItem.setModel(listModel);
            // Selecting the first entry loads that document; on an empty list JList ignores the
            // index and nothing is loaded.
            selectItem.setSelectedIndex(0);
            // Prints the range shown, such as 1～10000; with no ids it prints 1～0.
            System.out.println((idCount - n + 1) + "～" + idCount + "件目を表示");
        }

    }//GEN-LAST:event_andSearchButtonActionPerformed

    /**
     * Same flow as the AND search, but "or" is passed to getFilter and checkValueConditions and
     * stored as searchMode. The query still wraps the filter list in Filters.and, so how OR
     * applies on the server depends on what getFilter puts in that list.
     */
    private void orSearchButtonActionPerformed(java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_orSearchButtonActionPerformed
        MongoDb db = new MongoDb();
        String selectedCName = comboBoxToSelectCollection.getSelectedItem().toString();
        String searchInput = searchTextField.getText();

        if (comboBoxToSelectCollection.getSelectedItem().toString().equals(""))
        {
            System.out.println("コレクションを選択してください");
            return;
        }

        db.getFilter(comboBoxToSelectCollection.getSelectedItem().toString(), searchInput, "or", mongofilters, valueConditions);
        searchMode = "or";
        idCount = 0;
        scannedCount = 0;

        DefaultListModel<String> listModel = new DefaultListModel<>();
        MongoCursor<Document> cursor = null;

        try (MongoClient mongoClient = new MongoClient("localhost", 27017))
        {
            MongoDatabase database = mongoClient.getDatabase("json");
            int n = 0; //件数取得

            // id取得
            if (!selectedCName.equals(""))
            {
                MongoCollection<Document> coll = database.getCollection(selectedCName);
                if (mongofilters.isEmpty())
                {
                    mongofilters.add(Filters.exists("name"));
                }
                // Filters.and needs the list filled, which the empty-list check above ensures.
                iterator = coll.find(Filters.and(mongofilters)).batchSize(1000);
                cursor = iterator.iterator();
                while (cursor.hasNext() && n < 10000)
                {
                    Document doc = cursor.next();
                    scannedCount++;
                    String id = doc.getString("name");

                    if (id == null)
                    {
                        System.out.println("not found key name 'name'");
                        continue;
                    }

                    if (valueConditions.isEmpty())
                    {
                        listModel.addElement(id);
                        n++;
                    }
                    else
                    {
                        JsonObject jsonObject = MongoDb.convertDocumentToJson(doc);
                        if (db.checkValueConditions(jsonObject, valueConditions, collectionName, "or"))
                        {
                            listModel.addElement(id);
                            n++;
                        }
                    }
                }
            }

            idCount += n;
            selectItem.setModel(listModel);
            selectItem.setSelectedIndex(0);
            System.out.println((idCount - n + 1) + "～" + idCount + "件目を表示");
        }
    }//GEN-LAST:event_orSearchButtonActionPerformed

    /**
     * Lists up to 10000 ids of the selected collection with no search conditions and resets the
     * paging counters to start from its first document.
     */
    private void comboBoxToSelectCollectionActionPerformed(java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_comboBoxToSelectCollectionActionPerformed
        MongoDb db = new MongoDb();
        idCount = 0;
        scannedCount = 0;
        // 前の検索条件は別のコレクションのスクロール読み込みに持ち越さない
        mongofilters.clear();
        valueConditions.clear();

        String selectedCName = comboBoxToSelectCollection.getSelectedItem().toString();

        DefaultListModel<String> listModel = new DefaultListModel<>();
        MongoCursor<Document> cursor = null;

        try (MongoClient mongoClient = new MongoClient("localhost", 27017))
        {
            MongoDatabase database = mongoClient.getDatabase("json");
            int n = 0; //件数取得

            // id取得
            if (!selectedCName.equals(""))
            {
                MongoCollection<Document> coll = database.getCollection(selectedCName);
                // Only documents with a name field are read, so each of them yields an id.
                iterator = coll.find(Filters.exists("name")).batchSize(1000);
                cursor = iterator.iterator();

                // The empty choice skips the query and leaves an empty list.
                while (cursor.hasNext() && n < 10000)
                {
                    String id = cursor.next().getString("name");
                    scannedCount++;

                    if (id == null)
                    {
                        System.out.println("not found key name 'name'");
                        continue;
                    }

                    listModel.addElement(id);
                    n++;
                }
            }

            idCount += n;
            selectItem.setModel(listModel);
            selectItem.setSelectedIndex(0);
            System.out.println((idCount - n + 1) + "～" + idCount + "件目を表示");
        }
    }//GEN-LAST:event_comboBoxToSelectCollectionActionPerformed

    /**
     * Interrupts a running import, or else starts a new JSONCreator with true as its second
     * argument so the import resumes.
     */
    private void resumptionButtonActionPerformed(java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_resumptionButtonActionPerformed
        if (isImporting)
        {
            // Stays disabled until the import thread runs the interrupted callback, so the
            // interrupt cannot be sent twice.
            resumptionButton.setEnabled(false);
            resumptionButton.setText("中断中");
            jsonCreator.setFuncCalledWhenInterrupted(() -> resumptionButton.setEnabled(true));
            jsonCreator.interrupt();
            return;
        }
        jsonCreator = new JSONCreator(configFileName.getText(), true);
        jsonCreator.setFuncCalledFinally(() ->
        {
            importButton.setEnabled(true);
            importButton.setText("インポート実行");
            resumptionButton.setText("インポート再開");
            isImporting = false;
        });
        jsonCreator.start();
        isImporting = true;

        importButton.setEnabled(false);
        importButton.setText("インポート中");
        resumptionButton.setText("インポート中断");
    }//GEN-LAST:event_resumptionButtonActionPerformed

    private void jTabbedPane1StateChanged(javax.swing.event.ChangeEvent evt)
    {//GEN-FIRST:event_jTabbedPane1StateChanged
        int index = jTabbedPane1.getSelectedIndex();
        // Tab indexes follow the addTab order: 0 import, 1 collection list and chart, 2 CSV.
        // Reordering the tabs would break these checks.
        if (index == 1)
        {
            MongoDb mongoDb = new MongoDb();
            ArrayList<String> collectionNames = mongoDb.getAllCollectionNames();
            // A null list from getAllCollectionNames leaves the current choices as they were.
            if (collectionNames == null)
            {
                return;
            }

            List<Object> items = new ArrayList<>(collectionNames);
            setCollectionNamesToComboBox(items);

            if (collectionName != null)
            {
                // setSelectedItem fires the combo box's action listener, so the id list of the
                // previous collection is reloaded and its search conditions are cleared.
                comboBoxToSelectCollection.setSelectedItem(collectionName);
            }

            // Disabled until a chart with more than one point is drawn.
            conversionCB.setEnabled(false);
            return;
        }

        if (index == 2)
        {
            if (numberedArraytitle != null)
            {
                DefaultComboBoxModel comboModel = new DefaultComboBoxModel<>(numberedArraytitle.toArray(new String[numberedArraytitle.size()]));
                // Removing the first entry, the id column, means index k in these combos names
                // arraytitle entry k+1, which the filter and preview code rely on.
                comboModel.removeElementAt(0);
                itemFilterCombobox.setModel(comboModel);
                
                DefaultComboBoxModel replaceTargetModel = new DefaultComboBoxModel<>(numberedArraytitle.toArray(new String[numberedArraytitle.size()]));
                replaceTargetModel.removeElementAt(0);
                replaceTarget.setModel(replaceTargetModel);
            }
            
            // Conversion rules come from graph.conf keys that start with "link". A key link_a.d
            // with value code,name gives the rules a.d->a.code and a.d->a.name.
            Config gconf = new Config("graph.conf");
            List<String> ruleList = new ArrayList<String>();
            ruleList.add("");
            List<String> linkProps = gconf.getPropertyMap()
                                          .keySet()
                                          .stream()
                                          .filter(prop -> prop.startsWith("link"))
                                          .collect(Collectors.toList());
            for (String prop : linkProps)
            {
                String table = prop.split(Pattern.quote("."))[0].replace("link_", "");
                for (String codomain : Arrays.asList(gconf.get(prop).split(",")))
                {
                    String domain = prop.replace("link_", "");
                    ruleList.add(domain + "->" + table + "." + codomain);
                }
            }
            DefaultComboBoxModel replaceRuleModel = new DefaultComboBoxModel<>(ruleList.toArray(new String[ruleList.size()]));
            replaceRule.setModel(replaceRuleModel);
            
            // データ項目設定
            
            dataItems.removeAll();
            // Rebuilt on every visit, so the data-item checkboxes follow the last selected
            // document.
            dataItems.setLayout(new FlowLayout(FlowLayout.LEFT));
            dataItemCheckBoxs = new ArrayList<JCheckBox>();
            
            CheckAction ca = new CheckAction();
            
            if (sourceTableNames != null)
            {
                for (String str : sourceTableNames)
                {
                    // Every data item starts checked, matching the column checkboxes, which also
                    // start checked.
                    JCheckBox cb = new JCheckBox(str, true);
                    cb.addActionListener(new CheckAction());
                    dataItemCheckBoxs.add(cb);
                    cb.addActionListener(ca);
                    dataItems.add(cb);
                }
            }
            
            jPanel8.removeAll();
            // One row panel per table, stacked vertically.
            jPanel8.setLayout(new javax.swing.BoxLayout(jPanel8, BoxLayout.Y_AXIS));
            columnCheckBoxs = new ArrayList<JCheckBox>();
            JPanel jpanel;

            if (numberedArraytitle != null)
            {

                jpanel = new JPanel();
                jpanel.setLayout(new FlowLayout(FlowLayout.LEFT));

                for (int i = 0; i < numberedArraytitle.size(); i++)
                {
                    String str = numberedArraytitle.get(i).toString();

                    // Only the first column of a table keeps its table name, so a new row starts
                    // at each table. With id , a.x, 1-y, b.p, 2-q the rows are id; a.x 1-y; b.p
                    // 2-q.
                    if (sourceTableNames.contains(str.split(Pattern.quote("."))[0]))
                    {
                        jPanel8.add(jpanel);
                        jpanel = new JPanel();
                        jpanel.setLayout(new FlowLayout(FlowLayout.LEFT));
                    }

                    // Added in numberedArraytitle order, keeping checkbox index i aligned with
                    // arraytitle index i.
                    JCheckBox cb = new JCheckBox(str, true);
                    columnCheckBoxs.add(cb);
                    jpanel.add(cb);
                }
                jPanel8.add(jpanel);
            }

            // id表示選択
            csvIdList.removeAll();
            csvIdList.setLayout(new javax.swing.BoxLayout(csvIdList, BoxLayout.Y_AXIS));

            idCheckBoxs = new ArrayList<JCheckBox>();

            // Takes ids from the current list model, including pages loaded by scrolling, and
            // checks them all.
            ListModel<String> idListModel = selectItem.getModel();

            if (idListModel != null && idListModel.getSize() != 0)
            {
                for (int i = 0; i < idListModel.getSize(); i++)
                {
                    String id = idListModel.getElementAt(i);
                    JCheckBox cb = new JCheckBox(id, true);
                    idCheckBoxs.add(cb);
                    csvIdList.add(cb);
                }
            }
            
            // プレビューがあればCSV出力ボタンを有効化
            String text = csvShowArea.getText();
            // Export stays possible only while a preview exists, since export writes the preview
            // text.
            if (text != null && !text.isEmpty())
            {
                csvExport.setEnabled(true);
            }
            else
            {
                csvExport.setEnabled(false);
            }
        }
    }//GEN-LAST:event_jTabbedPane1StateChanged

    // アクションイベント
    class CheckAction implements ActionListener
    {
        /**
         * Enables and checks, or disables and unchecks, every column checkbox of the toggled data
         * item through checkboxFilter.
         */
        @Override
        public void actionPerformed(ActionEvent e)
        {
            JCheckBox checkbox = (JCheckBox) e.getSource();
            
            if (dataItemCheckBoxs != null)
            {
                if (checkbox.isSelected())
                {
                    checkboxFilter(checkbox, true, jPanel8);
                }
                else
                {
                    checkboxFilter(checkbox, false, jPanel8);
                }
            }
        }
    }
    
    /**
     * Matches the data item's name against listItemBeansArray and then the display names of
     * columnCheckBoxs. For item a, the columns a.x and 1-y are both set to the given state.
     */
    private void checkboxFilter(JCheckBox checkbox, boolean enable, JPanel panel)
    {
        String dataItemName = checkbox.getText();

        for (ListItemBeans lbs : listItemBeansArray)
        {
            if (lbs.getDataItemName().equals(dataItemName))
            {
                for (JCheckBox cb : columnCheckBoxs)
                {
                    String listItemName = cb.getText();
                    if (listItemName.equals(lbs.getListItemName()))
                    {
                        cb.setEnabled(enable);
                        cb.setSelected(enable);
                    }
                }
            }
        }
        // Revalidates the panel so the changed checkboxes are laid out again.
        panel.revalidate();
    }
    
    /**
     * Redraws the chart on a new date-axis choice, or removes it for the empty choice; the choice
     * lists themselves are left alone.
     */
    private void horizontalAxisCBItemStateChanged(java.awt.event.ItemEvent evt)
    {//GEN-FIRST:event_horizontalAxisCBItemStateChanged
        if (evt.getStateChange() != ItemEvent.SELECTED)
        {
            return;
        }

        String selectedItem = horizontalAxisCB.getSelectedItem().toString();
        if ("".equals(selectedItem))
        {
            removeChart();
        }
        else
        {
            ArrayList<ChartValueBeans> chartDatas = createChartDatas();
            if (!chartDatas.isEmpty())
            {
                if (chartDatas.size() > 1)
                {
                    conversionCB.setEnabled(true);
                }
                else
                {
                    conversionCB.setEnabled(false);
                }
                showChart("", "", "データ", chartDatas, true);
            }
        }
    }//GEN-LAST:event_horizontalAxisCBItemStateChanged

    /**
     * The empty conversion draws dates on the x axis. Any other conversion draws the converted
     * values as numbers, and only when more than one point results.
     */
    private void conversionCBItemStateChanged(java.awt.event.ItemEvent evt)
    {//GEN-FIRST:event_conversionCBItemStateChanged
        if (evt.getStateChange() != ItemEvent.SELECTED)
        {
            return;
        }
        
        String selectedItem = conversionCB.getSelectedItem().toString();
        ArrayList<ChartValueBeans> chartDatas = createChartDatas();
        if (!chartDatas.isEmpty())
        {
            if ("".equals(selectedItem))
            {
                showChart("", "", "データ", chartDatas, true);
            }
            else if (chartDatas.size() > 1)
            {
                showChart("", "", "データ", chartDatas, false);
            }
        }
    }//GEN-LAST:event_conversionCBItemStateChanged

    /**
     * Checks every id checkbox built for the current id list.
     */
    private void selectIdCheckBtnActionPerformed(java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_selectIdCheckBtnActionPerformed
        if (idCheckBoxs != null)
        {
            for (int i = 0; i < idCheckBoxs.size(); i++)
            {
                JCheckBox cb = idCheckBoxs.get(i);
                cb.setSelected(true);
            }
        }
    }//GEN-LAST:event_selectIdCheckBtnActionPerformed

    /**
     * Unchecks every id checkbox built for the current id list.
     */
    private void clearIdCheckBtnActionPerformed(java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_clearIdCheckBtnActionPerformed
        if (idCheckBoxs != null)
        {
            for (int i = 0; i < idCheckBoxs.size(); i++)
            {
                JCheckBox cb = idCheckBoxs.get(i);
                cb.setSelected(false);
            }
        }
    }//GEN-LAST:event_clearIdCheckBtnActionPerformed

    /**
     * Builds the CSV preview text from the checked columns and ids and fills the preview area;
     * with no checked columns it clears the preview and disables export.
     */
    private void csvPreviewBtnActionPerformed(java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_csvPreviewBtnActionPerformed
        int count;
        ArrayList<Integer> checkedColumns = new ArrayList<>();
        ArrayList<String> checkedIds = new ArrayList<>();

        // Checkbox positions equal arraytitle and table-model column indexes, so these indexes
        // pick columns directly.
        if (columnCheckBoxs != null)
        {
            for (int i = 0; i < columnCheckBoxs.size(); ++i)
            {
                boolean checked = columnCheckBoxs.get(i).isSelected();
                if (checked)
                {
                    checkedColumns.add(i);
                }
            }
        }

        if (!checkedColumns.isEmpty())
        {
            StringBuffer sb = new StringBuffer();

            // The first line lists the active filters, or the word after it when there are none.
            sb.append("#フィルター内容： ");
            for (CsvValueFilter f : filterList)
            {
                sb.append(f.getFilterName());
                sb.append(" ");
            }
            if (filterList.isEmpty())
            {
                sb.append("なし");
            }
            sb.append("\n");

            if (numberedArraytitle != null)
            {
                count = 0;
                for (int num : checkedColumns)
                {
                    count++;
                    // The header uses raw names from arraytitle, not the numbered display names.
                    String str = arraytitle.get(num);

                    String table = str.split(Pattern.quote("."))[0];
                    if (dateColumnsMap.containsKey(table))
                    {

                    }

                    sb.append(str);
                    if (count < checkedColumns.size())
                    {
                        sb.append(",");
                    }
                }
                sb.append("\n");
            }

            if (idCheckBoxs != null)
            {
                for (JCheckBox idCheckBox : idCheckBoxs)
                {
                    boolean checked = idCheckBox.isSelected();
                    if (checked)
                    {
                        checkedIds.add(idCheckBox.getText());
                    }
                }
            }
            MongoDb mongoDb = new MongoDb();

            String[] strTitles = numberedArraytitle.toArray(new String[numberedArraytitle.size()]);
            DefaultTableModel tableModel = new DefaultTableModel(strTitles, 0);
            // Adding 1 skips the id column removed from the combo; with nothing selected the index
            // is -1 and the target becomes arraytitle entry 0.
            String target = arraytitle.get(replaceTarget.getSelectedIndex() + 1);
            String rule = replaceRule.getSelectedItem().toString();
            
            for (String id : checkedIds)
            {
                // Each checked id is fetched again from the collection of the last opened
                // document.
                JsonObject jsonObject = mongoDb.getJsonObjectWithId(id, collectionName);

                DataTable csvDataTable = new DataTable(arraytitle);
                // Rows are built with the filters and the date conversion applied, all to the same
                // column layout, so every row has an entry for each arraytitle column.
                csvDataTable.addJsonData(jsonObject, filterList, target, rule);

                for (int i = 0;; i++)
                {
                    String[] line = csvDataTable.getLine(i);
                    if (line == null)
                    {
                        break;
                    }
                    tableModel.addRow(line);
                }
            }

            int row = tableModel.getRowCount();
            for (int i = 0; i < row; ++i)
            {

                StringBuffer sbline = new StringBuffer();
                count = 0;

                // Joins the checked columns with commas, writing null cells as empty text.
                for (int num : checkedColumns)
                {
                    count++;
                    if (tableModel.getValueAt(i, num) != null)
                    {
                        sbline.append(tableModel.getValueAt(i, num));
                    }

                    if (count < checkedColumns.size())
                    {
                        sbline.append(",");
                    }
                }

                // A row whose checked cells are all empty contains only commas and is left out;
                // with two checked columns, "A," is kept and "," is dropped.
                if (!sbline.toString().replaceAll(",", "").equals(""))
                {
                    sbline.append("\n");
                    sb.append(sbline.toString());
                }
            }

            csvShowArea.setText(sb.toString());
            csvExport.setEnabled(true);
        }
        else
        {
            csvShowArea.setText("");
            csvExport.setEnabled(false);
        }
    }//GEN-LAST:event_csvPreviewBtnActionPerformed

    /**
     * Checks only the enabled column checkboxes, so columns of unchecked data items stay out.
     */
    private void setCheckBtnActionPerformed(java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_setCheckBtnActionPerformed
        if (columnCheckBoxs != null)
        {
            for (int i = 0; i < columnCheckBoxs.size(); i++)
            {
                JCheckBox cb = columnCheckBoxs.get(i);
                if (cb.isEnabled())
                {
                    cb.setSelected(true);
                }
            }
        }
    }//GEN-LAST:event_setCheckBtnActionPerformed

    /**
     * Unchecks every column checkbox, enabled or not.
     */
    private void clearCheckBtnActionPerformed(java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_clearCheckBtnActionPerformed
        if (columnCheckBoxs != null)
        {
            for (int i = 0; i < columnCheckBoxs.size(); i++)
            {
                JCheckBox cb = columnCheckBoxs.get(i);
                cb.setSelected(false);
            }
        }
    }//GEN-LAST:event_clearCheckBtnActionPerformed

    /**
     * Saves the preview text exactly as shown; nothing is fetched again, so edits to filters after
     * the preview are not in the file.
     */
    private void csvExportActionPerformed(java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_csvExportActionPerformed
        int returnVal = outputCsvChooser.showSaveDialog(JavaApplicationUI.this);
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            File file = outputCsvChooser.getSelectedFile();
            // save to file
            try (CSVFileReadWrite rw = new CSVFileReadWrite())
            {
                // The inner writer is closed before rw, so the text is flushed before the outer
                // resource closes.
                try (PrintWriter pw = rw.writer(file, false))
                {
                    csvShowArea.write(pw);
                }
            }
            catch (Exception exception)
            {
                System.out.println("problem save file" + file.getAbsolutePath());
            }
        }
        else
        {
            System.out.println("File access cancelled by user.");
        }
    }//GEN-LAST:event_csvExportActionPerformed

    private void verticalAxisCBActionPerformed(java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_verticalAxisCBActionPerformed
    }//GEN-LAST:event_verticalAxisCBActionPerformed

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_jButton1ActionPerformed
        // The dialog is not modal here as far as these handlers show; filters added in it take
        // effect at the next preview.
        filterDialog.setVisible(true);
    }//GEN-LAST:event_jButton1ActionPerformed

    private void OkButtonActionPerformed(java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_OkButtonActionPerformed
        filterDialog.setVisible(false);
    }//GEN-LAST:event_OkButtonActionPerformed

    /**
     * Clears the list model and filterList together, keeping them aligned.
     */
    private void clearButtonActionPerformed(java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_clearButtonActionPerformed
        DefaultListModel lm = (DefaultListModel) filterJList.getModel();
        lm.removeAllElements();
        filterList.clear();
    }//GEN-LAST:event_clearButtonActionPerformed

    /**
     * Removes the selected filters from both the list and filterList.
     */
    private void removeButtonActionPerformed(java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_removeButtonActionPerformed
        DefaultListModel lm = (DefaultListModel) filterJList.getModel();
        if (filterJList.isSelectionEmpty())
        {
            return;
        }

        int[] indices = filterJList.getSelectedIndices();

        // Goes from the highest index down so earlier indexes stay valid; for [1, 3], entry 3 is
        // removed before entry 1.
        for (int i = indices.length - 1; i > -1; i--)
        {
            lm.remove(indices[i]);
            filterList.remove(indices[i]);
        }
    }//GEN-LAST:event_removeButtonActionPerformed

    /**
     * Adds a filter made of the chosen column, operator and text to both the visible list and
     * filterList.
     */
    private void addButtonActionPerformed(java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_addButtonActionPerformed
        DefaultListModel lm = (DefaultListModel) filterJList.getModel();

        if (itemFilterCombobox.getSelectedIndex() == -1)
        {
            return;
        }

        // The combo leaves out the id column, so index k maps to arraytitle entry k+1 and the
        // filter keeps the raw column name.
        String column = arraytitle.get(itemFilterCombobox.getSelectedIndex() + 1);
        String sign = signComboBox.getSelectedItem().toString();
        String value = filterText.getText();

        // A filter is added only when column, operator and value are all non-empty.
        if ("".equals(column) || "".equals(sign) || "".equals(value))
        {
            return;
        }

        lm.addElement(column + sign + value);
        filterList.add(new CsvValueFilter(column, sign, value));
    }//GEN-LAST:event_addButtonActionPerformed

    private void summaryTableFocusGained(java.awt.event.FocusEvent evt)
    {//GEN-FIRST:event_summaryTableFocusGained
        
    }//GEN-LAST:event_summaryTableFocusGained

    private void jScrollPane8PropertyChange(java.beans.PropertyChangeEvent evt)
    {//GEN-FIRST:event_jScrollPane8PropertyChange
        
    }//GEN-LAST:event_jScrollPane8PropertyChange

    private void jScrollPane8ComponentMoved(java.awt.event.ComponentEvent evt)
    {//GEN-FIRST:event_jScrollPane8ComponentMoved
        
    }//GEN-LAST:event_jScrollPane8ComponentMoved

    /**
     * Pages in more ids when the view has scrolled past 90% of the list height, on a worker thread
     * so the UI keeps responding.
     */
    private void jScrollPane8MouseWheelMoved(java.awt.event.MouseWheelEvent evt)
    {//GEN-FIRST:event_jScrollPane8MouseWheelMoved
        if ("".equals(comboBoxToSelectCollection.getSelectedItem().toString()))
        {
            return;
        }

        JViewport view = jScrollPane8.getViewport();
        Point p = view.getViewPosition();
        int h = selectItem.getHeight();

        // With a list 20000 pixels high, loading starts once the top of the view passes 18000;
        // isAddingId blocks a second load while one runs.
        if (h * 0.9 < p.y && !isAddingId)
        {
            isAddingId = true;
            // 検索条件・モード・読み込み位置はここ(EDT)で写し、読み込みスレッドは共有の値を変えない
            List<Bson> filters = new ArrayList<>(mongofilters);
            List<String> conditions = new ArrayList<>(valueConditions);
            String mode = searchMode;
            // The skip counts every document read so far, including those rejected, so the next
            // page starts after them.
            int skip = scannedCount;
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    MongoDb db = new MongoDb();
                    String selectedCName = comboBoxToSelectCollection.getSelectedItem().toString();
                    // Keeps a reference to the current model; the update below is applied only if
                    // the list still shows this same model.
                    DefaultListModel<String> listModel = (DefaultListModel<String>) selectItem.getModel();
                    List<String> ids = new ArrayList<>();

                    MongoCursor<Document> cursor = null;
                    // A separate client for this thread, closed when the block ends.
                    try (MongoClient mongoClient = new MongoClient("localhost", 27017))
                    {
                        MongoDatabase database = mongoClient.getDatabase("json");
                        int n = 0; //件数取得
                        int scanned = 0; //読んだドキュメント数

                        // id取得
                        if (!selectedCName.equals(""))
                        {
                            MongoCollection<Document> coll = database.getCollection(selectedCName);
                            
                            if (filters.isEmpty())
                            {
                                filters.add(Filters.exists("name"));
                            }
                            
                            // skip continues after the documents already read. The next page
                            // is capped at 10000 like the first.
                            FindIterable<Document> iterator = coll.find(Filters.and(filters)).skip(skip).batchSize(1000);
                            cursor = iterator.iterator();
                            // Each page is capped at 10000 accepted ids, the same limit as the
                            // first page.
                            while (cursor.hasNext() && n < 10000)
                            {
                                Document doc = cursor.next();
                                scanned++;
                                String id = doc.getString("name");

                                if (id == null)
                                {
                                    System.out.println("not found key name 'name'");
                                    continue;
                                }

                                if (conditions.isEmpty())
                                {
                                    ids.add(id);
                                    n++;
                                }
                                else
                                {
                                    JsonObject jsonObject = MongoDb.convertDocumentToJson(doc);
                                    // Paged loading checks value conditions in the mode of the last search.
                                    if (db.checkValueConditions(jsonObject, conditions, collectionName, mode))
                                    {
                                        ids.add(id);
                                        n++;
                                    }
                                }
                            }
                        }

                        // 一覧と件数はEDTで更新する。その間に検索やコレクションの切り替えで一覧が替わっていれば捨てる
                        int added = n;
                        // Copied into final locals so the event-thread lambda can use them.
                        int addedScanned = scanned;
                        // The list and counters change only on the event thread.
                        SwingUtilities.invokeLater(() ->
                        {
                            // A search or collection change while loading replaces the model, and
                            // the stale page is then dropped without touching the counters.
                            if (selectItem.getModel() == listModel)
                            {
                                ids.forEach(listModel::addElement);
                                idCount += added;
                                scannedCount += addedScanned;
                                System.out.println((idCount - added + 1) + "～" + idCount + "件目を表示");
                            }
                        });
                    }
                    finally
                    {
                        // Runs even if the query throws, so paging is not left blocked.
                        SwingUtilities.invokeLater(() -> isAddingId = false);
                    }

                }
            }).start();
        }
    }//GEN-LAST:event_jScrollPane8MouseWheelMoved
    
    private void selectItemMouseDragged(java.awt.event.MouseEvent evt)
    {//GEN-FIRST:event_selectItemMouseDragged
        
    }//GEN-LAST:event_selectItemMouseDragged

    private void selectItemMouseMoved(java.awt.event.MouseEvent evt)
    {//GEN-FIRST:event_selectItemMouseMoved
        
    }//GEN-LAST:event_selectItemMouseMoved

    /**
     * Same paging as the wheel handler, started when scrolling moves the list inside its viewport.
     */
    private void selectItemComponentMoved(java.awt.event.ComponentEvent evt)
    {//GEN-FIRST:event_selectItemComponentMoved
        if ("".equals(comboBoxToSelectCollection.getSelectedItem().toString()))
        {
            return;
        }

        JViewport view = jScrollPane8.getViewport();
        Point p = view.getViewPosition();
        int h = selectItem.getHeight();

        // Shares the 90% threshold and the isAddingId guard with the wheel handler, so both
        // triggers cannot start loads at the same time.
        if (h * 0.9 < p.y && !isAddingId)
        {
            isAddingId = true;
            // 検索条件・モード・読み込み位置はここ(EDT)で写し、読み込みスレッドは共有の値を変えない
            List<Bson> filters = new ArrayList<>(mongofilters);
            List<String> conditions = new ArrayList<>(valueConditions);
            String mode = searchMode;
            int skip = scannedCount;
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    MongoDb db = new MongoDb();
                    String selectedCName = comboBoxToSelectCollection.getSelectedItem().toString();
                    DefaultListModel<String> listModel = (DefaultListModel<String>) selectItem.getModel();
                    List<String> ids = new ArrayList<>();

                    MongoCursor<Document> cursor = null;
                    try (MongoClient mongoClient = new MongoClient("localhost", 27017))
                    {
                        MongoDatabase database = mongoClient.getDatabase("json");
                        int n = 0; //件数取得
                        int scanned = 0; //読んだドキュメント数

                        // id取得
                        if (!selectedCName.equals(""))
                        {
                            MongoCollection<Document> coll = database.getCollection(selectedCName);
                            
                            if (filters.isEmpty())
                            {
                                filters.add(Filters.exists("name"));
                            }
                            
                            // Skips the documents already read, as counted by scannedCount when
                            // this load started.
                            FindIterable<Document> iterator = coll.find(Filters.and(filters)).skip(skip).batchSize(1000);
                            cursor = iterator.iterator();
                            while (cursor.hasNext() && n < 10000)
                            {
                                Document doc = cursor.next();
                                scanned++;
                                String id = doc.getString("name");

                                if (id == null)
                                {
                                    System.out.println("not found key name 'name'");
                                    continue;
                                }

                                if (conditions.isEmpty())
                                {
                                    ids.add(id);
                                    n++;
                                }
                                else
                                {
                                    JsonObject jsonObject = MongoDb.convertDocumentToJson(doc);
                                    if (db.checkValueConditions(jsonObject, conditions, collectionName, mode))
                                    {
                                        ids.add(id);
                                        n++;
                                    }
                                }
                            }
                        }

                        // 一覧と件数はEDTで更新する。その間に検索やコレクションの切り替えで一覧が替わっていれば捨てる
                        int added = n;
                        int addedScanned = scanned;
                        // Applies the page on the event thread, only while the list still shows
                        // the model captured above.
                        SwingUtilities.invokeLater(() ->
                        {
                            if (selectItem.getModel() == listModel)
                            {
                                ids.forEach(listModel::addElement);
                                idCount += added;
                                scannedCount += addedScanned;
                                System.out.println((idCount - added + 1) + "～" + idCount + "件目を表示");
                            }
                        });
                    }
                    finally
                    {
                        SwingUtilities.invokeLater(() -> isAddingId = false);
                    }

                }
            }).start();
        }
    }//GEN-LAST:event_selectItemComponentMoved

    private void jScrollPane8MouseDragged(java.awt.event.MouseEvent evt)
    {//GEN-FIRST:event_jScrollPane8MouseDragged
        
    }//GEN-LAST:event_jScrollPane8MouseDragged

    /**
     * Accepts digits with at most one dot and no sign or exponent: "12", "1.5", "12." and "" pass,
     * "-1", "1e3" and "1,000" fail.
     */
    public static boolean isHalfNumeric(String str)
    {
        return Pattern.matches("^[0-9]*\\.?[0-9]*$", str);
    }

    /**
     * Row count of the given model, used as the loop bound in createChartDatas.
     */
    public int getRowCount(DefaultTableModel tableModel)
    {
        return tableModel.getRowCount();
    }

    /**
     * Returns the column index stored for the name, or null when the name is not in mapColumnNum.
     */
    public Integer getColumnNum(String targetTitle)
    {
        for (Map.Entry<String, Integer> e : mapColumnNum.entrySet())
        {
            if (targetTitle.equals(e.getKey()))
            {
                return e.getValue();
            }
        }
        return null;
    }

    /**
     * 可視化グラフコンボボックス設定
     *
     */
    public void setShowChartItems()
    {
        // Reads graph.conf into dateColumnsMap and dateToValueCorrespondence, records date and
        // numeric columns in mapColumnNum, and offers the numeric ones plus an empty choice as
        // vertical-axis items.
        List<Object> arraySelectItems = new ArrayList<>();

        Config graphConf = new Config("graph.conf");
        dateColumnsMap = new HashMap<>();
        dateToValueCorrespondence = new HashMap<>();
        
        // date_columns lists "table.column" names separated by commas; a.d,a.e,b.f gives a to
        // [a.d, a.e] and b to [b.f].
        for (String tableDotColumn : graphConf.get("date_columns").split(","))
        {
            // dateColumnsMapの生成
            String table = tableDotColumn.split(Pattern.quote("."))[0];
            
            if (!dateColumnsMap.containsKey(table))
            {
                dateColumnsMap.put(table, new ArrayList<String>());
            }
            dateColumnsMap.get(table).add(tableDotColumn);
        }
        
        // Keys starting with link_ name a date column; their values list the columns it may be
        // converted to.
        Set<String> correspondenceConfKeys = graphConf.getPropertyMap()
                                                      .keySet()
                                                      .stream()
                                                      .filter(str -> str.startsWith("link_"))
                                                      .collect(Collectors.toSet());
        
        for (String key : correspondenceConfKeys)
        {
            // dateToValueCorrespondenceの生成
            String dateTableDotColumn = key.split("_", 2)[1];
            String table = dateTableDotColumn.split(Pattern.quote("."))[0];
            // The values are prefixed with the date column's table: link_a.d = code,name gives a.d
            // to [a.code, a.name].
            List<String> correspondings = Arrays.asList(graphConf.get(key).split(",")).stream().map(str -> table + "." + str).collect(Collectors.toList());
            dateToValueCorrespondence.put(dateTableDotColumn, correspondings);
        }

        mapColumnNum = new HashMap<>();

        // The empty first item lets the user choose no vertical column.
        arraySelectItems.add("");
        for (int i = 0; i < arraytitle.size(); i++)
        {
            String item = arraytitle.get(i);
            
            // idはセットしない
            if ("id ".equals(item))
            {
                continue;
            }
            
            // 日付カラムを持つテーブルのみ対象
            String table = item.split(Pattern.quote("."))[0];
            // Columns of tables without date columns are skipped entirely; date columns are
            // recorded even when they are not numeric.
            if (dateColumnsMap.containsKey(table))
            {
                if (dateColumnsMap.get(table).contains(item))
                {
                    mapColumnNum.put(item, i);
                }
            }
            else
            {
                continue;
            }
            
            boolean isNumericColumn = true;
            boolean isEmptyColumn = true;
            // Reads the detail table's cells for column i; empty cells are ignored.
            for (int row = 0; row < showJtable.getRowCount(); row++)
            {
                Object obj = showJtable.getValueAt(row, i);
                if (obj == null)
                {
                    continue;
                }
                isEmptyColumn = false;
                // Accepts an optional sign, a decimal, and an exponent written as e3 or *10^3:
                // "-1.5", ".5", "3e4" and "2*10^3" pass, "1,000" fails. createChartDatas later
                // applies the narrower isHalfNumeric check to each value.
                if (!obj.toString().matches("[+-]?(?:\\d+\\.?\\d*|\\.\\d+)(?:(?:[eE][+-]?\\d+)|(?:\\*10\\^[+-]?\\d+))?"))
                {
                    isNumericColumn = false;
                    break;
                }
            }
            
            // A column with no values at all is not offered, even though nothing in it failed the
            // check.
            if (isNumericColumn && !isEmptyColumn)
            {
                arraySelectItems.add(item);
                mapColumnNum.put(item, i);
            }
        }
        
        DefaultComboBoxModel comboModel = new DefaultComboBoxModel<>(arraySelectItems.toArray(new String[arraySelectItems.size()]));
        verticalAxisCB.setModel(comboModel);
    }

    /**
     * コレクションをコンボボックスにセット
     *
     * @param collectionNames
     */
    public void setCollectionNamesToComboBox(List<Object> collectionNames)
    {
        // The empty first item stands for no collection; the handlers return or show an empty list
        // when it is chosen.
        List<Object> arraySelectItems = new ArrayList<>();
        arraySelectItems.add("");
        collectionNames.forEach(arraySelectItems::add);
        DefaultComboBoxModel comboModel = new DefaultComboBoxModel<>(arraySelectItems.toArray(new String[arraySelectItems.size()]));
        comboBoxToSelectCollection.setModel(comboModel);
    }

    /**
     * JSONツリーを走査してキーと値を収集する
     *
     * @param tree
     * @param key
     * @param items
     * @return
     */
    public static ArrayList<Object> navigateTree(JsonValue tree, String key, ArrayList<Object> items)
    {
        // Flattens a JSON value into items, putting each key before its value: {"a":1,"b":["x"]}
        // gives a, 1, b, x. Keys named _id or $oid are skipped with their values, and booleans and
        // nulls add nothing beyond their key.
        if (key != null)
        {
            items.add(key);
        }

        switch (tree.getValueType())
        {
            case OBJECT:
                JsonObject object = (JsonObject) tree;
                for (String name : object.keySet())
                {
                    if (name.equals("_id") || name.equals("$oid"))
                    {
                        continue;
                    }
                    navigateTree(object.get(name), name, items);
                }
                break;
            case ARRAY:
                JsonArray array = (JsonArray) tree;
                for (JsonValue val : array)
                {
                    // Array elements carry no key, so only their values are added.
                    navigateTree(val, null, items);
                }
                break;
            case STRING:
                JsonString st = (JsonString) tree;
                items.add(st.getString());
                break;
            case NUMBER:
                JsonNumber num = (JsonNumber) tree;
                // Numbers are added as JsonNumber objects, strings as Java strings.
                items.add(num);
                break;
            default:
                break;
        }

        return items;
    }
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[])
    {
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        /* If Nimbus is not available, stay with the default look and feel. */
        try
        {
            // Uses Nimbus when installed; a failure is only logged and the default look and feel
            // stays.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels())
            {
                if ("Nimbus".equals(info.getName()))
                {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        }
        catch (ClassNotFoundException ex)
        {
            java.util.logging.Logger.getLogger(JavaApplicationUI.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        catch (InstantiationException ex)
        {
            java.util.logging.Logger.getLogger(JavaApplicationUI.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        catch (IllegalAccessException ex)
        {
            java.util.logging.Logger.getLogger(JavaApplicationUI.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        catch (javax.swing.UnsupportedLookAndFeelException ex)
        {
            java.util.logging.Logger.getLogger(JavaApplicationUI.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        //</editor-fold>

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable()
        {
            // The frame is created and shown on the event dispatch thread.
            public void run()
            {
                new JavaApplicationUI().setVisible(true);
            }
        });
    }
      
    /**
     * Builds a scatter chart from chartDatas and puts it into showGraph. With isOnDate the x
     * values are dates turned into Day middle milliseconds; otherwise they are parsed as numbers.
     * Points whose x or y cannot be read are skipped.
     */
    public void showChart(String title, String xtitle, String ytitle, ArrayList<ChartValueBeans> chartDatas, boolean isOnDate)
    {
        // グラフ設定
        ChartFactory.setChartTheme(StandardChartTheme.createLegacyTheme());

        // 実際のデータ
        XYSeriesCollection data = new XYSeriesCollection();
        // 描写対象データ (1行目)
        XYSeries pickupSeries = new XYSeries(PICKUP);
        // The PICKUP series is added empty and first, so it stays series 0 for the highlight code.
        data.addSeries(pickupSeries);
        // 描写対象データ (2行目)
        XYSeries chartSeries = new XYSeries(CHART);
        int maxValLen = 0;
        
        for (ChartValueBeans cb : chartDatas)
        {
            String xval = cb.getXVal();
            Double doubleXVal;
            if (isOnDate)
            {
                // A date that does not parse gives null and the point is skipped below.
                doubleXVal = convertDateToDoubleValue(xval);
            }
            else
            {
                try
                {
                    // Used for converted values, which are plotted as plain numbers.
                    doubleXVal = Double.parseDouble(xval);
                }
                catch (Exception e)
                {
                    continue;
                }
            }
            
            if (doubleXVal == null ) 
            {
                continue;
            }
            
            try
            {
                // A y value that parseDouble rejects, such as ".", drops the point.
                chartSeries.add(doubleXVal.doubleValue(), Double.parseDouble(cb.getYVal()));
            }
            catch (Exception e)
            {
                continue;
            }
            
            // Tracks the longest accepted y text; for 7 and 1234 it ends at 4.
            int valLen = cb.getYVal().length();
            
            if (maxValLen < valLen) // 最大桁数を取得
            {
                maxValLen = valLen;
            }
        }

        data.addSeries(chartSeries);

        // chart生成
        JFreeChart chart = ChartFactory.createScatterPlot(
                "",
                "", "データ",
                data, PlotOrientation.VERTICAL, false, true, false);

        // The scatter plot is built without a legend and with tooltips.
        XYPlot plot = (XYPlot) chart.getPlot();

        // Tooltips show the x value as yyyy/MM/dd and the y value with no decimals.
        XYToolTipGenerator toolTipGenerator = new StandardXYToolTipGenerator(
                "{1} : {2}", // 表示文字列
                new SimpleDateFormat("yyyy/MM/dd"),
                new DecimalFormat("0"));

        XYItemRenderer renderer = plot.getRenderer();
        renderer.setBaseToolTipGenerator(toolTipGenerator);

        // Date mode swaps in a date axis with yy/MM tick labels placed at the start of each
        // period.
        if (isOnDate)
        {
            // 軸設定
            plot.setDomainAxis(new DateAxis(""));
            DateAxis axis = (DateAxis) plot.getDomainAxis();
            axis.setDateFormatOverride(new SimpleDateFormat("yy/MM"));
            axis.setTickMarkPosition(DateTickMarkPosition.START);
            plot.setDomainAxis(axis);
        }

        // Becomes 1 followed by maxValLen-1 zeros; a longest value of 4 characters gives 1000.
        StringBuffer str = new StringBuffer("1");

        for (int i = 1; i < maxValLen; i++)
        {
            str.append("0");
        }

        // A new panel and crosshair overlay are built for each chart, so the fields always point
        // at the chart on screen.
        cpanel = new ChartPanel(chart);
        CrosshairOverlay crosshairOverlay = new CrosshairOverlay();
        xCrosshair = new Crosshair(Double.NaN);
        yCrosshair = new Crosshair(Double.NaN);
        crosshairOverlay.addDomainCrosshair(xCrosshair);
        crosshairOverlay.addRangeCrosshair(yCrosshair);
        cpanel.addOverlay(crosshairOverlay);
        cpanel.addChartMouseListener(this);

        // Clears the old chart before the new panel is laid out in showGraph.
        removeChart();

        // 組み込み
        GroupLayout showGraphLayout = new GroupLayout(showGraph);
        showGraph.setLayout(showGraphLayout);
        // The chart panel fills showGraph in both directions.
        showGraphLayout.setHorizontalGroup(
                showGraphLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(showGraphLayout.createSequentialGroup()
                                .addComponent(cpanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        showGraphLayout.setVerticalGroup(
                showGraphLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(showGraphLayout.createSequentialGroup()
                                .addComponent(cpanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

    }
    
    // 縦軸・横軸の選択からグラフ用データを生成
    public ArrayList<ChartValueBeans> createChartDatas()
    {
        // Pairs the chosen vertical and horizontal columns row by row, then, if a conversion is
        // chosen, replaces each date x with the values linked to it.
        ArrayList<ChartValueBeans> chartDatas = new ArrayList<>();
        Map<String, List<String>> conversionMap = null; // 変換元の値 -> 変換先の値リスト
        DefaultTableModel tableModel = (DefaultTableModel) showJtable.getModel();
        int size = tableModel.getRowCount();
        
        // Before any document is selected the map is null and an empty list is returned.
        if (mapColumnNum != null)
        {
            if (conversionCB.getSelectedItem() != null && !"".equals(conversionCB.getSelectedItem().toString())) {
                conversionMap = new HashMap<>();
                
                String selectedItem = conversionCB.getSelectedItem().toString();
                // The conversion text has the form domain->codomain, and both names must be
                // columns of arraytitle or nothing is drawn.
                int domainColumnNum = arraytitle.indexOf(selectedItem.split("->")[0]);
                int codomainColumnNum = arraytitle.indexOf(selectedItem.split("->")[1]);
                if (domainColumnNum == -1 || codomainColumnNum == -1)
                {
                    System.out.println("error : カラム名が不正です");
                    return chartDatas;
                }
                
                // コードマップの生成
                for (int i = 0; i < getRowCount(tableModel); i++)
                {
                    if (tableModel.getValueAt(i, codomainColumnNum) == null)
                    {
                        continue;
                    }
                    
                    // Separators are removed from the key, so 2-digit groups written with slashes
                    // or hyphens match the same row as the plain form.
                    String domainVal = tableModel.getValueAt(i, domainColumnNum).toString().replace("-", "").replace("/", "");
                    String codomainVal = tableModel.getValueAt(i, codomainColumnNum).toString();
                    
                    if (!conversionMap.containsKey(domainVal))
                    {
                        conversionMap.put(domainVal, new ArrayList<String>());
                    }
                    
                    // One date can map to several values, one per row that holds it.
                    conversionMap.get(domainVal).add(codomainVal);
                }
            }
            
            // Both lookups return null when the choice is not a recorded column, and then no
            // points are made.
            Integer yColumnNum = getColumnNum(verticalAxisCB.getSelectedItem().toString());
            Integer xColumnNum = getColumnNum(horizontalAxisCB.getSelectedItem().toString());

            if (xColumnNum != null && yColumnNum != null)
            {
                for (int i = 0; i < size; i++)
                {
                    ChartValueBeans chartValueBeans = new ChartValueBeans();
                    String strX = null;
                    String strY = null;

                    // Rows with no x cell or an empty one are skipped.
                    if (tableModel.getValueAt(i, xColumnNum) != null)
                    {
                        strX = tableModel.getValueAt(i, xColumnNum).toString();

                        if (strX == null || "".equals(strX))
                        {
                            continue;
                        }
                        chartValueBeans.setXVal(strX);
                    }
                    else
                    {
                        continue;
                    }

                    // 空のセルは値なしとして扱う
                    strY = Objects.toString(tableModel.getValueAt(i, yColumnNum), "");

                    if (!"".equals(strY))
                    {
                        // Strips backslashes and thousands commas first, so "1,234" is read as
                        // 1234.
                        strY = strY.replace("\\", "");
                        strY = strY.replace(",", "");
                        // Negative or exponent values fail this check and the row is left out.
                        if (isHalfNumeric(strY))
                        {
                            chartValueBeans.setYVal(strY);
                        }
                    }

                    // A point is kept only when both its x and y were set.
                    if (chartValueBeans.getXVal() != null && chartValueBeans.getYVal() != null)
                    {
                        chartDatas.add(chartValueBeans);
                    }
                }
            }
            
            // Each point becomes one point per non-empty linked value, keeping its y; with a.d
            // mapped to [A, B] a point (d, 5) becomes (A, 5) and (B, 5). Points whose date has no
            // entry are dropped.
            if (conversionMap != null)
            {
                ArrayList<ChartValueBeans> convertedChartDatas = new ArrayList<>();
                for (ChartValueBeans data : chartDatas) {
                    List<String> codomains = conversionMap.get(data.getXVal().replace("-", "").replace("/", ""));
                    if (codomains == null) {
                        continue;
                    }
                    
                    codomains.stream()
                             .filter(x -> !"".equals(x))
                             .forEachOrdered(x -> 
                    {
                        ChartValueBeans d = new ChartValueBeans();
                        d.setXVal(x);
                        d.setYVal(data.getYVal());
                        convertedChartDatas.add(d);
                    });
                }
                
                // From here on the returned list holds the converted points only.
                chartDatas = convertedChartDatas; 
            }
        }
        
        return chartDatas;
    }
    
    /**
     * Turns a date string into the middle millisecond of that Day, or null when it is empty or
     * cannot be parsed.
     */
    private Double convertDateToDoubleValue(String strDate)
    {
        SimpleDateFormat sdFormat = new SimpleDateFormat(FORMAT);
        Calendar calendar;
        try
        {
            // Empty input is caught by the first test; null input is caught by the second.
            if ("".equals(strDate) || strDate == null)
            {
                return null;
            }
            
            // Slashes and hyphens are removed so yyyy/MM/dd and yyyy-MM-dd text fits FORMAT.
            Date date = sdFormat.parse(strDate.replace("/", "").replace("-", ""));
            calendar = Calendar.getInstance();
            calendar.setTime(date);
            
            int day = calendar.get(Calendar.DATE);
            int month = calendar.get(Calendar.MONTH) + 1;
            int year = calendar.get(Calendar.YEAR);
            // Using the middle of the day matches the x value showJtableMouseClicked gives a
            // highlighted row.
            return (double) new Day(day, month, year).getMiddleMillisecond();
        }
        catch (Exception ex)
        {
            Logger.getLogger(JavaApplicationUI.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }
    
    /**
     * Prints the stack trace and restores both buttons and isImporting, the same state the finally
     * callback restores.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e)
    {
        e.printStackTrace();
        importButton.setEnabled(true);
        importButton.setText("インポート実行");
        resumptionButton.setText("インポート再開");
        isImporting = false;
    }
    
    /**
     * Empties showGraph and repaints it, so the old chart disappears even when no new one follows.
     */
    public void removeChart()
    {
        showGraph.removeAll();
        showGraph.repaint();
    }
    
    @Override
    public void chartMouseClicked(ChartMouseEvent ev)
    {
        
    }
    
    /**
     * Moves the crosshairs to the mouse's x value and the y value interpolated from the CHART
     * series there.
     */
    @Override
    public void chartMouseMoved(ChartMouseEvent ev)
    {
        // The screen data area is needed to turn the mouse's pixel position into an axis value.
        Rectangle2D rectangle = cpanel.getScreenDataArea();
        JFreeChart jfreeChart = ev.getChart();
        XYPlot plot = (XYPlot) jfreeChart.getPlot();
        ValueAxis xaxis = plot.getDomainAxis();
        double dx = xaxis.java2DToValue(ev.getTrigger().getX(), rectangle, RectangleEdge.BOTTOM);
        
        // A mouse position outside the axis range is moved to x = 0.
        if (!xaxis.getRange().contains(dx))
        {
            dx = 0.0D;
        }
        
        // findYValue interpolates between the neighbouring points of the CHART series; outside its
        // x range it returns NaN.
        double dy = DatasetUtilities.findYValue(plot.getDataset(), plot.getDataset().indexOf(CHART), dx);
        xCrosshair.setValue(dx);
        yCrosshair.setValue(dy);
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton OkButton;
    private javax.swing.JButton addButton;
    private javax.swing.JButton andSearchButton;
    private javax.swing.JButton clearButton;
    private javax.swing.JButton clearCheckBtn;
    private javax.swing.JButton clearIdCheckBtn;
    private javax.swing.JComboBox<String> comboBoxToSelectCollection;
    private javax.swing.JTextField configFileName;
    private javax.swing.JComboBox<String> conversionCB;
    private javax.swing.JButton csvExport;
    private javax.swing.JPanel csvIdList;
    private javax.swing.JButton csvPreviewBtn;
    private javax.swing.JTextArea csvShowArea;
    private javax.swing.JPanel dataItems;
    private javax.swing.JFileChooser fileChooser;
    private javax.swing.JButton fileOpen;
    private javax.swing.JButton fileSave;
    private javax.swing.JDialog filterDialog;
    /**
     * Its model is the DefaultListModel set in the constructor, kept in step with filterList.
     */
    private javax.swing.JList<String> filterJList;
    private javax.swing.JTextField filterText;
    private javax.swing.JComboBox<String> horizontalAxisCB;
    private javax.swing.JButton importButton;
    private javax.swing.JComboBox<String> itemFilterCombobox;
    private javax.swing.JButton jButton1;
    private javax.swing.JDesktopPane jDesktopPane1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel10;
    private javax.swing.JPanel jPanel11;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JScrollPane jScrollPane4;
    private javax.swing.JScrollPane jScrollPane5;
    private javax.swing.JScrollPane jScrollPane6;
    private javax.swing.JScrollPane jScrollPane7;
    private javax.swing.JScrollPane jScrollPane8;
    private javax.swing.JSplitPane jSplitPane1;
    private javax.swing.JSplitPane jSplitPane2;
    private javax.swing.JTabbedPane jTabbedPane1;
    private java.awt.Label label1;
    private java.awt.Label label2;
    private java.awt.Label label3;
    private javax.swing.JButton orSearchButton;
    private javax.swing.JFileChooser outputCsvChooser;
    private javax.swing.JButton removeButton;
    private javax.swing.JComboBox<String> replaceRule;
    private javax.swing.JComboBox<String> replaceTarget;
    private javax.swing.JButton resumptionButton;
    private javax.swing.JTextField searchTextField;
    private javax.swing.JButton selectIdCheckBtn;
    /**
     * Holds the id list; its model is replaced on each collection change or search, which the
     * paging threads use to spot stale pages.
     */
    private javax.swing.JList<String> selectItem;
    private javax.swing.JLabel selectedId;
    private javax.swing.JButton setCheckBtn;
    private javax.swing.JPanel showGraph;
    private javax.swing.JScrollPane showItemPanel;
    /**
     * Column i of its model holds arraytitle column i, the index stored in mapColumnNum.
     */
    private javax.swing.JTable showJtable;
    private javax.swing.JComboBox<String> signComboBox;
    private javax.swing.JTable summaryTable;
    private javax.swing.JTextArea textarea;
    private javax.swing.JComboBox<String> verticalAxisCB;
    // End of variables declaration//GEN-END:variables
    
}
