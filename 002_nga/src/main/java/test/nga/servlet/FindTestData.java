/*
 * Prefix search over a fixed table of rows: setKey stores the search text, find fills the result
 * list, and getList returns only those results.
 */
package test.nga.servlet;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

public class FindTestData {

    private List<TestData> list = new ArrayList<TestData>();
    
    private List<TestData> selectedList = new ArrayList<TestData>();
    
    private String key;
    
    public FindTestData() {
    	// Builds 300 rows whose text is the index zero-padded to three digits, 000 to 299, with
    	// the name set to AAAAAA plus that text.
    	for (int i = 0; i < 300; i++) {
    		StringBuilder sb = new StringBuilder();
            Formatter formatter = new Formatter(sb);
            formatter.format("%03d", i);
            
            TestData data = new TestData();
            data.setText(sb.toString());
            data.setName("AAAAAA" + sb.toString());
            list.add(data);
    	}
    }
    
    public List<TestData> getList() {
        return selectedList;
    }

    public void setKey(String key) {
    	this.key = key;
    }
    
    public String getKey() {
    	return key;
    }
    
    public void find() {

    	selectedList.clear();
        
        // A null or empty key leaves the result empty instead of matching every row.
        if (key == null || key.length() == 0)
                return;

        for (TestData data : list) {
            String value = data.getText();
            // Prefix match: key 01 selects rows 010 to 019, ten rows; key 0 selects 000 to 099.
            if (value != null && value.startsWith(key)) {
                selectedList.add(data);
            }
        }
    }
}
