/*
 * Holds the application's file types in one shared registry. initializeHandler loads them from the
 * FileType extension point of CorePlugin, and registerFileType folds each new type into any
 * registered types it overlaps. The lookups map a File or an extension string to its registered
 * type. Lookups see plugin types only after initializeHandler has run, and with no plugin
 * controller it loads nothing.
 */
package appcore.io;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.apache.log4j.Logger;
import org.java.plugin.JpfException;
import org.java.plugin.Plugin;
import org.java.plugin.PluginController;
import org.java.plugin.PluginLifecycleException;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;

@Singleton
public class FileTypeHandler {

	private static Logger log = Logger.getLogger(FileTypeHandler.class);

	private static final String EP = "FileType";



	private PluginController pluginController;
	/**
	 * No two entries share an extension, because registerFileType replaces every overlapping entry
	 * with their merge.
	 */
	private List<FileType> fileTypes;

	@Inject
	public FileTypeHandler(PluginController pluginController) {
		fileTypes = new ArrayList<FileType>();
		this.pluginController = pluginController;		
	}

	public void initializeHandler() {
		// With a null controller the list stays empty, so types come only from direct
		// registerFileType calls.
		if(pluginController == null)
			return;

		try {
			Plugin plugin = pluginController.getPlugin("CorePlugin");
			ExtensionPoint ep = plugin.getExtensionPoint(EP);
			for (Extension extension : ep.getAvailableExtensions()) {
				// This cast is not caught here: if an extension builds something other than a
				// FileType, the ClassCastException leaves this method.
				FileType type = (FileType) extension.createInstance();
				if(!registerFileType(type))
					log.warn("Failed to register Filetype " + type);
			}
		} catch (PluginLifecycleException e) {
			log.error("Unable to access Application plugin !", e);
		} catch(JpfException e) {
			log.error("Unable to create FileType from Extension !", e);
		}

	}

	/**
	 * A type sharing an extension with registered ones is merged with each and replaces them; the
	 * registered name, description and icon win.
	 */
	public boolean registerFileType(FileType type) {
		FileType newType = type;
		List<FileType> old = new ArrayList<FileType>();
		// Each registered type is compared with the incoming type and merged into the running
		// result. For example, registered [gif] and [png] plus incoming [gif, png, tif] leave one
		// entry, [gif, png, tif].
		for (FileType existing : fileTypes) {
			if (existing.equals(type)) {
				old.add(existing);
				log.warn("FileType with Extensions " + type.getExtensions() + " already exists - creating merged filetype");
				newType = mergeFileTypes(existing, newType);
			}
		}
		// Entries are removed only after the loop, because removing them while iterating the list
		// would throw ConcurrentModificationException.
		fileTypes.removeAll(old);
		return fileTypes.add(newType);
	}

	private FileType mergeFileTypes(FileType first, FileType second) {
		// Starts from the first type's extensions and appends the second type's missing ones. The
		// constructor then sorts the union, so [png] merged with [gif, png] gives [gif, png].
		ArrayList<String> extensions = new ArrayList<String>(first.getExtensions());
		for (String  extension : second.getExtensions()) {
			if (!extensions.contains(extension)) {
				extensions.add(extension);
			}
		}
		// An empty name or description, or a null icon, falls back to the second type's value.
		String name = first.getName().length() > 0 ? first.getName() : second.getName();
		String desc = first.getDescription().length() > 0 ? first.getDescription() : second.getDescription();
		Icon icon = first.getIcon() != null ? first.getIcon() : second.getIcon(); 
		return new FileType(extensions, icon, name , desc);
	}

	public List<FileType> getFileTypes() {
		return Collections.unmodifiableList(fileTypes);
	}

	public FileType getFileType(File file) {
		return getFileType(getFileExtension(file));
	}

	public FileType getFileType(String extension) {
		if (extension == null) {
			return null;
		}
		// Matching is exact and case-sensitive after trimming. The first type that lists the
		// extension is returned, and because entries never share an extension it is the only
		// match.
		String trimmed = extension.trim();
		for (FileType fileType : fileTypes) {
			if (fileType.getExtensions().contains(trimmed))
				return fileType;
		}
		return null;
	}

	private static String getFileExtension(File f) {
		if(f == null)
			return null;
		String fileName = f.getName();
		// Takes the text after the last dot, so archive.tar.gz yields gz. A name with no dot
		// yields null, and getFileType then returns null.
		int extensionStart = fileName.lastIndexOf('.');
		if(extensionStart >= 0) {
			return fileName.substring(extensionStart+1).trim();
		}
		return null;
	}


}
