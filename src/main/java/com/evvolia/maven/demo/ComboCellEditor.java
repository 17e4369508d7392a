/*
 * Swing table cell editor whose widget depends on the row: the string in column 0 picks a
 * registered list of combo choices, or else a text field is used. registerColumns fills the
 * key-to-choices map. getTableCellEditorComponent chooses the widget, and stopCellEditing copies
 * its content into the value that getCellEditorValue returns.
 */
package com.evvolia.maven.demo;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

public class ComboCellEditor extends AbstractCellEditor implements TableCellEditor {

    private static final long serialVersionUID = 1L;
    private JTextField text=new JTextField();
    private JComboBox combo=new JComboBox();
   
    private Object value;
   private Map<String,List<String>> columns=new HashMap<>();
    
    public ComboCellEditor(){
        this.text.setBorder(BorderFactory.createEmptyBorder());
        this.combo.setBorder(BorderFactory.createEmptyBorder());
    }
    @Override
    public Object getCellEditorValue() {
        return this.value;
    }
    
    @Override
    public boolean stopCellEditing(){
        // An empty string is the default, so stopping before any widget was chosen still yields a
        // non-null value.
        this.value="";
        if(this.editor instanceof JComboBox){
            this.value=((JComboBox)this.editor).getSelectedItem();
        }else if(this.editor instanceof JTextField){
            this.value=((JTextField)this.editor).getText();
        }
        return super.stopCellEditing();
    }
    /**
     * The widget chosen by the latest getTableCellEditorComponent call, which stopCellEditing
     * reads from.
     */
    private Component editor;
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
            int column) {
        // the first column's value selects a combo box (if registered) or a plain text field
        String mode=(String) table.getModel().getValueAt(row, 0);
        if(this.columns.containsKey(mode)){
            // Clears choices left from an earlier row's key, then loads this key's list in
            // registration order.
            this.combo.removeAllItems();
            this.columns.get(mode).forEach(c->{
                combo.addItem(c);
            });
            // 今の値を選んでおき、選ばずに離れても値が変わらないようにする
            this.combo.setSelectedItem(value);
            this.editor=this.combo;
        }else{
            this.text.setText(value == null ? "" : value.toString());
            this.editor=this.text;
        }
        return this.editor;
    }

    public void registerColumns(String key,String column){
        // Duplicate column names are not filtered, so one registered twice appears twice in the
        // combo.
        if(!this.columns.containsKey(key)){
            this.columns.put(key, new ArrayList<String>());
        }
        this.columns.get(key).add(column);
    }
    
    public JComboBox getComboBox(){
        return this.combo;
    }

}
