package parser;

import indexing.FileWrapper;
import indexing.LookupFeature;

import java.util.Iterator;

/**
 * Iterates the features of a data file in file order.
 */
public interface IterableDataFileParser extends Iterator<LookupFeature> {

	public String getFileName();

	public String getSampleName();

	public FileWrapper getFileWrapper();

	public String getFileType();
}
