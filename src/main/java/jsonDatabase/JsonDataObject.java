/*
 * Holds one record read by JsonDB: its id, each table's rows as a map from subkey to a list of
 * values, and each table's column names. JsonDB fills the object through the package-private add
 * methods. Callers then read rows, look up the position of a column in the header, or project rows
 * onto chosen column positions.
 */
package jsonDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonDataObject {
    private String id;
    private Map<String, Map<String, List<String>>> map;
    private Map<String, List<String>> headers;

    JsonDataObject(String id){
        this.id = id;
        map = new HashMap<String, Map<String, List<String>>>();
        headers = new HashMap<String, List<String>>();
    }

    void addDataToMap(String table, String subkey, List data){
        if(!map.containsKey(table))
            map.put(table, new HashMap<String, List<String>>());

        // A second call with the same table and subkey replaces the earlier row.
        map.get(table).put(subkey, data);
    }

    void addHeaderData(String table, List<String> columnNames){
        // Only the first header given for a table is kept, and later calls are ignored.
        if(!headers.containsKey(table))
            headers.put(table, columnNames);
    }

    public String getId(){
        return this.id;
    }

    public Map<String, Map<String, List<String>>> getDataMap(){
        // The internal map itself is returned, so changes made by a caller change this object.
        return this.map;
    }

    public List<String> getTableList(){
        return new ArrayList<String>(getDataMap().keySet());
    }

    public List<String> getTableHeader(String table){
        if(!headers.containsKey(table))
            return null;
        return headers.get(table);
    }

    public Integer getIndexOf(String table, String columnName){
        if(!headers.containsKey(table))
            return null;

        List<String> header = headers.get(table);
        // Returns null, not -1, both when the table is unknown and when the column is unknown.
        if(!header.contains(columnName))
            return null;

        return header.indexOf(columnName);
    }

    public Map<String, List<String>> getTableData(String tableName){
        return this.map.get(tableName);
    }

    public Map<String, List<String>> getFilteredTableData(String tableName, List<Integer> columnIndeces){
        Map<String, List<String>> filteredTableData = new HashMap<String, List<String>>();

        for(String subkey : getTableData(tableName).keySet()){
            List<String> data = getTableData(tableName).get(subkey);
            List<String> filteredData = new ArrayList<String>();
            // Values come out in the order of columnIndeces, and a repeated index repeats its
            // value; for the row ["x","y","z"] with indices [2,0], the row becomes ["z","x"].
            for(int index: columnIndeces)
                filteredData.add( data.get(index) );
            filteredTableData.put( subkey, filteredData );
        }

        return filteredTableData;
    }

}
