package indexing;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

/**
 * One data file, opened on its first read and kept open, so that the parsers and the many lookups
 * that read through one wrapper share one open file.
 */
public class FileWrapper {

	/**
	 * Single-byte charset, so a position in a buffer is a byte offset into the file.
	 */
	private static Charset charset = Charset.forName("ISO-8859-15");

	protected String fFileName;
	protected FileChannel fChannel;

	public FileWrapper(File file) {

		this(file.getPath());
	}

	public FileWrapper(String fileName) {

		fFileName = fileName;
	}

	public String getFileName() {

		return fFileName;
	}

	/**
	 * Reads up to length bytes from position on, fewer at the end of the file.
	 */
	public synchronized CharBuffer read(long position, int length) throws IOException {

		if (fChannel == null) fChannel = new RandomAccessFile(fFileName, "r").getChannel();

		ByteBuffer bytes = ByteBuffer.allocate((int) Math.max(0, Math.min(length, fChannel.size() - position)));
		while (bytes.hasRemaining() && fChannel.read(bytes, position + bytes.position()) >= 0);
		bytes.flip();
		return charset.decode(bytes);
	}
}
