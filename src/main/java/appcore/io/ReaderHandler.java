/*
 * Keeps a registry of reader descriptions and creates readers from them. initializeHandler fills
 * it from the Reader and FileReader extension points of CorePlugin. Each description holds a name,
 * source and data types and a class name, and file reader descriptions also list FileTypes
 * resolved through the FileTypeHandler. Registration checks these fields and indexes each
 * description both in order and by class name. Lookups go by types, by file type, extension or
 * File, or by class, and getReader(ReaderDescription) builds the instance. initializeHandler must
 * run first, since it creates the list, and only after the FileTypeHandler has loaded its types.
 */
package appcore.io;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.java.plugin.JpfException;
import org.java.plugin.Plugin;
import org.java.plugin.PluginController;
import org.java.plugin.PluginLifecycleException;
import org.java.plugin.extension.AllPluginsClassLoader;
import org.java.plugin.extension.InstanceFactory;
import org.java.plugin.extension.converter.TypeConverter;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;

@Singleton
public class ReaderHandler {

	private static final String EP = "Reader";
	private static final String FILE_EP = "FileReader";

	private static Logger log = Logger.getLogger(ReaderHandler.class);


	private PluginController pluginController;
	/**
	 * Descriptions in registration order; every lookup over it returns the first match. The list
	 * is created only in initializeHandler.
	 */
	private List<ReaderDescription> reader;
	/**
	 * Keyed by class name, so a later description with the same class name replaces the earlier
	 * one here while both stay in the list.
	 */
	private Map<String, ReaderDescription> className2Reader;
	private FileTypeHandler fileTypeHandler;

	@Inject
	public ReaderHandler(PluginController pluginController, FileTypeHandler fileTypeHandler) {
		this.pluginController = pluginController;
		this.fileTypeHandler = fileTypeHandler;
		className2Reader = new HashMap<String, ReaderHandler.ReaderDescription>();
	}

	public void initializeHandler() {
		// With a null controller the reader list is never created.
		if(pluginController == null)
			return;

		try {
			// Recreated on each call, which drops the descriptions already in the list.
			reader = new ArrayList<ReaderDescription>();
			Plugin plugin = pluginController.getPlugin("CorePlugin");
			ExtensionPoint ep = plugin.getExtensionPoint(EP);
			for (Extension extension : ep.getAvailableExtensions()) {
				// Each extension's types are resolved with its declaring plugin's class loader, so
				// dataType and sourceType can name classes from that plugin.
				ClassLoader pluginLoader = pluginController.getPluginClassLoader(extension.getDeclaringPluginDescriptor());
				ReaderDescription description = new ReaderDescription(extension, fileTypeHandler, pluginLoader);
				// The static type ReaderDescription selects the base overload, which checks only
				// the required fields.
				if(!registerReader(description))
					throw new RuntimeException("Error while registering reader from extension [" + extension +"]");
			}
			ep = plugin.getExtensionPoint(FILE_EP);
			for (Extension extension : ep.getAvailableExtensions()) {
				ClassLoader pluginLoader = pluginController.getPluginClassLoader(extension.getDeclaringPluginDescriptor());
				// Throws IllegalArgumentException, which is not caught here, when a fileType
				// parameter names an extension the FileTypeHandler does not know.
				FileReaderDescription description = new FileReaderDescription(extension, fileTypeHandler, pluginLoader);
				// The static type FileReaderDescription selects the file overload, which also
				// rejects a data type already served for one of these file types.
				if(!registerReader(description))
					throw new RuntimeException("A Reader with fileTypes " + description.getFileTypes() +" and dataType " + description.getDataType() + " is already registered !");
			}

		} catch (PluginLifecycleException e) {
			// Only plugin access failures are logged; the RuntimeExceptions thrown above reach the
			// caller.
			log.error("Unable to access Application Plugin !", e);
		}

	}


	public boolean registerReader(ReaderDescription reader) {
		// All four fields are checked here because descriptions built from an extension bypass the
		// public constructor's checks; a null description text is allowed.
		if(reader.getClassName() == null)
			throw new IllegalArgumentException("The Reader you register must define a class, but the ClassName is null! [" + reader +"]");
		else if(reader.getDataType() == null)
			throw new IllegalArgumentException("The Writer you register must define a dataType, but the dataType is null! [" + reader + "]");
		else if(reader.getSourceType() == null)
			throw new IllegalArgumentException("The Writer you register must define a sourceType, but the sourceType is null! [" + reader + "]");
		else if(reader.getName() == null)
			throw new IllegalArgumentException("The Writer you register must define a Name, but the Name is null! [" + reader + "]");

		// The class-name map is updated only for descriptions that went into the list.
		if(this.reader.add(reader)) {
			className2Reader.put(reader.getClassName(), reader);		
			return true;
		} else {
			return false;
		}

	}



