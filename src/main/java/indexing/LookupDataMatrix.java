package indexing;

import java.util.ArrayList;
import java.util.List;

/**
 * Slices of regions, each holding one window per sample.
 */
public class LookupDataMatrix {

	protected List<LookupDataSlice> fSlices = new ArrayList<LookupDataSlice>();

	public int getNumSlices() {

		return fSlices.size();
	}

	public LookupDataSlice getSlice(int i) {

		return fSlices.get(i);
	}

	/**
	 * Replaces slice i, or appends it when i is the number of slices.
	 */
	public void setSlice(int i, LookupDataSlice slice) {

		if (i == fSlices.size())
			fSlices.add(slice);
		else
			fSlices.set(i, slice);
	}

	/**
	 * The number of windows a slice holds, 0 for an empty matrix.
	 */
	public int getNumSamples() {

		if (fSlices.isEmpty()) return 0;
		return fSlices.get(0).getWindows().size();
	}
}
