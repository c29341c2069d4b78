/*
 * Runs DataParserFactory on generated files bigger than two first buffers. Checks that the chosen
 * parser iterates every feature, with its coordinates and values, past the first buffer.
 */
package parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import indexing.LookupFeature;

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

public class DataParserFactoryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private IterableDataFileParser parse(String name, CharSequence text) throws IOException {
		File file = new File(tmp.getRoot(), name);
		// ISO-8859-1 keeps one byte per character, so text.length() is the file size in bytes.
		Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.ISO_8859_1));
		return DataParserFactory.getDataFileParser(file);
	}

	@Test
	public void iteratesEvveNoFileLargerThanOneBuffer() throws IOException {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 8000; i++)
			text.append("chr1 " + 10 * i + " " + (10 * i + 10) + " " + i % 10 + "\n");
		// Over 2 * 65536 bytes, far past the first buffer.
		assertTrue(text.length() > 2 * IterableUCSCTrackFileParser.BUFFER_SIZE);
		IterableDataFileParser parser = parse("big.evveNo", text);
		assertEquals("evveNo", parser.getFileType());
		// With no track line, the sample name falls back to the file name.
		assertEquals("big.evveNo", parser.getSampleName());
		int n = 0;
		while (parser.hasNext()) {
			LookupFeature f = parser.next();
			assertEquals(Arrays.asList("chr1", 10 * n, 10 * n + 10), Arrays.asList(f.getChr(), f.getStart(), f.getEnd()));
			// Each line spans 10 positions at step 1, so it gives 10 copies of its value n % 10.
			assertEquals(Collections.nCopies(10, (float) (n % 10)), f.computeValues());
			n++;
		}
		assertEquals(8000, n);
	}

	@Test
	public void iteratesFixedStepBlockLargerThanOneBuffer() throws IOException {
		StringBuilder text = new StringBuilder("track name=\"big\"\nfixedStep chrom=chr1 start=1 step=5\n");
		List<Float> block = new ArrayList<Float>();
		for (int i = 0; i < 40000; i++) {
			// Each value line is 4 bytes, such as 3.5 and a newline, so the one block takes 160000
			// bytes, more than the first buffer holds.
			text.append(i % 7 + ".5\n");
			block.add(i % 7 + 0.5f);
		}
		text.append("fixedStep chrom=chr2 start=11 step=5\n1\n2\n");
		assertTrue(text.length() > 2 * IterableUCSCTrackFileParser.BUFFER_SIZE);
		IterableDataFileParser parser = parse("big.wig", text);
		assertEquals("fixedStepWiggle", parser.getFileType());
		assertTrue(parser.hasNext());
		LookupFeature f = parser.next();
		// The block ends at 1 + 40000 * 5 = 200001.
		assertEquals(Arrays.asList("chr1", 1, 200001), Arrays.asList(f.getChr(), f.getStart(), f.getEnd()));
		assertEquals(block, f.computeValues());
		assertTrue(parser.hasNext());
		f = parser.next();
		// Two values of step 5 from 11 end at 21.
		assertEquals(Arrays.asList("chr2", 11, 21), Arrays.asList(f.getChr(), f.getStart(), f.getEnd()));
		assertEquals(Arrays.asList(1f, 2f), f.computeValues());
		// hasNext turns false after the last block.
		assertFalse(parser.hasNext());
	}
}
