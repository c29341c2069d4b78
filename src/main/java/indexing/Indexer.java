/*
 * Builds an index that records, for each region, which parts of a data file's features fall inside
 * it. It does this in one pass through the data features in file order, moving alongside the
 * regions in sorted order. Init checks the inputs and sorts the regions. buildIndex keeps a list
 * of open windows for regions that data has already overlapped, and closes each one into a slice
 * once a later feature lies past it. Regions that no feature touches get a whole-region lookup
 * from recordNoOverlap. getIndexMatrix and writeIndex read fRegionMatrix, which holds a value only
 * after buildIndex has run.
 */
package indexing;

import annotations.GFFParser;
import annotations.gComponent;

import evveNo.EvveNoLookupFeature;

import zendeBex.ZendeBexLookupFeature;
import zendeBex.IterableZendeBexParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import parser.DataParserFactory;
import parser.IterableDataFileParser;

/**
 * Aligns data to regions for quick lookup of data.
 *
 */

public class Indexer{

	/**
	 * Read once, from start to end, by buildIndex; its file type decides which lookup class is
	 * built.
	 */
	protected IterableDataFileParser fDataParser;
	/**
	 * This is the caller's list, sorted in place by Init; buildIndex depends on that order.
	 */
	protected List<gComponent> fRegions;
	/**
	 * Upstream and downstream window sizes; Init requires both to be zero or more.
	 */
	protected int fUpstreamWin;
	protected int fDownstreamWin;
	/**
	 * Null until buildIndex finishes.
	 */
	protected RegionLookupDataMatrix fRegionMatrix;
	
	public Indexer(File dataFile, List<gComponent> regions,
			int upstreamWin, int downstreamWin) throws IOException, IllegalArgumentException{
		Init(dataFile, regions, upstreamWin, downstreamWin);
	}
	
	/**
	 * Same as the four-argument constructor with both window sizes set to zero.
	 */
	public Indexer(File dataFile, List<gComponent> regions) throws IOException, IllegalArgumentException{
		Init(dataFile, regions, 0, 0);
	}
	
	protected void Init(File dataFile, List<gComponent> regions,
							int upstreamWin, int downstreamWin) throws IOException, IllegalArgumentException {
		// Data.
		if (dataFile == null)
			throw new IllegalArgumentException("Indexer: no data file found");
		// The data file is checked for null before the parser is created, so a missing file fails
		// before the region checks.
		fDataParser = DataParserFactory.getDataFileParser(dataFile);

		// Regions.
		fRegions = regions;
		if (fRegions == null || fRegions.size() == 0){
			throw new IllegalArgumentException("Indexer: no regions found");
		}
		// Collections.sort reorders the caller's own list using the regions' natural order.
		Collections.sort(fRegions);

		// Window size.
		fUpstreamWin = upstreamWin;
		if (fUpstreamWin < 0){
			throw new IllegalArgumentException("Indexer: upstream window size cannot be negative");
		}		
		fDownstreamWin = downstreamWin;
		if (fDownstreamWin < 0){
			throw new IllegalArgumentException("Indexer: downstream window size cannot be negative");
		}		
	}
	
	/**
	 * Returns null if buildIndex has not been called.
	 */
	public RegionLookupDataMatrix getIndexMatrix(){
		return fRegionMatrix;
	}
	
