/*
 * Holds one fixedStep wiggle feature with its step and the byte range of its block in the source
 * file, and reads its values on demand. Init sets every field except the end, which each
 * constructor sets afterwards. computeValues passes the offsets and value index to a fresh
 * IterableZendeBexParser and trims the returned list.
 */
package zendeBex;

import indexing.FileWrapper;
import indexing.LookupFeature;

import java.util.ArrayList;
import java.util.List;

public class ZendeBexLookupFeature extends LookupFeature {

	protected static String fType = "fixedStepWiggle";
		
	private void Init(String sampleName, String chr, int start, int step, FileWrapper fileWrapper, Integer sOffset, Integer eOffset, Integer vIndex) {

		this.setSampleName(sampleName);
		this.setChr(chr);
		this.setStart(start);
		this.setStep(step);
		this.setFileWrapper(fileWrapper);
		this.setStartOffset(sOffset);
		this.setEndOffset(eOffset);
		this.setValIndex(vIndex);	
	}
	
	/**
	 * Without offsets, computeValues on this instance returns an empty list.
	 */
	public ZendeBexLookupFeature(String sampleName, String chr, int start, int end, int step, FileWrapper fileWrapper) {
		
		this.Init(sampleName,chr,start,step,fileWrapper,null,null,null);
		this.setEnd(end);
	}

	public ZendeBexLookupFeature(String sampleName, String chr, int start, int end, int step, FileWrapper fileWrapper, Integer sOffset, Integer eOffset, Integer vIndex) {
		
		this.Init(sampleName,chr,start,step,fileWrapper,sOffset,eOffset,vIndex);
		this.setEnd(end);
	}

	@Override
	public ZendeBexLookupFeature clone() {
		
		String nSampleName = null;
		if (this.fSampleName != null) nSampleName = new String(this.fSampleName);
		String nChr = null;
		if (this.fChr != null) nChr = new String(this.fChr);
		FileWrapper nFileWrapper = null;
		// The copy gets its own FileWrapper, built from the file name, instead of sharing the
		// original.
		if (this.fFileWrapper != null) nFileWrapper = new FileWrapper(this.fFileWrapper.getFileName());
		Integer nStartOffset = null;
		if (this.fStartOffset != null) nStartOffset = new Integer(this.fStartOffset);
		Integer nEndOffset = null;
		if (this.fEndOffset != null) nEndOffset = new Integer(this.fEndOffset);
		Integer nValIndex = null;
		if (this.fValIndex != null) nValIndex = new Integer(this.fValIndex);
				
		ZendeBexLookupFeature nF = new ZendeBexLookupFeature(nSampleName, nChr, this.fStart, this.fEnd, this.fStep, nFileWrapper, nStartOffset, nEndOffset, nValIndex);
				
		return nF;
	}
	
	@Override
	public String getType() {
		
		return fType;
	}

	/**
	 * Synchronized on the feature, so concurrent callers on one instance read its values one at a
	 * time.
	 */
	@Override
	public synchronized List<Float> computeValues() {

		// A lookup built without offsets has no place in the file, so it has no values.
		if (this.fStartOffset == null) return new ArrayList<Float>();
		
		// A new parser is built on each call, so no buffer state is kept between calls.
		IterableZendeBexParser parser = new IterableZendeBexParser(this.fFileWrapper);
		
		List<Float> featureValues = parser.getFeatureValues(this.fStartOffset, this.fEndOffset, this.fValIndex);
		if (featureValues != null && featureValues.size() > 0) {
			int endIndex = this.fValIndex + this.getValCount();
			featureValues = featureValues.subList(this.fValIndex, endIndex);
		}

		return featureValues;
		
	}
	
	/**
	 * Relies on fStep already being set; for start 100, length 5 and step 10, the end becomes 150.
	 */
	public void setEnd(int start, int featureLength) {
		
		this.fEnd = start + (featureLength * this.fStep);
	}
}
