/*
 * Reads an index text file and adds its contents to a LookupDataMatrix, one line at a time. A
 * "MatrixHeader" line sets the file type, the sample names and the data files. Each "SliceHeader"
 * line starts the next slice, and every other line is one sample's window within the current
 * slice. When the matrix already holds a slice at the same position, that slice is reused, so
 * reading several index files into one matrix merges them slice by slice. Most format errors print
 * a message and end the process.
 */
package indexing;

import evveNo.EvveNoLookupFeature;

import zendeBex.ZendeBexLookupFeature;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.Vector;

public class LookupDataMatrixFileParser {
	
	/**
	 * The whole index file is decoded as ISO-8859-15 text.
	 */
	private static Charset charset = Charset.forName("ISO-8859-15");
	private static CharsetDecoder decoder = charset.newDecoder();
	
	/**
	 * One data file per sample; the n-th data line after a slice header uses entry n. Both lists
	 * are set by handleHeader.
	 */
	private List<FileWrapper> fFileWrappers;
	private List<String> fSampleNames;
	private String fFileType;
	
	public LookupDataMatrix readNewMatrix(File fName, File dataDir){
		LookupDataMatrix m = new LookupDataMatrix();
		m = addToMatrix(fName, dataDir, m);
		return m;
	}
	
	public LookupDataMatrix addToMatrix(File fName, File dataDir, LookupDataMatrix m){
		System.out.println("Parsing index file " + fName);
		try (FileInputStream fis = new FileInputStream(fName)) {
			FileChannel iFc = fis.getChannel();
			// The whole file is mapped into memory and decoded in one step, then split into lines
			// on "\n".
			MappedByteBuffer bb = iFc.map(FileChannel.MapMode.READ_ONLY, 0, iFc.size());
			CharBuffer iCb = decoder.decode(bb);			
			Scanner s = new Scanner( iCb ).useDelimiter("\n");
						
			// Starts at -1 so that the first slice header becomes slice 0.
			int sliceCounter = -1;
			int sampleCounter = 0;
			int sampleIndex = m.getNumSamples();
			LookupDataSlice currSlice = null;
			while (s.hasNext()){
				String line = s.next();
				if (line.startsWith("MatrixHeader")){
					handleHeader(dataDir, m, line);
				}else if (line.startsWith("SliceHeader")){
					sliceCounter++;
					currSlice = handleSliceHeader(m, line, sliceCounter);
					// The sample position restarts with each slice, so data lines are matched to
					// samples by their order within the slice.
					sampleCounter = 0;
				}else{
					handleSliceData(m, currSlice, line, sliceCounter, sampleCounter, sampleIndex);
					sampleCounter++;
				}
			}
			iFc.close();
		} catch (FileNotFoundException x) {
            System.err.println("WigMatrixParser: Error: " + x);
            System.exit(1);
		} catch (IOException x) {
            System.err.println("WigMatrixWriter: Error: " + x);
            System.exit(1);
		}
		return m;
	}
	
	private void handleHeader(File dataDir, LookupDataMatrix m, String line) {
		// The expected form is "MatrixHeader//type//names,files", where names and files are each
		// lists joined by ":". For example, "MatrixHeader//evveNo//s1:s2,a:b" gives type evveNo,
		// samples s1 and s2, and files dataDir/a and dataDir/b.
		String[] header = line.split("//");
		if (header.length != 3){
			System.err.println("WigMatrixFileParser: Header has unexpected format (1):\n" +
					header.length + "\n" + line);
			System.exit(1);
		}
		fFileType = header[1];
		
		String[] names = header[2].split(",");
		if (names.length != 2){
			System.err.println("WigMatrixFileParser: Header has unexpected format (2):\n" +
					names.length + "\n" + header[1]);
			System.exit(1);
		}
		String[] sNames = names[0].split(":");
		fSampleNames = new Vector<String>(sNames.length);
		for (int i = 0; i < sNames.length; i++)
			fSampleNames.add(sNames[i]);
		
		String[] fNames = names[1].split(":");
		fFileWrappers = new ArrayList<FileWrapper>(fNames.length);
		for (int i = 0; i < fNames.length; i++)
			fFileWrappers.add(new FileWrapper(new File(dataDir, fNames[i])));
	}
	