	public boolean registerReader(FileReaderDescription reader) {
		if(reader.getFileTypes() == null || reader.getFileTypes().size() == 0)
			throw new IllegalArgumentException("The Writer you register must define at least one FileType, but the FileType is null or the list is empty! [" + reader + "]");

		// An existing file reader blocks the new one when its data type is equal and one of its
		// FileTypes equals a new one, that is, shares an extension. Readers of other data types
		// may share file types.
		for (ReaderDescription readerDescription : this.reader) {
			if(readerDescription.getDataType().equals(reader.getDataType())) {
				if(readerDescription instanceof FileReaderDescription) {
					for (FileType fileType : reader.getFileTypes()) {
						if (((FileReaderDescription) readerDescription).getFileTypes().contains(fileType)) {
							log.error("A Reader with fileType " + fileType + " and dataType " + reader.getDataType() + " is already registered !");
							return false;
						}

					}
				}

			}
		}
		// Only the first extension of the first FileType is checked against the handler;
		// descriptions built from an extension have already resolved every type there.
		String firstExtension = reader.getFileTypes().get(0).getExtensions().get(0);
		if(fileTypeHandler.getFileType(firstExtension) == null) {
			String msg = "Reader uses FileType " + firstExtension + ", which is not registered !";
			throw new IllegalArgumentException(msg);
		}
		// The cast selects the base overload; without it this call would recurse into this same
		// method.
		return registerReader((ReaderDescription) reader);
	}


	/**
	 * Returns the reader of the first description whose source and data types both match, or null
	 * if there is none.
	 */
	public Reader getReader(Type sourceType,Type dataType) {
		for (ReaderDescription readerDescription : reader) {
			if(readerDescription.getSourceType().equals(sourceType) && readerDescription.getDataType().equals(dataType))
				return getReader(readerDescription);
		}
		return null;
	}


	public FileReader getReader(String extension, Type dataType) {
		// A one-extension probe: by FileType equality it matches any registered type that lists
		// this extension, which is not trimmed here.
		FileType type = new FileType(Arrays.asList(extension));
		return getReader(type, dataType);
	}

	public FileReader getReader(File file, Type dataType) {
		// Resolved by the file's last extension; an unknown extension logs a warning and gives
		// null.
		FileType type = fileTypeHandler.getFileType(file);
		if(type == null) {
			log.warn("No FileType found for " + file);
			return null;
		} else {
			return getReader(type, dataType);
		}
	}

	/**
	 * The same read-only view of the live list that getRegisteredReaderDescriptions returns.
	 */
	public List<ReaderDescription> getReader() {
		return Collections.unmodifiableList(reader);
	}


	public FileReader getReader(FileType fileType,Type dataType) {
		for (ReaderDescription readerDescription : reader) {
			// Only file reader descriptions qualify, and contains uses FileType equality, so
			// sharing one extension is enough.
			if(readerDescription instanceof FileReaderDescription && ((FileReaderDescription)readerDescription).getFileTypes().contains(fileType) && readerDescription.getDataType().equals(dataType)) {
				return (FileReader) getReader(readerDescription);
			}
		}
		return null;
	}


	public <F extends Reader> F getReader(Class<F> readerClass) {
		// Looked up by fully qualified class name, the class parameter or className the
		// description was registered with.
		ReaderDescription description = className2Reader.get(readerClass.getName());
		if(description == null) {
			log.error("No Reader " + readerClass + " registered !");
			return null;
		} else {
			return (F) getReader(description);
		}
	}

	public ReaderDescription getReaderDescription(Class<? extends Reader> readerClass) {
		return getReaderDescription(readerClass.getName());
	}

	public ReaderDescription getReaderDescription(String readerClass) {
		return className2Reader.get(readerClass);
	}

	public List<ReaderDescription> getRegisteredReaderDescriptions() {
		return Collections.unmodifiableList(reader);
	}