	/**
	 * Generate index.
	 * 
	 * @throws IOException
	 */
	public void buildIndex() throws IOException {
		List<LookupDataSlice> slices = new ArrayList<LookupDataSlice>(fRegions.size());
		List<LookupDataWindow> currWindows = new ArrayList<LookupDataWindow>();
		List<LookupDataWindow> toRemove = new ArrayList<LookupDataWindow>();

		// Index of the next region not yet matched to data; it only moves forward, so each region
		// is handled once.
		int rIndex = 0;
		while (fDataParser.hasNext()) {
			LookupFeature dFeature = fDataParser.next();

			// 1. Check overlap between data feature and currently tracked
			// windows. If they overlap, add a lookup for the overlap to the
			// window; if the feature is past the window, close it into a slice.
			if (currWindows.size() > 0){
				for (int i = 0; i < currWindows.size(); i++){
					LookupDataWindow rWin = currWindows.get(i);
					// A result of 0 means the two overlap, 1 means the feature lies past the
					// window, and -1 means it lies before.
					int o = checkOverlap(dFeature.getChr(), rWin.getChr(),
						dFeature.getStart(), rWin.getStart(),
						dFeature.getEnd(), rWin.getEnd());

					if (o == 0){
						LookupFeature overlap = createOverlapLookup(dFeature, rWin.getChr(), rWin.getStart(),
								rWin.getEnd());
						rWin.addLookup(overlap);
					}else if (o == 1){
						LookupDataSlice rSlice = new LookupDataSlice(rWin.getChr(), rWin.getStrand(),
								rWin.getStart(), rWin.getEnd());
						rSlice.addWindow(rWin);
						toRemove.add(rWin);
						slices.add(rSlice);
					}else if (o == -1){
						// A window is opened only by an earlier feature that overlapped it, so a
						// later feature lying wholly before it shows the data is out of order.
						throw new IOException(Indexer.class.getName() +
								" Error: Suspect problem with the order of the data features in file "
										+ fDataParser.getFileName());
					}
				}
				// Remove obsolete pointers from currWindows sliding window.
				for (LookupDataWindow rWin : toRemove){
					// Removal waits until after the indexed loop so that elements are not skipped
					// while it runs.
					currWindows.remove(rWin);
				}
				toRemove.clear();
			}
			
			// 2. Check data feature with incoming regions.  If they overlap,
			// create window, else create slice.
			while (rIndex < fRegions.size()){
				gComponent r = fRegions.get(rIndex);
				int o = checkOverlap(dFeature.getChr(), r.getSeqName(),
					dFeature.getStart(), r.getStart(),
					dFeature.getEnd(), r.getEnd());
				if (o == 0){
					LookupDataWindow rWin = 
						new LookupDataWindow(r.getSeqName(), r.getStrand(), r.getStart(), r.getEnd());
					LookupFeature overlap = createOverlapLookup(dFeature, r.getSeqName(), r.getStart(), r.getEnd());					
					rWin.addLookup(overlap);
					currWindows.add(rWin);
					rIndex++;
				}else if (o == 1){
					// The feature is already past this region and no window was opened for it, so
					// no data overlaps the region; it gets a whole-region lookup.
					LookupDataWindow rWin = recordNoOverlap(r);
					LookupDataSlice rSlice = new LookupDataSlice(rWin.getChr(), rWin.getStrand(),
							rWin.getStart(), rWin.getEnd());
					rSlice.addWindow(rWin);
					slices.add(rSlice);
					rIndex++;
				}else if (o == -1){
					// Data feature lies before the next region.
					break;
				}
			}
		}
		
		// No more data left.  
		// End windows and create slices.
		for (LookupDataWindow rWin : currWindows){
			LookupDataSlice rSlice = new LookupDataSlice(rWin.getChr(), rWin.getStrand(),
					rWin.getStart(), rWin.getEnd());
			rSlice.addWindow(rWin);
			slices.add(rSlice);
		}
		// Add slices for regions with no data.
		while (rIndex < fRegions.size()){
			gComponent r = fRegions.get(rIndex);
			LookupDataWindow rWin = recordNoOverlap(r);
			LookupDataSlice rSlice = new LookupDataSlice(rWin.getChr(), rWin.getStrand(),
					rWin.getStart(), rWin.getEnd());
			rSlice.addWindow(rWin);
			slices.add(rSlice);	
			rIndex++;
		}
		
		// Every region should have produced exactly one slice; the count check below catches any
		// that were dropped or doubled.
		fRegionMatrix = new RegionLookupDataMatrix(fRegions.size());
		// Slices are added in the order their windows close, which can differ from region order,
		// so they are sorted before being stored.
		Collections.sort(slices);
		fRegionMatrix.setSlices(slices);		
		
		if (fRegionMatrix.getNumSlices() != fRegions.size()){
			throw new IOException(Indexer.class.getName() +
					" Error: not as many indices as regions: " + fRegionMatrix.getNumSlices() +
					" " + fRegions.size());
		}
	}

