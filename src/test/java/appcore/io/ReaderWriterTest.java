/*
 * Tests how a test-plugin core's reader and writer handlers find readers and writers by file,
 * extension, file type, class, and source plus data type, and that what they find reads and writes
 * real temporary files. It also registers csv descriptions by hand, checks that they produce
 * injected instances, and checks that descriptions whose file type conflicts with a registered
 * one, or is not registered at all, are refused. LINES is the List<String> type built with Guice's
 * Types for lookups by generic type.
 */
package appcore.io;

import static org.junit.Assert.*;

import appcore.ApplicationCore;
import appcore.ApplicationCoreTest;
import appcore.io.ReaderHandler.FileReaderDescription;
import appcore.io.WriterHandler.FileWriterDescription;
import appcore.testplugin.TextReader;
import appcore.testplugin.TextWriter;

import com.google.inject.util.Types;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReaderWriterTest {

	private static final Type LINES = Types.listOf(String.class);

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * JUnit makes a new test instance for each test method, so each test gets a newly built core.
	 */
	private final ApplicationCore core = ApplicationCoreTest.core();

	/**
	 * Creates the file in the temporary folder and writes the content as UTF-8.
	 */
	private File file(String name, String content) throws Exception {
		File file = folder.newFile(name);
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		return file;
	}

	@Test
	public void readersAreFoundEveryWayAndReadRealFiles() throws Exception {
		ReaderHandler readers = core.getReaderHandler();
		File file = file("notes.txt", "hello\nworld");
		FileType text = core.getFileTypeHandler().getFileType("txt");
		assertEquals("hello\nworld", readers.getReader(file, String.class).read(file));
		assertEquals("hello\nworld", readers.getReader("txt", String.class).read(file));
		assertEquals("hello\nworld", readers.getReader(text, String.class).read(file));
		assertEquals("hello\nworld", readers.getReader(TextReader.class).read(file));
		// Lookup by class creates a new reader on each call.
		assertNotSame(readers.getReader(TextReader.class), readers.getReader(TextReader.class));
		// Lookup by source type and generic data type finds a URL reader that yields lines, so
		// hello\nworld becomes two elements.
		assertEquals(Arrays.asList("hello", "world"), readers.getReader(java.net.URL.class, LINES).read(file.toURI().toURL()));
		// xyz has no registered file type, so no reader is found and the result is null.
		assertNull(readers.getReader(file("notes.xyz", ""), String.class));
	}

	@Test
	public void writersAreFoundEveryWayAndWriteRealFiles() throws Exception {
		WriterHandler writers = core.getWriterHandler();
		File file = folder.newFile("notes.txt");
		FileType text = core.getFileTypeHandler().getFileType("txt");
		writers.getWriter(file, String.class).write("one", file);
		assertEquals("one", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		writers.getWriter("txt", String.class).write("two", file);
		assertEquals("two", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		writers.getWriter(text, String.class).write("three", file);
		assertEquals("three", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		writers.getWriter(TextWriter.class).write("four", file);
		assertEquals("four", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		// The File writer for a list of strings writes one element per line, which reads back as
		// [a, b].
		writers.getWriter(File.class, LINES).write(Arrays.asList("a", "b"), file);
		assertEquals(Arrays.asList("a", "b"), Files.readAllLines(file.toPath()));
		assertNull(writers.getWriter(folder.newFile("notes.xyz"), String.class));
	}

	@Test
	public void directlyRegisteredDescriptionsCreateInjectedInstances() throws Exception {
		// csv is registered as a file type first, because readers and writers naming an
		// unregistered type are refused, as the last test shows for xyz.
		FileType csv = new FileType(Arrays.asList("csv"));
		core.getFileTypeHandler().registerFileType(csv);
		List<FileType> types = Arrays.asList(csv);
		// The descriptions name the TextReader and TextWriter classes by their class names, and
		// the instances created from them are injected.
		assertTrue(core.getReaderHandler().registerReader(new FileReaderDescription(TextReader.class.getName(), "csv", null, String.class, types)));
		assertTrue(core.getWriterHandler().registerWriter(new FileWriterDescription(TextWriter.class.getName(), "csv", null, String.class, csv)));
		File file = folder.newFile("table.csv");
		core.getWriterHandler().getWriter(file, String.class).write("a,b", file);
		TextReader reader = (TextReader) core.getReaderHandler().getReader(file, String.class);
		// The reader's fileTypes field was injected with the core's own FileTypeHandler.
		assertSame(core.getFileTypeHandler(), reader.fileTypes);
		assertEquals("a,b", reader.read(file));
	}

	@Test
	public void conflictingAndUnknownFileTypesAreRefused() {
		FileType text = new FileType(Arrays.asList("text"));
		// A new FileType for "text", an extension already held by the merged Text type, conflicts
		// and is refused with false rather than an exception.
		assertFalse(core.getReaderHandler().registerReader(new FileReaderDescription("Other", "other", null, String.class, Arrays.asList(text))));
		assertFalse(core.getWriterHandler().registerWriter(new FileWriterDescription("Other", "other", null, String.class, text)));
		FileType unknown = new FileType(Arrays.asList("xyz"));
		// An unregistered file type is an error that throws, not a false result.
		try {
			core.getReaderHandler().registerReader(new FileReaderDescription("Other", "other", null, String.class, Arrays.asList(unknown)));
			fail("a reader of an unregistered file type must be refused");
		} catch (IllegalArgumentException e) {
		}
		try {
			core.getWriterHandler().registerWriter(new FileWriterDescription("Other", "other", null, String.class, unknown));
			fail("a writer of an unregistered file type must be refused");
		} catch (IllegalArgumentException e) {
		}
		try {
			// The same rule holds at startup: a manifest whose FileReader extension uses xyz makes
			// get throw, and the message names the type.
			ApplicationCore.builder(getClass().getResource("/badReaderPlugin.xml")).get();
			fail("a FileReader extension of an unregistered file type stops the initialization");
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().contains("xyz"));
		}
	}
}
