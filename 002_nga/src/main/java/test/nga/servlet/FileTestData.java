/*
 * Plain bean holding one text value and two file values as strings; each has a getter and setter
 * with no checks, and all start null.
 */
package test.nga.servlet;

public class FileTestData {

    private String text;
    
    private String file1;
    
    private String file2;

    public void setText(String text) {
    	this.text = text;
    }
    
    public String getText() {
    	return text;
    }
    
    public void setFile1(String file1) {
    	this.file1 = file1;
    }
    
    public String getFile1() {
    	return file1;
    }

    public void setFile2(String file2) {
    	this.file2 = file2;
    }
    
    public String getFile2() {
    	return file2;
    }
}
