/*
 * Splits fixedStep wiggle text into features, one per header line, and rereads a feature's values
 * from its saved byte range. next finds a header at fLocalFeatureBufferStart and takes the stretch
 * up to the following header, or up to the buffer end in the last buffer. It counts the value
 * lines in that stretch and derives the end coordinate from start, count and step.
 * initializeMatchers binds fsh and fsv to fCurrentBuffer, so they must be rebound whenever the
 * buffer is replaced.
 */
package zendeBex;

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

public class IterableZendeBexParser extends IterableUCSCTrackFileParser {

	/**
	 * Group 1 holds the chromosome name with "chr", as in chr1. Groups 2 and 3 hold start and
	 * step. Group 5 holds the optional span.
	 */
	public static Pattern fixedStepHeader = Pattern.compile("fixedStep\\s+chrom=(chr\\w+)\\s+start=(\\d+)\\s+step=(\\d+)\\s+(span=(\\d+))?");
	/**
	 * A value is taken only where it begins a line, so digits inside header fields, which follow
	 * an equals sign, are never counted.
	 */
	public static Pattern fixedStepValue = Pattern.compile("\n(-?\\d+\\.?\\d*)");

	public Matcher fsh;
	public Matcher fsv;

	/**
	 * Caches the step read by getStep; zero means it has not been read yet.
	 */
	protected int fStep;

	public IterableZendeBexParser(File file) {
	
		super(file);
	}
	
	public IterableZendeBexParser(FileWrapper wrapper) {
		
		super(wrapper);
	}
	
   	public static boolean checkFileType(CharBuffer buffer) {
   		
   		Matcher fixedStepHeaderMatcher = fixedStepHeader.matcher(buffer);
    	if (fixedStepHeaderMatcher.find(0))
    		return true;
    	else
    		return false;	
    }
   	
   	/**
   	 * Counts the value lines between the current feature's header and fLocalFeatureBufferEnd,
   	 * which next sets before calling it.
   	 */
   	protected int enumerateValues() {
   		
   		int numValues = 0;
   		
   		// error should not ever occur
   		if (fLocalFeatureBufferEnd < fLocalFeatureBufferStart) {
   			logger.severe(IterableZendeBexParser.class.getName() + " error: buffer end smaller buffer start: " + fLocalFeatureBufferEnd + " " + fLocalFeatureBufferStart);
   			return numValues;
   		}
   		
		if (fsv.find(fLocalFeatureBufferStart)) {
			
			if (fsv.start() < fLocalFeatureBufferEnd) {
				numValues++;
			}
				
			while (fsv.find() && fsv.start() <= fLocalFeatureBufferEnd) {
				
				numValues++;
			}
		}
   			
   		return numValues;
   	}
   	
   	@Override
   	public List<Float> getFeatureValues(int bufferStart, int bufferEnd) {
   		
   		return this.getFeatureValues(bufferStart, bufferEnd, 0);
   	}
   	
   	public List<Float> getFeatureValues(int bufferStart, int bufferEnd, int firstValueIndex) {
   		
   		List<Float> values = new ArrayList<Float>();
   		
   		// initialize the buffer as a single feature-sized chunk of the original fixedStepWiggle file
   		this.initializeSingleFeatureBuffer(bufferStart, bufferEnd);
        this.initializeMatchers();
   		       
		int localBufferStart = 0;
		int valueIndex = 0;
        // Each value found from the start of the narrowed buffer is parsed in file order; with
        // firstValueIndex 0, all of them are added.
        while (fsv.find(localBufferStart)) {
        
            if (valueIndex >= firstValueIndex) {
            	
				values.add(Float.parseFloat(fsv.group(1)));
				localBufferStart = fsv.end();
			}
			
			valueIndex++;
        }
            
        return values;        
   	}
   	
