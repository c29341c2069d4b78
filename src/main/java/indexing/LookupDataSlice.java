package indexing;

import java.util.ArrayList;
import java.util.List;

/**
 * One region with a window for each sample. Slices sort as the regions do: by chromosome as a
 * plain string, then start, then end.
 */
public class LookupDataSlice implements Comparable<LookupDataSlice> {

	protected String fChr;
	protected int fStrand;
	protected int fStart;
	protected int fEnd;
	protected List<LookupDataWindow> fWindows = new ArrayList<LookupDataWindow>();

	public LookupDataSlice(String chr, int strand, int start, int end) {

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

	/**
	 * For example "chr1:125-345".
	 */
	public String getCoordinate() {

		return fChr + ":" + fStart + "-" + fEnd;
	}

	public void addWindow(LookupDataWindow window) {

		fWindows.add(window);
	}

	public List<LookupDataWindow> getWindows() {

		return fWindows;
	}

	@Override
	public int compareTo(LookupDataSlice o) {

		int c = fChr.compareTo(o.fChr);
		if (c == 0) c = Integer.compare(fStart, o.fStart);
		if (c == 0) c = Integer.compare(fEnd, o.fEnd);
		return c;
	}
}
