/*
 * Two selectable string lists for the two-level list test: ListTestController fills the first with
 * categories and rebuilds the second from the first's selected index.
 */
package test.nga.servlet;

import nga.model.SelectableArrayList;

public class ListData {

    private SelectableArrayList<String> list1 = new SelectableArrayList<String>();
    
    private SelectableArrayList<String> list2 = new SelectableArrayList<String>();

    public void setList1(SelectableArrayList<String> list1) {
    	this.list1 = list1;
    }
    
    public SelectableArrayList<String> getList1() {
    	return this.list1;
    }

    public void setList2(SelectableArrayList<String> list2) {
    	this.list2 = list2;
    }
    
    public SelectableArrayList<String> getList2() {
    	return this.list2;
    }
}
