/*
 * Reads the resource behind a URL as UTF-8 text and returns its lines in order, one list entry per
 * line with the line terminators removed; an empty resource gives an empty list.
 */
package appcore.testplugin;

import appcore.io.Reader;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Reader of the test plugin: the lines behind a URL. */
public class LinesReader implements Reader<URL, List<String>> {

	@Override
	public List<String> read(URL source) throws Exception {
		List<String> lines = new ArrayList<String>();
		// Try-with-resources closes the stream opened here even when readLine throws. The line
		// count that LineNumberReader keeps is never read.
		try (LineNumberReader in = new LineNumberReader(new InputStreamReader(source.openStream(), "UTF-8"))) {
			// readLine accepts "\n", "\r\n" or "\r" as a terminator and still returns a last line
			// that has none, so "a\r\nb" gives ["a", "b"].
			for (String line = in.readLine(); line != null; line = in.readLine())
				lines.add(line);
		}
		return lines;
	}
}
