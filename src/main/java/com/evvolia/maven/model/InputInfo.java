/*
 * Accumulates import statistics per table name: header, source file, per-column empty and error
 * counts, record and rejected-record counts, import time and linked row indexes, plus one overall
 * insert time. setHeaderData creates a table's counters and must precede the counting and linking
 * calls. outputSummary then needs a file and an import time for every loaded table. It writes one
 * header-plus-data CSV per table and a summary_overall.csv of totals.
 */
package com.evvolia.maven.model;

import csv.CSVFileReadWrite;

import java.io.File;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class InputInfo implements Serializable {
    /**
     * Tables reported by outputSummary; as a HashSet, its iteration order, and so the order in
     * which summaries are written, is unspecified.
     */
    private HashSet<String> loadedTables = new HashSet<>();
    private HashMap<String, ArrayList<String>> headers = new HashMap<>();
    private HashMap<String, File> csvFiles = new HashMap<>();
    /**
     * Per-column counts in header order; a column's non-empty figure is the record count minus its
     * entry here.
     */
    private HashMap<String, ArrayList<Integer>> emptyCountsMap = new HashMap<>();
    private HashMap<String, ArrayList<Integer>> errorCountsMap = new HashMap<>();
    private HashMap<String, Integer> errorRecordCountMap = new HashMap<>();
    private HashMap<String, Integer> recordCountMap = new HashMap<>();
    private HashMap<String, Integer> importTimeInMilliSecondsMap = new HashMap<>();
    private HashMap<String, Set<Integer>> linkedRowIndeces = new HashMap<>();
    /**
     * Counted only in the overall total time, not in any per-table summary.
     */
    private long totalInsertTime = 0;

    public boolean isAlreadyLoaded(String table) {
        return loadedTables.contains(table);
    }

    public void markLoadedTable(String table) {
        loadedTables.add(table);
    }

    /**
     * Calling this again for a table replaces its header and resets all its counters to zero and
     * its linked rows to empty.
     */
    public void setHeaderData(String table, ArrayList header) {
        headers.put(table, header);

        ArrayList<Integer> empCounts = new ArrayList<>();
        for (Object ignored : header) {
            empCounts.add(0);
        }
        this.emptyCountsMap.put(table, empCounts);

        ArrayList<Integer> errCounts = new ArrayList<>();
        for (Object ignored : header) {
            errCounts.add(0);
        }
        errorCountsMap.put(table, errCounts);

        errorRecordCountMap.put(table, 0);
        this.recordCountMap.put(table, 0);
        linkedRowIndeces.put(table, new HashSet<>());
        markLoadedTable(table);
    }

    public void incrementEmptyCount(String table, int index) {
        // An unregistered table is only logged and skipped; index must be a valid header position
        // or ArrayList.get throws.
        if (!headers.containsKey(table)) {
            System.out.println("table:" + table + "のヘッダーが未登録です");
            return;
        }

        int count = emptyCountsMap.get(table).get(index);
        emptyCountsMap.get(table).set(index, count + 1);
    }

    public void incrementErrorCount(String table, int index) {
        // Same guard and index rule as incrementEmptyCount, applied to the error counts.
        if (!headers.containsKey(table)) {
            System.out.println("table:" + table + "のヘッダーが未登録です");
            return;
        }

        int count = errorCountsMap.get(table).get(index);
        errorCountsMap.get(table).set(index, count + 1);
    }

    public void incrementErrorRecordCount(String table) {
        // No registration check here: the table must have gone through setHeaderData, which puts
        // the starting 0.
        int count = errorRecordCountMap.get(table);
        errorRecordCountMap.put(table, count + 1);
    }

    public void incrementRecordCount(String table) {
        int count = recordCountMap.get(table);
        recordCountMap.put(table, count + 1);
    }

    public void addImportTime(String table, int time) {
        // Starts a table's time at 0 on first use, so times from several calls add up.
        if (!importTimeInMilliSecondsMap.containsKey(table)) {
            importTimeInMilliSecondsMap.put(table, 0);
        }

        int newTime = importTimeInMilliSecondsMap.get(table) + time;
        importTimeInMilliSecondsMap.put(table, newTime);
    }

    public void addInsertTime(long time) {
        this.totalInsertTime += time;
    }

    public void addFile(String table, File file) {
        csvFiles.put(table, file);
    }

    public void markLinked(String table, int index) {
        // Needs setHeaderData first, which creates the set; marking an index twice keeps it once.
        linkedRowIndeces.get(table).add(index);
    }

    public boolean hasBeenLinked(String table, int index) {
        return linkedRowIndeces.get(table).contains(index);
    }

    /**
     * Each table summary is written to path + "summary_" + the source file name, so path needs its
     * trailing separator, e.g. "out/" and "a.csv" give "out/summary_a.csv".
     */
    public void outputSummary(String path) {
        for (String table : loadedTables) {
            List<String> sHeader = new ArrayList<>();
            List<String> sData = new ArrayList<>();

            sHeader.add("ファイル名");
            for (String column : headers.get(table)) {
                sHeader.add(column + "の空でないヘッダー数");
            }

            sHeader.add("異常としてはじいたレコード数");
            sHeader.add("インポート時間(ms)");

            sData.add(csvFiles.get(table).getName());
            for (int index = 0; index < headers.get(table).size(); index++) {
                // Non-empty count is records minus empties, e.g. 10 records with 3 empty values in
                // a column report 7.
                int count = recordCountMap.get(table) - emptyCountsMap.get(table).get(index);
                sData.add(String.valueOf(count));
            }

            sData.add(String.valueOf(errorRecordCountMap.get(table)));
            sData.add(String.valueOf(importTimeInMilliSecondsMap.get(table)));

            try (CSVFileReadWrite cfrw = new CSVFileReadWrite()) {
                try (PrintWriter pw = cfrw.writer(new File(path + "summary_" + csvFiles.get(table).getName()))) {
                    // Cells are joined with commas without quoting.
                    String line = sHeader.stream().collect(Collectors.joining(","));
                    pw.println(line);

                    line = sData.stream().collect(Collectors.joining(","));
                    pw.println(line);
                }
            }
        }

        List<String> sHeader = new ArrayList<>();
        List<String> sData = new ArrayList<>();

        int recordCount = 0;
        int errorRecordCount = 0;
        // Total time is the insert time plus every table's import time, e.g. 500 + 120 + 80 gives
        // 700 ms.
        long totalImportTime = this.totalInsertTime;
        for (String table : loadedTables) {
            recordCount += recordCountMap.get(table);
            errorRecordCount += errorRecordCountMap.get(table);
            totalImportTime += importTimeInMilliSecondsMap.get(table);
        }

        sHeader.add("ファイル数");
        sHeader.add("レコード総数");
        sHeader.add("異常としてはじいたレコード総数");
        sHeader.add("総実行時間(ms)");

        sData.add(String.valueOf(loadedTables.size()));
        sData.add(String.valueOf(recordCount));
        sData.add(String.valueOf(errorRecordCount));
        sData.add(String.valueOf(totalImportTime));

        try (CSVFileReadWrite cfrw = new CSVFileReadWrite()) {
            try (PrintWriter pw = cfrw.writer(new File(path + "summary_overall.csv"))) {
                String line = sHeader.stream().collect(Collectors.joining(","));
                pw.println(line);

                line = sData.stream().collect(Collectors.joining(","));
                pw.println(line);
            }
        }
    }
}
