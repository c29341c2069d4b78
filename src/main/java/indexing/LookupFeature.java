package indexing;

import java.util.List;

/**
 * A stretch of one sample's data file: its coordinates, and the byte range and value index in the
 * file that its values are read from. The offsets and value index are null where the lookup has
 * no place in the file.
 */
public abstract class LookupFeature {

	protected String fSampleName;
	protected String fChr;
	protected int fStrand;
	protected int fStart;
	protected int fEnd;
	protected int fStep;
	protected FileWrapper fFileWrapper;
	protected Integer fStartOffset;
	protected Integer fEndOffset;
	protected Integer fValIndex;

	public abstract String getType();

	/**
	 * Reads the lookup's values from its data file.
	 */
	public abstract List<Float> computeValues();

	/**
	 * The number of values the lookup covers. For example, start 130, end 200 and step 10 give 7.
	 */
	public int getValCount() {

		return (fEnd - fStart) / fStep;
	}

	public String getSampleName() {

		return fSampleName;
	}

	public void setSampleName(String sampleName) {

		fSampleName = sampleName;
	}

	public String getChr() {

		return fChr;
	}

	public void setChr(String chr) {

		fChr = chr;
	}

	public int getStart() {

		return fStart;
	}

	public void setStart(int start) {

		fStart = start;
	}

	public int getEnd() {

		return fEnd;
	}

	public void setEnd(int end) {

		fEnd = end;
	}

	public int getStep() {

		return fStep;
	}

	public void setStep(int step) {

		fStep = step;
	}

	public FileWrapper getFileWrapper() {

		return fFileWrapper;
	}

	public void setFileWrapper(FileWrapper fileWrapper) {

		fFileWrapper = fileWrapper;
	}

	public Integer getStartOffset() {

		return fStartOffset;
	}

	public void setStartOffset(Integer startOffset) {

		fStartOffset = startOffset;
	}

	public Integer getEndOffset() {

		return fEndOffset;
	}

	public void setEndOffset(Integer endOffset) {

		fEndOffset = endOffset;
	}

	public Integer getValIndex() {

		return fValIndex;
	}

	public void setValIndex(Integer valIndex) {

		fValIndex = valIndex;
	}
}
