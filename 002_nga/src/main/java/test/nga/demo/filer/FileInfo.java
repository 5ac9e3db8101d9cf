/*
 * Holds a file path; getFolderPath keeps it up to the last slash, so "a/b.txt" gives "a/" and
 * "b.txt" gives "".
 */
package test.nga.demo.filer;

public class FileInfo {

	private String fileName;

	public FileInfo() {
	}

	public FileInfo(String fileName) {
		this.fileName = fileName;
	}

	/** ファイルのパスを返します。 */
	public String getPath() {
		return fileName;
	}

	/** ファイルのあるフォルダのパス（最後の / まで）を返します。 */
	public String getFolderPath() {
		if (fileName == null) {
			return null;
		}
		return fileName.substring(0, fileName.lastIndexOf('/') + 1);
	}
}
