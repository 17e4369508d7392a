/*
 * Opens UTF-8 CSV readers and writers and records each one. A single close, for example through
 * try-with-resources, then shuts them all in the order they were opened.
 */
package csv;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * CSVファイルをUTF-8で読み書きする。渡したリーダーとライターはcloseでまとめて閉じる
 */
public class CSVFileReadWrite implements AutoCloseable {
    private List<Closeable> opened = new ArrayList<>();

    //UTF-8で読み込むリーダーを返す
    public BufferedReader reader(File file) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
        // Recorded only after the stream has opened, so a failed open adds nothing and the
        // IOException reaches the caller.
        opened.add(br);
        return br;
    }

    //UTF-8で上書きするライターを返す
    public PrintWriter writer(File file) {
        return writer(file, false);
    }

    //UTF-8で書き込むライターを返す 出力先のフォルダがなければ作成する
    public PrintWriter writer(File file, boolean append) {
        // Uses the absolute form because a bare name like out.csv has no parent of its own, which
        // would skip folder creation.
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try {
            PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8));
            opened.add(pw);
            return pw;
        } catch (IOException e) {
            // The open failure is rethrown unchecked, so unlike reader this method declares no
            // exception.
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void close() {
        for (Closeable c : opened) {
            // A failing close is only printed, so the remaining streams are still closed. Clearing
            // the list makes a second close do nothing.
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        opened.clear();
    }
}
