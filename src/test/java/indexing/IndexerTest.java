/*
 * Checks Indexer on small evveNo and fixedStep wiggle files against one regions file: the index
 * text it writes, the values its lookups read, reading an index back and adding a second sample,
 * cloning lookups, and refusing bad input. The GFF regions are out of order, so each expected
 * index lists chr1 125-345, chr1 200-260, then chr2, and the strands +, - and . become 1, -1 and
 * 0.
 */
package indexing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import annotations.GFFParser;
import annotations.gComponent;
import evveNo.EvveNoLookupFeature;
import zendeBex.ZendeBexLookupFeature;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IndexerTest {

	// Lines start at bytes 35, 52 and 69; the file ends at 84.
	static final String EVVENO = "track type=bedGraph name=\"sampleA\"\n"
			+ "chr1 100 200 1.5\nchr1 300 400 2.5\nchr2 100 150 3\n";
	// Blocks [100,200), [300,400) and [100,150) start at bytes 35, 95 and 164; the file ends at 218.
	static final String WIG = "track type=wiggle_0 name=\"sampleB\"\n"
			+ "fixedStep chrom=chr1 start=100 step=10\n1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n"
			+ "fixedStep chrom=chr1 start=300 step=10\n11\n12\n13\n14\n15\n16\n17\n18\n19\n20\n"
			+ "fixedStep chrom=chr2 start=100 step=10\n21\n22\n23\n24\n25\n";
	// Out of order, with lines to pass over. chr1 200-260 meets no data.
	static final String GFF = "# regions\ntrack name=regions\n"
			+ "chr2\tt\tr\t120\t130\t.\t.\t.\tid=3\n"
			+ "chr1\tt\tr\t125\t345\t.\t+\t.\tid=1\n\n"
			+ "chr1\tt\tr\t200\t260\t.\t-\t.\tid=2\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(String name, String text) throws IOException {
		File file = new File(tmp.getRoot(), name);
		// ISO-8859-1 writes each character as one byte, so the byte offsets in the comments above
		// equal character counts.
		Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
		return file;
	}

	private File index(String dataName, String data) throws IOException {
		File index = new File(tmp.getRoot(), dataName + ".index");
		// The command line takes the data file, the regions file and the output index, in that
		// order.
		Indexer.main(new String[] {write(dataName, data).getPath(), write("regions.gff", GFF).getPath(),
				index.getPath()});
		return index;
	}

	private List<gComponent> regions() throws IOException {
		// Rewrites regions.gff on each call so that every test starts from the same regions.
		return new GFFParser().readFile(write("regions.gff", GFF));
	}

	private LookupDataMatrix build(String dataName, String data) throws IOException {
		Indexer indexer = new Indexer(write(dataName, data), regions());
		indexer.buildIndex();
		return indexer.getIndexMatrix();
	}

	private static List<LookupFeature> lookups(LookupDataMatrix m, int slice, int window) {
		return m.getSlice(slice).getWindows().get(window).getLookups();
	}

	/**
	 * Boxes the floats one by one, since Arrays.asList on a float array gives a list holding the
	 * array; int arguments such as 4 widen to 4.0f.
	 */
	private static List<Float> values(float... values) {
		List<Float> list = new ArrayList<Float>();
		for (float v : values)
			list.add(v);
		return list;
	}

	@Test
	public void indexesEvveNoFileFromCommandLine() throws IOException {
		// In the first window line, the lookup at 125 is clipped from data [100,200): offsets 35
		// to 52, value index 0, 75 values of step 1. The next lookup is 300 with 45 values up to
		// 345. Region 200-260 gets one lookup with no offsets and 60 values.
		assertEquals(Arrays.asList("MatrixHeader//evveNo//sampleA,a.evveNo",
				"SliceHeader//chr1,1,125,345", "sampleA,chr1,1,125,1,125-35-52-0-75:300-52-69-0-45",
				"SliceHeader//chr1,-1,200,260", "sampleA,chr1,-1,200,1,200-none-none-none-60",
				"SliceHeader//chr2,0,120,130", "sampleA,chr2,0,120,1,120-69-84-0-10"),
				Files.readAllLines(index("a.evveNo", EVVENO).toPath()));
	}

	@Test
	public void indexesFixedStepFileKeepingWholeBins() throws IOException {
		// Only whole bins are kept. The first block's bins start at 100, 110 and so on, so region
		// 125-345 begins at 130, value index 3, with (200 - 130) / 10 = 7 values. The second block
		// gives 300 to 340, 4 values. chr2 120-130 takes the bin at index 2.
		assertEquals(Arrays.asList("MatrixHeader//fixedStepWiggle//sampleB,b.wig",
				"SliceHeader//chr1,1,125,345", "sampleB,chr1,1,125,10,130-35-95-3-7:300-95-164-0-4",
				"SliceHeader//chr1,-1,200,260", "sampleB,chr1,-1,200,10,200-none-none-none-6",
				"SliceHeader//chr2,0,120,130", "sampleB,chr2,0,120,10,120-164-218-2-1"),
				Files.readAllLines(index("b.wig", WIG).toPath()));
	}

	@Test
	public void computesValuesOfLookupsFromIndexer() throws IOException {
		List<LookupFeature> a = lookups(build("a.evveNo", EVVENO), 0, 0);
		assertEquals(Collections.nCopies(75, 1.5f), a.get(0).computeValues());
		assertEquals(Collections.nCopies(45, 2.5f), a.get(1).computeValues());
		List<LookupFeature> b = lookups(build("b.wig", WIG), 0, 0);
		// Values 4 to 10 are the bins at index 3 to 9 of the first block.
		assertEquals(values(4, 5, 6, 7, 8, 9, 10), b.get(0).computeValues());
		assertEquals(values(11, 12, 13, 14), b.get(1).computeValues());
		// Negative values and values with two decimals are read whole.
		assertEquals(Collections.nCopies(5, -1.25f), lookups(build("c.evveNo", "chr1 100 130 -1.25\n"), 0, 0).get(0).computeValues());
		// With bins of 100 from 125, bins 125-225 and 225-325 fit in region 125-345, and the bin
		// at 325 does not, so 0 is left out.
		assertEquals(values(-1.25f, 2.75f), lookups(build("c.wig", "fixedStep chrom=chr1 start=125 step=100\n-1.25\n2.75\n0\n"), 0, 0).get(0).computeValues());
	}

	@Test
	public void readsIndexBackAndAddsSecondIndex() throws IOException {
		File aIndex = index("a.evveNo", EVVENO);
		File bIndex = index("b.wig", WIG);
		LookupDataMatrixFileParser parser = new LookupDataMatrixFileParser();
		// The index holds bare file names; the folder argument locates the data files, as the path
		// checked below shows.
		LookupDataMatrix m = parser.readNewMatrix(aIndex, tmp.getRoot());
		assertEquals(3, m.getNumSlices());
		LookupFeature a = lookups(m, 0, 0).get(1);
		// The index line stores no end; 345 equals start 300 plus 45 values of step 1.
		assertEquals(Arrays.asList(300, 345, 52, 69), Arrays.asList(a.getStart(), a.getEnd(),
				a.getStartOffset(), a.getEndOffset()));
		assertEquals(Collections.nCopies(45, 2.5f), a.computeValues());

		parser.addToMatrix(bIndex, tmp.getRoot(), m);
		assertEquals(3, m.getNumSlices());
		assertEquals(2, m.getNumSamples());
		LookupFeature b = lookups(m, 0, 1).get(0);
		assertEquals("sampleB", b.getSampleName());
		assertEquals(new File(tmp.getRoot(), "b.wig").getPath(), b.getFileWrapper().getFileName());
		// Start 130 plus 7 values of step 10 gives 200.
		assertEquals(Arrays.asList(130, 200, 3), Arrays.asList(b.getStart(), b.getEnd(), b.getValIndex()));
		assertEquals(values(4, 5, 6, 7, 8, 9, 10), b.computeValues());
		assertEquals("sampleA", lookups(m, 2, 0).get(0).getSampleName());
		// Slice 2 is chr2 120-130; its second window is sampleB's bin at index 2, value 23.
		assertEquals(values(23), lookups(m, 2, 1).get(0).computeValues());
	}

	@Test
	public void clonesLookupsWithAndWithoutOffsets() throws IOException {
		for (LookupDataMatrix m : Arrays.asList(build("a.evveNo", EVVENO), build("b.wig", WIG))) {
			// Slice 0 has offsets, slice 1 has none and so no values.
			for (int slice = 0; slice < 2; slice++) {
				LookupFeature f = lookups(m, slice, 0).get(0);
				LookupFeature c = f instanceof EvveNoLookupFeature ? ((EvveNoLookupFeature) f).clone()
						: ((ZendeBexLookupFeature) f).clone();
				// A clone gets its own FileWrapper, yet must read the same values.
				assertNotSame(f.getFileWrapper(), c.getFileWrapper());
				assertEquals(Arrays.asList(f.getType(), f.getSampleName(), f.getChr(), f.getStart(), f.getEnd(),
						f.getStep(), f.getStartOffset(), f.getEndOffset(), f.getValIndex()),
						Arrays.asList(c.getType(), c.getSampleName(), c.getChr(), c.getStart(), c.getEnd(),
						c.getStep(), c.getStartOffset(), c.getEndOffset(), c.getValIndex()));
				assertEquals(f.computeValues(), c.computeValues());
			}
		}
	}

	@Test
	public void refusesMissingDataOrRegionsAndNegativeWindow() throws IOException {
		File data = write("a.evveNo", EVVENO);
		List<gComponent> regions = regions();
		assertThrows(IllegalArgumentException.class, () -> new Indexer(null, regions));
		assertThrows(IllegalArgumentException.class, () -> new Indexer(data, new ArrayList<gComponent>()));
		assertThrows(IllegalArgumentException.class, () -> new Indexer(data, regions, -1, 0));
	}

	@Test
	public void refusesUnknownTypeAndDataOutOfOrder() throws Exception {
		File unknown = write("u.txt", "no signal here\n");
		// The type check runs in the constructor, so an unrecognized file fails before buildIndex.
		assertThrows(IOException.class, () -> new Indexer(unknown, regions()));
		// Start 50 after start 100 on chr1 puts the data out of order.
		Indexer indexer = new Indexer(write("c.evveNo", "chr1 100 200 1\nchr1 50 60 2\n"), regions());
		IOException e = assertThrows(IOException.class, indexer::buildIndex);
		assertTrue(e.getMessage().contains("order of the data features"));
		// A zero length data line ends the start with a failure status.
		Process start = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "indexing.Indexer", write("z.evveNo", "chr1 100 100 1\n").getPath(),
				write("regions.gff", GFF).getPath(), new File(tmp.getRoot(), "z.index").getPath()).start();
		// waitFor returns the exit status of the separate JVM that ran Indexer.main.
		assertEquals(1, start.waitFor());
	}
}