    @Override
	public String getFileType() {
		
		if (fFileType == null) {
			
			if (fCurrentBuffer == null) initialize();
			
			// Only checks for a fixedStep header anywhere in the current buffer; if there is none,
			// fFileType stays null and the check repeats on the next call.
			if (IterableZendeBexParser.checkFileType(fCurrentBuffer)) 
				fFileType = "fixedStepWiggle";
			else 
				logger.severe(IterableZendeBexParser.class.getName() + "Error: unknown file type");
		}
		
		return fFileType;
	}

    public int getStep() {
    	
    	if (fStep == 0) {

        	if (fCurrentBuffer == null) initialize();
    	
        	// Reads the step of the first header in the current buffer; if there is none, fStep
        	// stays 0 and the search runs again next time.
        	if (fsh.find(0)) {
        		fStep = Integer.parseInt(fsh.group(3));			
        	}
    	}
		
    	return fStep; 
    }
    
	@Override
	public boolean hasNext() {
	
		if (fCurrentBuffer == null) initialize();
		
		boolean hasNext = false;
		
		if (fsh.find(fLocalFeatureBufferStart)) {
			
			int end = fsh.end();
			// A header counts only if another header follows it, which bounds its values, or if
			// this is the last buffer, where the buffer end bounds them.
			if (fsh.find(end) || (!fsh.find(end) && this.isLastBuffer)) hasNext = true;
		}
				
		if (!hasNext && !this.isLastBuffer) {
			
			// Loads the next buffer and retries, recursing until a feature is found or the last
			// buffer is reached.
			this.updateBuffer();
			return hasNext();
		}
		
		return hasNext;
	}
	
	@Override
	protected void initializeMatchers() {
		
        th = trackHeader.matcher(fCurrentBuffer);
        sn = sampleName.matcher(fCurrentBuffer);
        fsh = fixedStepHeader.matcher(fCurrentBuffer);
        fsv = fixedStepValue.matcher(fCurrentBuffer);
	}
	
	@Override
	public LookupFeature next() {
		
		if (fCurrentBuffer == null) initialize();
		
		LookupFeature f = null;
		
		// match header
		if (fsh.find(fLocalFeatureBufferStart)) {

			fLocalFeatureBufferStart = fsh.start();
			int headerMatchEnd = fsh.end();
			
			String chr = fsh.group(1);
			int featureStartCoord = Integer.parseInt(fsh.group(2));
			int featureStep = Integer.parseInt(fsh.group(3));
			
			// test for following header
			if (fsh.find(headerMatchEnd)) {
			  
				// feature occupies from fStart to new fStart
				fLocalFeatureBufferEnd = fsh.start();
				int e = this.enumerateValues();
				// For start=1000, step=10 and three value lines, the end coordinate is 1000 + 3 *
				// 10 = 1030.
				int featureEndCoord = featureStartCoord + (e * featureStep);
				int vIndex = 0;
				// Local positions are shifted by fGlobalBufferStart to become offsets in the whole
				// file.
				int sOffset = fLocalFeatureBufferStart + fGlobalBufferStart;
				int eOffset = fLocalFeatureBufferEnd + fGlobalBufferStart;
				
				f = new ZendeBexLookupFeature(this.getSampleName(), chr, featureStartCoord, featureEndCoord, featureStep, fFileWrapper, sOffset, eOffset, vIndex);
				
				// The next call searches from the following header, so that header is the next one
				// matched.
				fLocalFeatureBufferStart = fLocalFeatureBufferEnd;
			} 
			else if (this.isLastBuffer) {
				
				// feature occupies from fStart to end of buffer
				fLocalFeatureBufferEnd = fCurrentBuffer.length();
				int featureEndCoord = featureStartCoord + (this.enumerateValues() * featureStep);
				int vIndex = 0;
				int sOffset = fLocalFeatureBufferStart + fGlobalBufferStart;
				int eOffset = fLocalFeatureBufferEnd + fGlobalBufferStart;
				
				f = new ZendeBexLookupFeature(this.getSampleName(), chr, featureStartCoord, featureEndCoord, featureStep, fFileWrapper, sOffset, eOffset, vIndex);
				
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