	/**
	 * Chromosomes are compared with String.compareTo, then the coordinates as half-open intervals;
	 * touching ends do not overlap, so d 100-200 against r 200-300 gives -1.
	 */
	protected int checkOverlap(String dChr, String rChr,
				int dStart, int rStart, int dEnd, int rEnd){
		
		if (dChr.compareTo(rChr) < 0)
			return -1;
		else if (dChr.compareTo(rChr) > 0)
			return 1;
		else{
			if (dEnd <= rStart)
				return -1;
			else if (dStart >= rEnd)
				return 1;
			else
				return 0;
		}
	}

	/**
	 * Determines indices for the overlap region based on the data file.
	 * 
	 * Returns the value index, value count and bin start.
	 */
	public int[] computeLookupIndices(String fChr, int fStart, 
				int fEnd, int fStep, String rChr, int rStart, int rEnd){
		// Returns {index of the first whole bin inside the region, number of whole bins, start of
		// that bin}. For example, a feature 100-300 with step 10 and region 125-260 gives lStart
		// 125 and lEnd 260, vIndex ceil(25/10)=3, binStart 130, vCount (260-130)/10=13, so the
		// result is {3,13,130}.
		int[] indices = new int[3];
		// A chromosome mismatch ends the whole process instead of throwing an exception.
		if (!fChr.equals(rChr)){
			System.err.println("Expect centered overlap to have same chr as feature");
			System.err.println(fChr + " " + rChr);
			System.exit(1);
		}
		
		// Determine how much to trim the overlap.
		int lStart = fStart;
		int lEnd = fEnd;
		if (fStart < rStart){
			lStart = rStart;
		}
		if (fEnd > rEnd){
			lEnd = rEnd;
		}

		int vIndex = 0;
		// Index of the first bin that starts inside the region.
		vIndex = (int) Math.ceil((lStart - fStart) / (double) fStep);

		// Correct count
		int vCount = 0;
		int binStart = fStart + vIndex * fStep;
		// Integer division drops a partial last bin that would run past lEnd.
		vCount = (lEnd - binStart) / fStep;
		// These checks stop the process if the chosen bins extend outside the region.
		if (binStart < rStart){
			System.err.println(RegionLookupDataMatrix.class.getSimpleName() + 
					" computeLookupIndices() error:\n" +
					"Did not expect bin start to be < region start: " + binStart
					+ " " + rStart);
			System.exit(0);
		}
		int binEnd = binStart + vCount * fStep;
		if (binEnd > rEnd){
			System.err.println(RegionLookupDataMatrix.class.getSimpleName() + 
					" computeLookupIndices() error:\n" +
					"Did not expect bin end to be > region end: " + binEnd
					+ " " + rEnd);
			System.exit(0);
		}
		indices[0] = vIndex;
		indices[1] = vCount;
		indices[2] = binStart;
		return indices;
	}
	
	/**
	 * Creates overlap between region and data feature.
	 */
	public LookupFeature createOverlapLookup(LookupFeature dataFeature,
			String rChr, int rStart, int rEnd) throws IOException {
		// Lookup based on value of wig type.
		// Determine the value start index and value count.
		String fChr = dataFeature.getChr();
		int fStart = dataFeature.getStart();
		int fEnd = dataFeature.getEnd();
		int fStep = dataFeature.getStep();

		// The lookup starts and ends on bin boundaries, so its span is binCount whole steps
		// starting at binStart.
		int[] indices = computeLookupIndices(fChr, fStart, fEnd, fStep,
				rChr, rStart, rEnd);

		int binIndex = indices[0];
		int binCount = indices[1];
		int binStart = indices[2];

		LookupFeature overlap = null;
		// The lookup covers the whole bins of the data feature that fall
		// inside the region.
		if (dataFeature.getType().equals("fixedStepWiggle")) {
			overlap = new ZendeBexLookupFeature(
					fDataParser.getSampleName(), fChr, binStart,
					binStart + binCount * fStep, fStep,
					fDataParser.getFileWrapper(),
					dataFeature.getStartOffset(),
					dataFeature.getEndOffset(), binIndex);
		} else if (dataFeature.getType().equals("evveNo")) {
			overlap = new EvveNoLookupFeature(
					fDataParser.getSampleName(), fChr, binStart, binStart
							+ binCount * fStep, fDataParser
							.getFileWrapper(), dataFeature
							.getStartOffset(), dataFeature
							.getEndOffset(), 0);
		} else {
			// Any other feature type stops the index build with an IOException.
			throw new IOException(Indexer.class.getName()
					+ " Error: getOverlap(): cannot handle wig type "
					+ dataFeature.getType());
		}
		return overlap;
	}
	