	private LookupDataSlice handleSliceHeader(LookupDataMatrix m, String line, int sliceCounter){
		String[] sliceText = line.split("//");
		if (sliceText.length != 2){
			System.err.println("WigMatrixFileParser: " +
					"Unexpected slice header format (1):\n" +
					sliceText.length + "\n" + line);
		}
		
		// Three fields mean chr,start,end with strand 0, and four mean chr,strand,start,end. Any
		// other count only prints a warning, leaving chr null and start and end at -1.
		String[] sliceInfo = sliceText[1].split(",");
		
		String chr = null;
		int strand = 0;
		int start = -1;
		int end = -1;
		if (sliceInfo.length == 3){
			chr = sliceInfo[0];
			strand = 0;
			start = Integer.parseInt(sliceInfo[1]);
			end = Integer.parseInt(sliceInfo[2]);
		}else if (sliceInfo.length == 4){
			chr = sliceInfo[0];
			strand =  Integer.parseInt(sliceInfo[1]);
			start = Integer.parseInt(sliceInfo[2]);
			end = Integer.parseInt(sliceInfo[3]);
		}else{
			System.err.println(getClass() + ": " +
					"Unexpected slice header format (2):\n" +
					sliceInfo.length + "\n" + line);
		}
		LookupDataSlice slice = new LookupDataSlice(chr, strand, start, end);
		// If the matrix already has a slice at this position, new windows are appended to it; a
		// coordinate mismatch is only reported, not fatal.
		if (sliceCounter < m.getNumSlices()){
			LookupDataSlice oSlice = m.getSlice(sliceCounter);
			if (!slice.getCoordinate().equals(oSlice.getCoordinate())){
				System.err.println(getClass() + ":" +
						"Different slice coordinates for " + sliceCounter +
						"\n(" + slice.getCoordinate() + " " +
						oSlice.getCoordinate());
			}
			slice = oSlice;
		}
		return slice;
	}
	
	private void handleSliceData(LookupDataMatrix m, LookupDataSlice slice, 
			String line, int sliceCounter, int sampleCounter, int sampleIndex) {
		// The six fields are: an unused first field, chr, strand, start, step and the feature
		// list. The window's end is taken from the slice, not from this line.
		String[] winInfo = line.split(",");
		if (winInfo.length != 6){
			System.err.println(getClass() + ": " +
					"Unexpected window format:\n" +
					winInfo.length + "\n" + line);
			System.exit(1);
		}

		String wChr = winInfo[1];
		int wStrand = Integer.parseInt(winInfo[2]);
		int wStart = Integer.parseInt(winInfo[3]);
		int wStep = Integer.parseInt(winInfo[4]);

		// Sanity check
		if (wStart != slice.getStart()) {
			System.err.println(getClass() + ": "
					+ "Inconsistent slice and window starts: " + wStart + " "
					+ slice.getStart());
			System.exit(1);
		}
		if (wChr.compareTo(slice.getChr()) != 0) {
			System.err.println(getClass() + ": "
					+ "Inconsistent slice and window chr: " + wChr + " "
					+ slice.getChr());
			System.exit(1);
		}

		// Will add features to this window below.
		LookupDataWindow w = new LookupDataWindow(wChr, wStrand, wStart, slice
				.getEnd());
		w.setLookups(new Vector<LookupFeature>());

		// Features
		String[] features = winInfo[5].split(":");
		for (int i = 0; i < features.length; i++) {
			// Each feature is written as start-startOffset-endOffset-valIndex-count, with "none"
			// for a missing optional field. Because "-" separates the fields, the values cannot be
			// negative.
			String[] fInfo = features[i].split("-");
			if (fInfo.length != 5) {
				System.err.println(getClass() + ": "
						+ "Unexpected feature format:\n" + fInfo.length + "\n"
						+ line);
				System.exit(1);
			}
			int fStart = Integer.parseInt(fInfo[0]);

			int fValCount = Integer.parseInt(fInfo[4]);

			Integer fStartOffset = null;
			Integer fEndOffset = null;
			Integer fValIndex = null;
			// One of the following for parsing windows with null offsets or
			// null valIndexes (Bed and EvveNo files).
			if (!fInfo[1].equals("none"))
				fStartOffset = Integer.parseInt(fInfo[1]);
			if (!fInfo[2].equals("none")){
				fEndOffset = Integer.parseInt(fInfo[2]);
			}
			if (!fInfo[3].equals("none"))
				fValIndex = Integer.parseInt(fInfo[3]);

			LookupFeature f;
			// A slice can have at most as many data lines as there are samples in the header.
			FileWrapper fileWrapper = fFileWrappers.get(sampleCounter);
			String sampleName = fSampleNames.get(sampleCounter);
			if (fFileType.equals("fixedStepWiggle")) {
				// The end is rebuilt as start + count * step; for instance, start 130 with 13
				// values and step 10 gives 260.
				f = new ZendeBexLookupFeature(sampleName,
						wChr, fStart, fStart + fValCount * wStep,
						wStep, fileWrapper, fStartOffset,
						fEndOffset, fValIndex);
				w.addLookup(f);
			} else if (fFileType.equals("evveNo")) {
				// Without offsets, all three optional fields must be "none". For evveNo the
				// count is added directly to the start.
				if (fStartOffset == null) {
					if (fEndOffset != null || fValIndex != null){
						System.out.println("Expected startoffset, endoffset, and valindex to " +
								"all be null");
						System.exit(1);
					}
					f = new EvveNoLookupFeature(sampleName,
							wChr, fStart, fStart + fValCount, fileWrapper);
				} else {
					f = new EvveNoLookupFeature(sampleName,
							wChr, fStart, fStart + fValCount, fileWrapper,
							fStartOffset.intValue(), fEndOffset.intValue(), 0);
				}
				w.addLookup(f);				
			}else{
				System.out.println("Error: No implementation to handle file type: " +
						fFileType);
				System.exit(1);
			}
		}

		slice.addWindow(w);
		// Writes the slice back at its position, so the matrix holds it even when it is new.
		m.setSlice(sliceCounter, slice);
	}
}
