package appcore.testplugin;

import appcore.io.Writer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Writer of the test plugin: writes lines to a file. */
public class LinesWriter implements Writer<File, List<String>> {

	@Override
	public void write(List<String> source, File file) throws Exception {
		Files.write(file.toPath(), source);
	}
}
