/*
 * Builds a two-row table whose value column uses ComboCellEditor, all on the Swing event thread
 * through invokeLater. The 色 row edits by choosing from the registered options, and the メモ row,
 * which has no options, edits as free text.
 */
import com.evvolia.maven.demo.ComboCellEditor;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

/**
 * ComboCellEditor の例: 「値」列を、項目「色」では選択肢のコンボボックスで、「メモ」では自由入力で編集する
 */
public class ComboCellEditorExample {
    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            DefaultTableModel model = new DefaultTableModel(new Object[][] {{"色", "赤"}, {"メモ", null}}, new String[] {"項目", "値"});
            ComboCellEditor editor = new ComboCellEditor();
            // Each call adds one option under 色, listed in call order, so the combo shows 赤, 青, 緑.
            editor.registerColumns("色", "赤");
            editor.registerColumns("色", "青");
            editor.registerColumns("色", "緑");
            JTable table = new JTable(model);
            table.getColumnModel().getColumn(1).setCellEditor(editor);

            JFrame frame = new JFrame("ComboCellEditor の例");
            frame.add(new JScrollPane(table));
            frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
            frame.setSize(320, 120);
            frame.setVisible(true);
        });
    }
}
