package appcore.testplugin;

import appcore.io.AbstractFileReader;
import appcore.io.FileTypeHandler;

import com.google.inject.Inject;

import java.io.File;
import java.nio.file.Files;

/** FileReader of the test plugin: reads a file as UTF-8 text, reporting progress. */
public class TextReader extends AbstractFileReader<String> {

	public final FileTypeHandler fileTypes;

	@Inject
	public TextReader(FileTypeHandler fileTypes) {
		this.fileTypes = fileTypes;
	}

	@Override
	public String read(File source) throws Exception {
		setProgress(50);
		String text = new String(Files.readAllBytes(source.toPath()), "UTF-8");
		setProgress(100);
		return text;
	}
}