	/**
	 * Builds a window holding a single lookup that spans the whole region, without file offsets;
	 * the parser's file type picks the lookup class, and any other type throws.
	 */
	public LookupDataWindow recordNoOverlap(gComponent r) throws IOException 
	{
		LookupDataWindow w = 
			new LookupDataWindow(r.getSeqName(), r.getStrand(), r.getStart(), r.getEnd());
		if (fDataParser.getFileType().equals("fixedStepWiggle")){
			// The cast requires that a parser reporting "fixedStepWiggle" is an
			// IterableZendeBexParser.
			int step = ((IterableZendeBexParser) fDataParser).getStep();
			LookupFeature lookup = new ZendeBexLookupFeature(fDataParser.getSampleName(), 
					r.getSeqName(), r.getStart(), r.getEnd(),
					step, fDataParser.getFileWrapper());
			w.addLookup(lookup);
		}else if (fDataParser.getFileType().equals("evveNo")){
			LookupFeature lookup = new EvveNoLookupFeature(fDataParser.getSampleName(), 
					r.getSeqName(), r.getStart(), r.getEnd(),
					fDataParser.getFileWrapper());
			w.addLookup(lookup);
		}else{
			throw new IOException(Indexer.class.getName() +
					" Error: recordNoOverlap(): cannot handle file type " +
					fDataParser.getFileType());
		}		
		return w;
	}	
	
// Files
	
	public void writeIndex(File indexFile){
		System.out.println("Writing indices to a file...");
		LookupDataMatrixFileWriter writer = new LookupDataMatrixFileWriter();
		String outName = indexFile.getAbsolutePath();
		// Writes whatever fRegionMatrix holds, so buildIndex must run first or a null matrix is
		// passed.
		writer.writeMatrix(fRegionMatrix, outName);
	}

// Debugging
	
	public static void main(String args[]){
		
		// Optional arguments, in order, give the data file, the GFF regions file and the output
		// index; any left out fall back to files under this base path.
		String path = "/Users/exampleuser/Desktop/H1_example/";
		File dataFile = null;
		if (args.length > 0)
			dataFile = new File(args[0]);
		else
		{
			dataFile = new File(path + "data/H1_testSet/ucsfMedipSeqBrainHs1821.CpG.evveNo");
		}
		File regionsFile = null;
		if (args.length > 1)
			regionsFile = new File(args[1]);
		else
		{
			regionsFile = new File(path + "analysis/hg18_tss_b300_k5/regions/tss_hg18_3000_n1000.gff");
		}
		GFFParser parser = new GFFParser();
		// Input-output and argument errors print their message and exit with status 1.
		try {
			List<gComponent> regions = parser.readFile(regionsFile);
			System.out.println(regions.size() + " regions");
			Indexer indexer = new Indexer(dataFile, regions);
			indexer.buildIndex();
			indexer.writeIndex(args.length > 2 ? new File(args[2]) : new File(path + "test.index"));
		} catch (IOException e) {
			System.out.println(e.getMessage());
			System.exit(1);
		} catch (IllegalArgumentException e) {
			System.out.println(e.getMessage());
			System.exit(1);
		}
	}	
}
