/*
 * Shows only folders and .csv files in a Swing file chooser. Folders stay visible so the user can
 * browse, and the extension check ignores case.
 */
package com.evvolia.maven.demo;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * CSV出力ダイアログのフィルター（フォルダと*.csv）
 */
public class ExportCustomFilter extends FileFilter {
    @Override
    public boolean accept(File file) {
        return file.isDirectory() || file.getName().toLowerCase().endsWith(".csv");
    }

    @Override
    public String getDescription() {
        return "CSVファイル (*.csv)";
    }
}
