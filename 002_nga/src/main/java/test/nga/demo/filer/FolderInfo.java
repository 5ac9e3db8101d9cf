/*
 * A FileInfo for a folder that also keeps a selectable list of child FileInfo entries, filled
 * through add and read through getFileList.
 */
package test.nga.demo.filer;

import nga.model.SelectableArrayList;
import nga.model.SelectableList;

public class FolderInfo extends FileInfo {

	private SelectableList<FileInfo> fileList = new SelectableArrayList<FileInfo>();
	
	public FolderInfo() {
	}
	
	public FolderInfo(String fileName) {
		super(fileName);
	}
	
	/**
	 * A folder reports its folder path as its path.
	 */
	@Override
	public String getPath() {
		return getFolderPath();
	}
	
    public void add(FileInfo fileInfo) {
    	fileList.add(fileInfo);
    }
    
    public SelectableList<FileInfo> getFileList() {
    	return fileList;
    }
}
