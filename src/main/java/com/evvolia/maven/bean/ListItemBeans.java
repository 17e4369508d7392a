/*
 * Pairs a data item name with a list item name as two independent strings, each exposed through a
 * plain getter and setter with no checks.
 */
package com.evvolia.maven.bean;

public class ListItemBeans {
    //数据项名称
    private String dataItemName;
    //列表项名称
    private String listItemName;

    public String getDataItemName() {
        return dataItemName;
    }

    public void setDataItemName(String dataItemName) {
        this.dataItemName = dataItemName;
    }

    public String getListItemName() {
        return listItemName;
    }

    public void setListItemName(String listItemName) {
        this.listItemName = listItemName;
    }
}
