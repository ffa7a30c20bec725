/*
 * Reads the whole file in one step and decodes it as UTF-8, so progress jumps straight to 100 with
 * no intermediate values.
 */
package example;

import appcore.io.AbstractFileReader;

import java.io.File;
import java.nio.file.Files;

/** Reads a text file, reporting its progress. */
public class TextReader extends AbstractFileReader<String> {

	@Override
	public String read(File source) throws Exception {
		byte[] bytes = Files.readAllBytes(source.toPath());
		setProgress(100);
		return new String(bytes, "UTF-8");
	}
}