	public Reader getReader(ReaderDescription readerDescription) {
		// Extension-backed descriptions are built by the plugin framework. Descriptions made with
		// the public constructor have no extension, so their class is loaded by name through
		// AllPluginsClassLoader and built by InstanceFactory.
		if(readerDescription.getExtension() != null) {
			try {
				return (Reader) readerDescription.getExtension().createInstance();
			} catch (JpfException e) {
				// Creation failures on either path are logged and give null, which every lookup
				// passes on to its caller.
				log.error("Unable to create Reader for " + readerDescription.getExtension(), e);
				return null;
			}	
		} else {
			try {
				Class<? extends Reader> readerClass = (Class<? extends Reader>) AllPluginsClassLoader.getInstance().loadClass(readerDescription.getClassName());
				return InstanceFactory.getInstance().get(readerClass);
			} catch (Exception e) {
				log.error("unable to load reader class " + readerDescription.getClassName(), e);
				return null;
			}
		}

	}


	/**
	 * A reader description whose source type is File and which lists the FileTypes it can read.
	 */
	public static class FileReaderDescription extends ReaderDescription {

		private List<FileType> fileTypes;

		FileReaderDescription() {
			super();
		}

		FileReaderDescription(Extension extension, FileTypeHandler fileTypeHandler, ClassLoader loader) {
			super(extension, fileTypeHandler, loader);
			fileTypes = new ArrayList<FileType>();
			// Each fileType parameter is an extension resolved through the handler, and the first
			// unknown one aborts with IllegalArgumentException.
			for (Extension.Parameter parameter : extension.getParameters("fileType")) {
				FileType type = fileTypeHandler.getFileType(parameter.rawValue());
				if(type == null) {
					String msg = "Reader uses FileType " + parameter.rawValue() + ", which is not registered !";
					log.warn(msg);
					throw new IllegalArgumentException(msg);
				}
				fileTypes.add(type);
			}

		}

		public FileReaderDescription(String className,String name, String description, Type dataType, List<FileType> fileTypes) {
			super(className, name, description, dataType, File.class );
			// The source type is fixed to File. The given list must be non-empty and is kept as
			// is, not copied.
			if(fileTypes == null || fileTypes.size() == 0)
				throw new IllegalArgumentException("You have to specify at least one file type for a file reader");
			this.fileTypes = fileTypes;
		}

		public List<FileType> getFileTypes() {
			return Collections.unmodifiableList(fileTypes);
		}

	}

	/**
	 * Metadata for one reader: a display name and description, the source and data types it
	 * converts between, its class name, and the plugin extension it came from, if any.
	 */
	public static class ReaderDescription {

		private static Logger log = Logger.getLogger(ReaderDescription.class);
		private String name;
		private String description;
		private Type dataType;
		private Type sourceType;
		private Extension extension;
		private String className;




		ReaderDescription() {
		}

		ReaderDescription(Extension extension, FileTypeHandler fileTypeHandler, ClassLoader loader) {
			this();
			this.extension = extension;
			// Values are taken from the extension without checks; registerReader later rejects a
			// null class, name, data type or source type.
			this.name = extension.get("name");
			this.description = extension.get("description");
			// Type names are turned into Types by TypeConverter using the declaring plugin's class
			// loader.
			this.dataType = TypeConverter.getType(extension.get("dataType"), loader);
			this.sourceType = TypeConverter.getType(extension.get("sourceType"), loader);
			this.className = extension.get("class");
		}

		public ReaderDescription(String className, String name,String description, Type dataType, Type sourceType) {
			this();
			// A missing or empty class name or name, or a null type, throws NullPointerException;
			// a null description becomes empty.
			if(className == null || className.length() <= 0)
				throw new NullPointerException("You have to provide a classname to create a ReaderDescription");
			if(name == null || name.length() <= 0)
				throw new NullPointerException("You have to provide a name to create a ReaderDescription");
			if(dataType == null)
				throw new NullPointerException("You have to provide a data Type to create a ReaderDescription");
			if(sourceType == null)
				throw new NullPointerException("You have to provide a source Type to create a ReaderDescription");
			this.className = className;
			this.name = name;
			this.dataType = dataType;
			this.sourceType = sourceType;
			this.description = description == null ? "" : description;
		}



		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}

		public Type getDataType() {
			return dataType;
		}

		/**
		 * @return the sourceType
		 */
		public Type getSourceType() {
			return sourceType;
		}


		public String getClassName() {
			return className;
		}



		public Extension getExtension() {
			return extension;
		}



		@Override
		public String toString() {
			return "Reader "+getName()+" [ " +getClassName() + " ] types: "+ getSourceType() +" -> "+ getDataType();
		}

	}







}
