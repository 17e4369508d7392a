/*
 * Checks that a row whose key has registered options edits through a combo of those options. Other
 * rows edit through a text field that holds the current value.
 */
package com.evvolia.maven.demo;

import static org.junit.Assert.*;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class ComboCellEditorTest {

    @Test
    public void registeredKeyEditsWithItsOptionsAndOtherRowsWithText() {
        DefaultTableModel model = new DefaultTableModel(new Object[][] {{"色", "赤"}, {"メモ", "自由"}, {"空", null}}, new String[] {"項目", "値"});
        JTable table = new JTable(model);
        ComboCellEditor editor = new ComboCellEditor();
        editor.registerColumns("色", "赤");
        editor.registerColumns("色", "青");
        table.getColumnModel().getColumn(1).setCellEditor(editor);

        // Row 0's key 色 has two registered options, so the editor is a combo listing them in
        // registration order.
        assertTrue(table.editCellAt(0, 1));
        JComboBox<?> combo = (JComboBox<?>) table.getEditorComponent();
        assertEquals(2, combo.getItemCount());
        assertEquals("赤", combo.getItemAt(0));
        assertEquals("青", combo.getItemAt(1));
        combo.setSelectedItem("青");
        table.getCellEditor().stopCellEditing();
        assertEquals("青", model.getValueAt(0, 1));
        // 選ばずに離れても今の値のまま
        assertTrue(table.editCellAt(0, 1));
        table.getCellEditor().stopCellEditing();
        assertEquals("青", model.getValueAt(0, 1));

        // メモ has no options, so the same editor gives a text field holding the cell's current
        // text.
        assertTrue(table.editCellAt(1, 1));
        JTextField text = (JTextField) table.getEditorComponent();
        assertEquals("自由", text.getText());
        text.setText("入力");
        table.getCellEditor().stopCellEditing();
        assertEquals("入力", model.getValueAt(1, 1));

        assertTrue(table.editCellAt(2, 1));
        // A null cell value shows as empty text.
        assertEquals("", ((JTextField) table.getEditorComponent()).getText());
    }
}
