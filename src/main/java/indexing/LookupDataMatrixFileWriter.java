/*
 * Writes a matrix as text: a MatrixHeader line, then for each slice a SliceHeader line followed by
 * one line per window. The type, the sample names and the data file names come from first lookups.
 * Each window line packs its lookups as dash-separated fields joined by colons. An IOException is
 * printed to standard error instead of being thrown.
 */
package indexing;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a matrix in the format that LookupDataMatrixFileParser reads.
 */
public class LookupDataMatrixFileWriter {

	/**
	 * Single-byte, as in FileWrapper, so each written character is one byte.
	 */
	private static Charset charset = Charset.forName("ISO-8859-15");

	/**
	 * The header takes the type, the sample names and the data file names, without their folder,
	 * from the first lookup of each window of the first slice.
	 */
	public void writeMatrix(LookupDataMatrix m, String outName) {

		try (Writer out = Files.newBufferedWriter(Paths.get(outName), charset)) {
			List<String> sampleNames = new ArrayList<String>();
			List<String> fileNames = new ArrayList<String>();
			// Needs at least one slice and a lookup in each window of slice 0, since get(0) throws
			// otherwise.
			for (LookupDataWindow w : m.getSlice(0).getWindows()) {
				LookupFeature f = w.getLookups().get(0);
				sampleNames.add(f.getSampleName());
				fileNames.add(new File(f.getFileWrapper().getFileName()).getName());
			}
			String type = m.getSlice(0).getWindows().get(0).getLookups().get(0).getType();
			out.write("MatrixHeader//" + type + "//" + String.join(":", sampleNames) + ","
					+ String.join(":", fileNames) + "\n");

			for (int i = 0; i < m.getNumSlices(); i++) {
				LookupDataSlice s = m.getSlice(i);
				out.write("SliceHeader//" + s.getChr() + "," + s.getStrand() + "," + s.getStart() + ","
						+ s.getEnd() + "\n");
				for (LookupDataWindow w : s.getWindows()) {
					List<String> lookups = new ArrayList<String>();
					for (LookupFeature f : w.getLookups()) {
						// For example 125-35-52-0-75 is start 125, offsets 35 and 52, value index
						// 0, and, with end 200 and step 1, (200 - 125) / 1 = 75 values.
						lookups.add(f.getStart() + "-" + none(f.getStartOffset()) + "-" + none(f.getEndOffset())
								+ "-" + none(f.getValIndex()) + "-" + f.getValCount());
					}
					LookupFeature first = w.getLookups().get(0);
					out.write(first.getSampleName() + "," + w.getChr() + "," + w.getStrand() + ","
							+ w.getStart() + "," + first.getStep() + "," + String.join(":", lookups) + "\n");
				}
			}
		} catch (IOException x) {
			System.err.println("LookupDataMatrixFileWriter: Error: " + x);
		}
	}

	private static String none(Integer i) {

		return i == null ? "none" : i.toString();
	}
}
