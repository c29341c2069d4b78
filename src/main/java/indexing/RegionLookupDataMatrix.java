package indexing;

import java.util.ArrayList;
import java.util.List;

/**
 * The matrix that Indexer builds, one slice per region.
 */
public class RegionLookupDataMatrix extends LookupDataMatrix {

	public RegionLookupDataMatrix(int numRegions) {

		fSlices = new ArrayList<LookupDataSlice>(numRegions);
	}

	public void setSlices(List<LookupDataSlice> slices) {

		fSlices = slices;
	}
}
