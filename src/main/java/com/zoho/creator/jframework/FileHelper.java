package com.zoho.creator.jframework;

/**
 * Plain file access the library uses to keep data between runs (for example a report's columns,
 * so a downloaded report opens without a network). Implemented by the app (FileHelperImpl).
 */
public interface FileHelper {

	/**
	 * Writes the text to the file at the path (replacing it, creating missing folders).
	 */
	public void writeFile(String path, String content);

	/**
	 * The text of the file at the path, or null when there is no such file.
	 */
	public String readFile(String path);

	/**
	 * Deletes the file at the path; true when it was deleted.
	 */
	public boolean deleteFile(String path);
}
