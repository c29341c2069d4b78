/*
 * Opens one FileWrapper on a data file, reads its first buffer and hands that same wrapper to the
 * first parser type whose checkFileType accepts the buffer.
 */
package parser;

import evveNo.IterableEvveNoParser;
import indexing.FileWrapper;
import zendeBex.IterableZendeBexParser;

import java.io.File;
import java.io.IOException;
import java.nio.CharBuffer;

/**
 * Picks the parser for a data file from its first buffer.
 */
public class DataParserFactory {

	public static IterableDataFileParser getDataFileParser(File file) throws IOException {

		FileWrapper wrapper = new FileWrapper(file);
		// At most 65536 bytes, fewer for a short file.
		CharBuffer buffer = wrapper.read(0, IterableUCSCTrackFileParser.BUFFER_SIZE);
		// ZendeBex is tried first, so it wins a buffer that both types accept.
		if (IterableZendeBexParser.checkFileType(buffer))
			return new IterableZendeBexParser(wrapper);
		if (IterableEvveNoParser.checkFileType(buffer))
			return new IterableEvveNoParser(wrapper);
		throw new IOException(DataParserFactory.class.getName() + " Error: unknown type of data file " + file);
	}
}
