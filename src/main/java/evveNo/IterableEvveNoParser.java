package evveNo;

import indexing.FileWrapper;
import indexing.LookupFeature;

import java.io.File;
import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import parser.IterableUCSCTrackFileParser;

/**
 * Iterates evveNo lines as features. Each feature's byte range runs from its own match to the
 * start of the next match, or to the buffer end in the last buffer.
 */
public class IterableEvveNoParser extends IterableUCSCTrackFileParser {

	public static Pattern evveNoHeader = Pattern.compile("name=\"([^\"]+)\"\\s+"); 
	/**
	 * Group 1 holds the chromosome name with its "chr" prefix, as in chr1. Groups 2 and 3 hold
	 * start and end, and group 4 holds the value.
	 */
	public static Pattern evveNoFeature = Pattern.compile("(chr\\w+)\\s+(\\d+)\\s+(\\d+)\\s+(-?\\d+\\.?\\d*)"); // matches signal values in evveNo format
	public Matcher enh;
	public Matcher enf;

	public IterableEvveNoParser(File file) {
	
		super(file);
	}
	
	public IterableEvveNoParser(FileWrapper wrapper) {
		
		super(wrapper);
	}
	
   	/**
   	 * True if a feature line appears anywhere in the buffer. find(0) resets the matcher first.
   	 */
   	public static boolean checkFileType(CharBuffer buffer) {
   		
   		Matcher evveNoFeatureMatcher = evveNoFeature.matcher(buffer);
    	if (evveNoFeatureMatcher.find(0))
    		return true;
    	else
    		return false;	
    }
   	
   	@Override
   	public List<Float> getFeatureValues(int bufferStart, int bufferEnd) {
   		
   		// initialize the buffer as a single feature-sized chunk of the original evveNo file
   		this.initializeSingleFeatureBuffer(bufferStart, bufferEnd);
        // A Matcher is bound to the sequence it was made on, so matchers are rebuilt once the
        // chunk is loaded.
        this.initializeMatchers();
   		
        // The chunk holds one feature, so only its first match is read.
        enf.find(0);
        int featureStartCoord = Integer.parseInt(enf.group(2));
        int featureEndCoord = Integer.parseInt(enf.group(3));
        float value = Float.parseFloat(enf.group(4));
        
        // For example, start 100, end 105 and value 2.5 give five copies of 2.5, one per base.
        int numValues = featureEndCoord - featureStartCoord;
        List<Float> values = new ArrayList<Float>(numValues);
        for (int i = 0; i < numValues; i++)
        	values.add(value);
        
        return values;        
   	}
   	
    @Override
	public String getFileType() {
		
		// The type is cached once detected. If detection fails it stays null, so the next call
		// checks again.
		if (fFileType == null) {
			
			if (fCurrentBuffer == null) initialize();
			
			if (IterableEvveNoParser.checkFileType(fCurrentBuffer)) 
				fFileType = "evveNo";
			else 
				logger.severe(IterableEvveNoParser.class.getName() + "Error: unknown file type");
		}
		
		return fFileType;
	}
	
	@Override
	public boolean hasNext() {
	
		if (fCurrentBuffer == null) initialize();
		
		boolean hasNext = false;
		
		// A feature counts only when another match follows it or this is the last buffer.
		// Otherwise it may be cut off by the buffer end, so the next buffer is loaded and the
		// check is repeated.
		if (enf.find(fLocalFeatureBufferStart)) {
			
			int end = enf.end();
			if (enf.find(end) || (!enf.find(end) && this.isLastBuffer)) hasNext = true;
		}
				
		if (!hasNext && !this.isLastBuffer) {
			
			this.updateBuffer();
			return hasNext();
		}
		
		return hasNext;
	}
	
	@Override
	protected void initializeMatchers() {
		
        th = trackHeader.matcher(fCurrentBuffer);
        sn = sampleName.matcher(fCurrentBuffer);
        enh = evveNoHeader.matcher(fCurrentBuffer);
        enf = evveNoFeature.matcher(fCurrentBuffer);
	}
	
	@Override
	public LookupFeature next() {
		
		if (fCurrentBuffer == null) initialize();
		
		LookupFeature f = null;
		
		// match feature
		if (enf.find(fLocalFeatureBufferStart)) {

			// The range begins at the match itself, so a re-read of the range starts on the
			// feature line.
			fLocalFeatureBufferStart = enf.start();
			int featureMatchEnd = enf.end();
			String chr = enf.group(1);
			int featureStartCoord = Integer.parseInt(enf.group(2));
			int featureEndCoord = Integer.parseInt(enf.group(3));
			
			// test for following feature
			if (enf.find(featureMatchEnd)) {
			  
				// feature occupies from fStart to new fStart
				fLocalFeatureBufferEnd = enf.start();
				// Local positions become file offsets. For example, a buffer at 4096 and local 10
				// give 4106.
				int sOffset = fLocalFeatureBufferStart + fGlobalBufferStart;
				int eOffset = fLocalFeatureBufferEnd + fGlobalBufferStart;
				
				f = new EvveNoLookupFeature(this.getSampleName(), chr, featureStartCoord, featureEndCoord, fFileWrapper, sOffset, eOffset, 0);
				
				// The next call resumes at the following feature.
				fLocalFeatureBufferStart = fLocalFeatureBufferEnd;
			} 
			else if (this.isLastBuffer) {
				
				// feature occupies from fStart to end of buffer
				fLocalFeatureBufferEnd = fCurrentBuffer.length();
				int sOffset = fLocalFeatureBufferStart + fGlobalBufferStart;
				int eOffset = fLocalFeatureBufferEnd + fGlobalBufferStart;

				f = new EvveNoLookupFeature(this.getSampleName(), chr, featureStartCoord, featureEndCoord, fFileWrapper, sOffset, eOffset, 0);
				
				fLocalFeatureBufferStart = fLocalFeatureBufferEnd;
			} 
			else {
				
				// entire feature is not in the buffer
				throw new NoSuchElementException();
			}
		} 
		else {
			
			// buffer does not contain another feature
			throw new NoSuchElementException();
		}

		return f;		
	}

	@Override
	public void remove() {		
	}
 
}
