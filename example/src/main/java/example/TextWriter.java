package example;

import appcore.io.AbstractFileWriter;

import java.io.File;
import java.nio.file.Files;

/** Writes a text file, reporting its progress. */
public class TextWriter extends AbstractFileWriter<String> {

	@Override
	public void write(String source, File file) throws Exception {
		Files.write(file.toPath(), source.getBytes("UTF-8"));
		setProgress(100);
	}
}
