package appcore.testplugin;

import appcore.io.AbstractFileWriter;

import java.io.File;
import java.nio.file.Files;

/** FileWriter of the test plugin: writes text as UTF-8, reporting progress. */
public class TextWriter extends AbstractFileWriter<String> {

	@Override
	public void write(String source, File file) throws Exception {
		Files.write(file.toPath(), source.getBytes("UTF-8"));
		setProgress(100);
	}
}
