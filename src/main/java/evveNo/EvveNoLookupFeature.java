/*
 * Holds one evveNo interval together with the byte range of its line in the source file, and reads
 * its values on demand. The parser builds it with start and end offsets and value index 0.
 * computeValues later hands those offsets to a fresh IterableEvveNoParser, which repeats the
 * line's single value once per base, and then trims the list using the value index.
 */
package evveNo;

import indexing.FileWrapper;
import indexing.LookupFeature;

import java.util.ArrayList;
import java.util.List;

/**
 * One evveNo interval whose single value covers every base from start to end, so the step is
 * always 1.
 */
public class EvveNoLookupFeature extends LookupFeature {

	/**
	 * Returned by getType; it is the same string that IterableEvveNoParser.getFileType assigns to
	 * a matching file.
	 */
	protected static String fType = "evveNo";

	private void Init(String sampleName, String chr, int start, int end, FileWrapper fileWrapper, Integer sOffset, Integer eOffset, Integer vIndex) {

		this.setSampleName(sampleName);
		this.setChr(chr);
		this.setStart(start);
		this.setEnd(end);
		this.setStep(1);
		this.setFileWrapper(fileWrapper);
		this.setStartOffset(sOffset);
		this.setEndOffset(eOffset);
		this.setValIndex(vIndex);
		
		// Checked after the setters have run. A zero or negative length ends the whole process,
		// with exit status 1.
		if (fEnd <= fStart) {
			System.err.println("EvveNoLookupFeature Error:\nNegative or zero length feature: " + fChr + " " + fStart + " " + fEnd + " " + fStep);
			System.exit(1);
		}

	}
	
	/**
	 * Leaves the offsets and value index null, so computeValues on this instance returns an empty
	 * list.
	 */
	public EvveNoLookupFeature(String sampleName, String chr, int start, int end, FileWrapper fileWrapper) {
		
		this.Init(sampleName,chr,start,end,fileWrapper,null,null,null);
		this.fStrand = 0;
	}

	public EvveNoLookupFeature(String sampleName, String chr, int start, int end, FileWrapper fileWrapper, int sOffset, int eOffset, int vIndex) {
		
		this.Init(sampleName,chr,start,end,fileWrapper,sOffset,eOffset,vIndex);
		this.fStrand = 0;
	}
	
	/**
	 * The only constructor that takes a strand; clone uses it so that a copy keeps fStrand.
	 */
	public EvveNoLookupFeature(String sampleName, String chr, int strand, int start, int end, FileWrapper fileWrapper, Integer sOffset, Integer eOffset, Integer vIndex) {
		
		this.Init(sampleName,chr,start,end,fileWrapper,sOffset,eOffset,vIndex);
		this.fStrand = strand;
	}
	
	@Override
	public EvveNoLookupFeature clone() {
		
		String nSampleName = null;
		if (this.fSampleName != null) nSampleName = new String(this.fSampleName);
		String nChr = null;
		if (this.fChr != null) nChr = new String(this.fChr);
		FileWrapper nFileWrapper = null;
		// The copy gets its own FileWrapper, built from the file name, instead of sharing the
		// original wrapper object.
		if (this.fFileWrapper != null) nFileWrapper = new FileWrapper(this.fFileWrapper.getFileName());
		Integer nStartOffset = null;
		if (this.fStartOffset != null) nStartOffset = new Integer(this.fStartOffset);
		Integer nEndOffset = null;
		if (this.fEndOffset != null) nEndOffset = new Integer(this.fEndOffset);
		Integer nValIndex = null;
		if (this.fValIndex != null) nValIndex = new Integer(this.fValIndex);
				
		EvveNoLookupFeature nF = new EvveNoLookupFeature(nSampleName, nChr, this.fStrand, this.fStart, this.fEnd, nFileWrapper, nStartOffset, nEndOffset, nValIndex);
				
		return nF;
	}
	
	@Override
	public String getType() {
		
		return fType;
	}

	@Override
	public synchronized List<Float> computeValues() {

		// A lookup built without offsets has no place in the file, so it has no values.
		if (this.fStartOffset == null) return new ArrayList<Float>();
		
		IterableEvveNoParser parser = new IterableEvveNoParser(this.fFileWrapper);
		
		// For an interval from 100 to 105, the parser returns five copies of the line's value, one
		// per base.
		List<Float> featureValues = parser.getFeatureValues(this.fStartOffset, this.fEndOffset);
		if (featureValues != null && featureValues.size() > 0) {
			int endIndex = this.fValIndex + this.getValCount();
			featureValues = featureValues.subList(this.fValIndex, endIndex);
		}

		return featureValues;
		
	}
}
