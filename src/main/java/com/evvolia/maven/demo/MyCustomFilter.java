/*
 * Shows only folders and .conf files in a Swing file chooser. The extension is matched in any
 * case, so DATA.CONF is listed too.
 */
package com.evvolia.maven.demo;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * コンフィグ選択・保存ダイアログのフィルター（フォルダと*.conf）
 */
public class MyCustomFilter extends FileFilter {
    @Override
    public boolean accept(File file) {
        return file.isDirectory() || file.getName().toLowerCase().endsWith(".conf");
    }

    @Override
    public String getDescription() {
        return "コンフィグファイル (*.conf)";
    }
}
