package annotations;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the regions of a tab-separated GFF file: seqname, source, feature, start, end, score,
 * strand, frame, attributes.
 */
public class GFFParser {

	/**
	 * Comment lines, track lines and blank lines are passed over.
	 */
	public List<gComponent> readFile(File file) throws IOException {

		List<gComponent> regions = new ArrayList<gComponent>();
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().isEmpty() || line.startsWith("#") || line.startsWith("track"))
					continue;
				String[] fields = line.split("\t");
				regions.add(new gComponent(fields[0], Integer.parseInt(fields[3]),
						Integer.parseInt(fields[4]), fields[6]));
			}
		}
		return regions;
	}
}
