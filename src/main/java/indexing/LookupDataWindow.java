/*
 * Holds one region's coordinates and the list of lookups gathered for it from one sample's data
 * file.
 */
package indexing;

import java.util.ArrayList;
import java.util.List;

/**
 * The lookups of one sample's data that fall inside one region.
 */
public class LookupDataWindow {

	protected String fChr;
	protected int fStrand;
	protected int fStart;
	protected int fEnd;
	/**
	 * Starts empty, but LookupDataMatrixFileWriter reads get(0) of every window.
	 */
	protected List<LookupFeature> fLookups = new ArrayList<LookupFeature>();

	public LookupDataWindow(String chr, int strand, int start, int end) {

		fChr = chr;
		fStrand = strand;
		fStart = start;
		fEnd = end;
	}

	public String getChr() {

		return fChr;
	}

	public int getStrand() {

		return fStrand;
	}

	public int getStart() {

		return fStart;
	}

	public int getEnd() {

		return fEnd;
	}

	public void addLookup(LookupFeature lookup) {

		fLookups.add(lookup);
	}

	/**
	 * Keeps the given list itself, so later addLookup calls add to the caller's list.
	 */
	public void setLookups(List<LookupFeature> lookups) {

		fLookups = lookups;
	}

	public List<LookupFeature> getLookups() {

		return fLookups;
	}
}
