package parser;

import indexing.FileWrapper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.CharBuffer;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a track file one buffer at a time. A buffer position plus fGlobalBufferStart is a byte
 * offset into the file.
 */
public abstract class IterableUCSCTrackFileParser implements IterableDataFileParser {

	/**
	 * Bytes read into the first buffer.
	 */
	public static final int BUFFER_SIZE = 1 << 16;

	public static Pattern trackHeader = Pattern.compile("(?m)^track\\s.*");
	public static Pattern sampleName = Pattern.compile("\\bname=\"([^\"]+)\"");
	public Matcher th;
	public Matcher sn;

	protected static Logger logger = Logger.getLogger(IterableUCSCTrackFileParser.class.getName());

	protected String fFileType;
	protected FileWrapper fFileWrapper;
	protected String fSampleName;
	protected int fBufferSize = BUFFER_SIZE;
	protected CharBuffer fCurrentBuffer;
	protected int fGlobalBufferStart;
	protected int fLocalFeatureBufferStart;
	protected int fLocalFeatureBufferEnd;
	protected boolean isLastBuffer;

	public IterableUCSCTrackFileParser(File file) {

		this(new FileWrapper(file));
	}

	public IterableUCSCTrackFileParser(FileWrapper wrapper) {

		fFileWrapper = wrapper;
	}

	/**
	 * Loads the first buffer. The sample name is the track line's name="...", or the data file's
	 * name where there is none.
	 */
	protected void initialize() {

		loadBuffer(0, fBufferSize);
		initializeMatchers();
		fSampleName = new File(fFileWrapper.getFileName()).getName();
		if (th.find(0) && sn.region(th.start(), th.end()).find())
			fSampleName = sn.group(1);
	}

	/**
	 * Loads the next buffer from the first unread feature on. Where the current buffer held no
	 * whole feature, the next one is twice as long.
	 */
	protected void updateBuffer() {

		if (fLocalFeatureBufferStart == 0) fBufferSize *= 2;
		loadBuffer(fGlobalBufferStart + fLocalFeatureBufferStart, fBufferSize);
		initializeMatchers();
	}

	/**
	 * Loads exactly the byte range of one feature as the current and last buffer.
	 */
	protected void initializeSingleFeatureBuffer(int start, int end) {

		loadBuffer(start, end - start);
		isLastBuffer = true;
	}

	private void loadBuffer(int start, int size) {

		try {
			fCurrentBuffer = fFileWrapper.read(start, size);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		fGlobalBufferStart = start;
		fLocalFeatureBufferStart = 0;
		isLastBuffer = fCurrentBuffer.length() < size;
	}

	protected abstract void initializeMatchers();

	public abstract List<Float> getFeatureValues(int bufferStart, int bufferEnd);

	@Override
	public String getFileName() {

		return fFileWrapper.getFileName();
	}

	@Override
	public String getSampleName() {

		if (fCurrentBuffer == null) initialize();
		return fSampleName;
	}

	@Override
	public FileWrapper getFileWrapper() {

		return fFileWrapper;
	}
}
