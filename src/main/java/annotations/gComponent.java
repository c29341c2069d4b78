package annotations;

/**
 * One region, with the coordinates as its file writes them. Regions sort by sequence name as a
 * plain string, then start, then end.
 */
public class gComponent implements Comparable<gComponent> {

	protected String fSeqName;
	protected int fStart;
	protected int fEnd;
	protected int fStrand;

	/**
	 * The strand is 1 for "+", -1 for "-" and 0 otherwise.
	 */
	public gComponent(String seqName, int start, int end, String strand) {

		fSeqName = seqName;
		fStart = start;
		fEnd = end;
		fStrand = strand.equals("+") ? 1 : strand.equals("-") ? -1 : 0;
	}

	public String getSeqName() {

		return fSeqName;
	}

	public int getStart() {

		return fStart;
	}

	public int getEnd() {

		return fEnd;
	}

	public int getStrand() {

		return fStrand;
	}

	@Override
	public int compareTo(gComponent o) {

		int c = fSeqName.compareTo(o.fSeqName);
		if (c == 0) c = Integer.compare(fStart, o.fStart);
		if (c == 0) c = Integer.compare(fEnd, o.fEnd);
		return c;
	}
}
