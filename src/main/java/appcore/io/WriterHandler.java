/*
 * Keeps a registry of writer descriptions, filled from the CorePlugin's "Writer" and "FileWriter"
 * extension points or by direct calls, and creates writer instances from them on request.
 * initializeHandler reads both extension points in that order, wraps each extension in a
 * description and hands it to registerWriter, which validates it and adds it to both the ordered
 * list and the class-name index. Lookups scan the list in registration order and take the first
 * match, or use the index for class names. getWriter(WriterDescription) then builds the instance.
 * The shared FileTypeHandler resolves file types for descriptions, files and registration checks.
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
public class WriterHandler {

    /**
     * Extension point id read from the CorePlugin for writers that need no file type.
     */
    private static final String EP = "Writer";
    /**
     * Extension point id for writers bound to a registered FileType.
     */
    private static final String FILE_EP = "FileWriter";

    private static Logger log = Logger.getLogger(WriterHandler.class);

    /**
     * May be null, in which case initializeHandler returns without loading any writers.
     */
    private PluginController pluginController;
    private FileTypeHandler fileTypeHandler;

    /**
     * Registration order matters: every lookup that scans this list returns the first matching
     * description.
     */
    private List<WriterDescription> writer;
    /**
     * Keyed by fully qualified class name; a second description with the same class name replaces
     * the entry here while both remain in the list.
     */
    private Map<String, WriterDescription> className2Writer;

    @Inject
    public WriterHandler(PluginController pluginController, FileTypeHandler fileTypeHandler) {
        this.pluginController = pluginController;
        this.fileTypeHandler = fileTypeHandler;

        className2Writer = new HashMap<String, WriterDescription>();
        writer = new ArrayList<WriterDescription>();
    }

    /**
     * Any registration that returns false aborts the whole load with a RuntimeException, and
     * IllegalArgumentExceptions from description constructors propagate too. A
     * PluginLifecycleException is only logged, so writers registered before it stay registered.
     */
    public void initializeHandler() {
        if (pluginController == null) {
            return;
        }
        try {
            Plugin plugin = pluginController.getPlugin("CorePlugin");

            ExtensionPoint ep = plugin.getExtensionPoint(EP);
            for (Extension extension : ep.getAvailableExtensions()) {
                // The declaring plugin's loader is passed on so the dataType and targetType class
                // names resolve against that plugin's classes.
                ClassLoader pluginLoader = pluginController.getPluginClassLoader(extension.getDeclaringPluginDescriptor());
                WriterDescription description = new WriterDescription(extension, fileTypeHandler, pluginLoader);
                if (!registerWriter(description)) {
                    throw new RuntimeException("Error while registering writer from extension [" + extension + "]");
                }
            }

            ep = plugin.getExtensionPoint(FILE_EP);
            for (Extension extension : ep.getAvailableExtensions()) {
                ClassLoader pluginLoader = pluginController.getPluginClassLoader(extension.getDeclaringPluginDescriptor());
                FileWriterDescription description = new FileWriterDescription(extension, fileTypeHandler, pluginLoader);
                // The static type of description selects the file-writer overload, so its duplicate
                // and file-type checks run here.
                if (!registerWriter(description)) {
                    throw new RuntimeException("A Writer with targetType " + description.getTargetType() + " and dataType "
                                    + description.getDataType() + " is already registered !");
                }
            }
        }
        catch (PluginLifecycleException e) {
            log.error("Unable to access Application Plugin !", e);
        }
    }

    /**
     * Rejects descriptions missing class name, data type, target type or name, throwing
     * IllegalArgumentException. Descriptions built from extensions are not checked in their
     * constructor, so this is where missing attributes surface.
     */
    public boolean registerWriter(WriterDescription newWriter) {
        if (newWriter.getClassName() == null) {
            throw new IllegalArgumentException(
                            "The Writer you register must define a class, but the ClassName is null! [" + writer + "]");
        }
        if (newWriter.getDataType() == null) {
            throw new IllegalArgumentException(
                            "The Writer you register must define a dataType, but the dataType is null! [" + writer + "]");
        }
        if (newWriter.getTargetType() == null) {
            throw new IllegalArgumentException(
                            "The Writer you register must define a targetType, but the targetType is null! [" + writer
                                            + "]");
        }
        if (newWriter.getName() == null) {
            throw new IllegalArgumentException(
                            "The Writer you register must define a Name, but the Name is null! [" + writer + "]");
        }

        // The index entry is written only after the list accepts the description, so both
        // structures stay in step.
        if (writer.add(newWriter)) {
            className2Writer.put(newWriter.getClassName(), newWriter);
            return true;
        }

        return false;
    }

    /**
     * Refuses a second file writer whose data type and FileType both equal an existing one,
     * logging and returning false. Writers without a file type never count as duplicates. The
     * FileType must list at least one extension, since the first is looked up.
     */
    public boolean registerWriter(FileWriterDescription newWriter) {
        if (newWriter.getFileType() == null) {
            throw new IllegalArgumentException(
                            "The Writer you register must define a FileType, but the FileType is null! [" + writer
                                            + "]");
        }

        for (WriterDescription writerDescription : writer) {
            // instanceof is tested before the cast, so plain writers sharing the data type are
            // skipped safely.
            if (writerDescription.getDataType().equals(newWriter.getDataType())
                            && writerDescription instanceof FileWriterDescription
                            && ((FileWriterDescription) writerDescription).getFileType().equals(
                                            newWriter.getFileType())) {
                log.error("A Writer with fileType " + newWriter.getFileType() + " and dataType "
                                + newWriter.getDataType() + " is already registered !");
                return false;
            }
        }
        String firstExtension = newWriter.getFileType().getExtensions().get(0);
        // The file type must still be known to the FileTypeHandler at registration time; otherwise
        // an IllegalArgumentException is thrown.
        if (fileTypeHandler.getFileType(firstExtension) == null) {
            String msg = "Writer uses FileType " + firstExtension + ", which is not registered !";
            throw new IllegalArgumentException(msg);
        }

        // The cast selects the base overload, which runs the common checks and stores the writer;
        // without it this method would call itself.
        return registerWriter((WriterDescription) newWriter);
    }

    /**
     * Returns a new instance for the first description whose target and data types both equal the
     * arguments, or null when none match.
     */
    public Writer getWriter(Type targetType, Type dataType) {
        for (WriterDescription writerDescription : writer) {
            if (writerDescription.getTargetType().equals(targetType)
                            && writerDescription.getDataType().equals(dataType)) {
                return getWriter(writerDescription);
            }
        }

        return null;
    }

    public FileWriter getWriter(String extension, Type dataType) {
        // A match needs a registered FileType equal to this one-extension FileType.
        FileType type = new FileType(Arrays.asList(extension));
        return getWriter(type, dataType);
    }

    public FileWriter getWriter(File file, Type dataType) {
        // Null from the handler means the file's type is unknown; a warning is logged and null
        // returned.
        FileType type = fileTypeHandler.getFileType(file);
        if (type == null) {
            log.warn("No FileType found for " + file);
            return null;
        }
        return getWriter(type, dataType);
    }

    /**
     * Only file writer descriptions are considered. The result is cast to FileWriter, so a
     * registered class that is not a FileWriter fails here with ClassCastException.
     */
    public FileWriter getWriter(FileType fileType, Type dataType) {
        for (WriterDescription writerDescription : writer) {
            if (writerDescription instanceof FileWriterDescription
                            && ((FileWriterDescription) writerDescription).getFileType().equals(fileType)
                            && writerDescription.getDataType().equals(dataType)) {
                return (FileWriter) getWriter(writerDescription);
            }
        }

        return null;
    }

    /**
     * Looks up by the class's name in the index, so only an exact class registered under that name
     * matches, not a subclass.
     */
    public <C extends Writer> C getWriter(Class<C> writerClass) {
        WriterDescription description = className2Writer.get(writerClass.getName());
        if (description == null) {
            log.error("No Writer " + writerClass + " registered !");
            return null;
        }
        return (C) getWriter(description);
    }

    /**
     * Descriptions built from an extension are instantiated through the plugin framework;
     * descriptions registered by hand have no extension, so their class is loaded by name through
     * AllPluginsClassLoader and obtained from InstanceFactory. Any failure is logged and yields
     * null rather than an exception.
     */
    public Writer getWriter(WriterDescription writerDescription) {
        if (writerDescription.getExtension() != null) {
            try {
                return (Writer) writerDescription.getExtension().createInstance();
            }
            catch (JpfException e) {
                log.error("Unable to create Writer for " + writerDescription.getExtension(), e);
                return null;
            }
        }

        try {
            Class<? extends Writer> writerClass = (Class<? extends Writer>) AllPluginsClassLoader.getInstance().loadClass(
                            writerDescription.getClassName());
            return InstanceFactory.getInstance().get(writerClass);
        }
        catch (Exception e) {
            log.error("unable to load writer class " + writerDescription.getClassName(), e);
            return null;
        }
    }

    public WriterDescription getWriterDescription(Class<? extends FileWriter> writerClass) {
        return getWriterDescription(writerClass.getName());
    }

    /**
     * Returns null when no writer is registered under that class name.
     */
    public WriterDescription getWriterDescription(String writerClass) {
        return className2Writer.get(writerClass);
    }

    /**
     * Read-only view of the live list, so later registrations show through it.
     */
    public List<WriterDescription> getWriter() {
        return Collections.unmodifiableList(writer);
    }

    public List<WriterDescription> getRegisteredWriterDescriptions() {
        return Collections.unmodifiableList(writer);
    }

    /**
     * Writer description tied to a FileType, which duplicate detection and file-based lookups
     * compare against.
     */
    public static class FileWriterDescription extends WriterDescription {

        private FileType fileType;

        FileWriterDescription() {
            super();
        }

        /**
         * The "fileType" attribute is resolved through the handler; an unknown value logs a
         * warning and throws IllegalArgumentException, which aborts initializeHandler.
         */
        FileWriterDescription(Extension extension, FileTypeHandler fileTypeHandler, ClassLoader loader) {
            super(extension, fileTypeHandler, loader);

            fileType = fileTypeHandler.getFileType(extension.get("fileType"));

            if (fileType == null) {
                String msg = "Writer uses FileType " + extension.get("fileType") + ", which is not registered !";
                WriterHandler.log.warn(msg);
                throw new IllegalArgumentException(msg);
            }
        }

        /**
         * The target type is fixed to File.class, so getWriter(Type, Type) finds these writers
         * with a File target.
         */
        public FileWriterDescription(String className, String name, String description, Type dataType, FileType fileType) {
            super(className, name, description, dataType, File.class);

            if (fileType == null) {
                throw new NullPointerException("You have to provide at least one FileType to create a WriterDescription");
            }
            this.fileType = fileType;
        }

        public FileType getFileType() {
            return this.fileType;
        }
    }

    /**
     * Describes one writer: its name, description, data and target types, class name and, when
     * loaded from a plugin, the extension used to create it.
     */
    public static class WriterDescription {

        private static Logger log = Logger.getLogger(WriterDescription.class);

        private String name;
        private String description;
        private Type dataType;
        private Type targetType;
        private Extension extension;
        private String className;

        WriterDescription() {}

        /**
         * Copies the "name", "description", "dataType", "targetType" and "class" attributes
         * without checking them; registerWriter performs the null checks.
         */
        WriterDescription(Extension extension, FileTypeHandler fileTypeHandler, ClassLoader loader) {
            this();
            this.extension = extension;
            this.name = extension.get("name");
            this.description = extension.get("description");
            this.dataType = TypeConverter.getType(extension.get("dataType"),loader);

            this.targetType = TypeConverter.getType(extension.get("targetType"),loader);

            this.className = extension.get("class");
        }

        /**
         * Throws NullPointerException for an empty or null class name or name and for null types.
         * A null description becomes an empty string, and the extension stays null so instances
         * are created by loading the class name.
         */
        public WriterDescription(String className, String name, String description,
                        Type dataType, Type targetType) {
            this();

            if (className == null || className.length() <= 0) {
                throw new NullPointerException("You have to provide a classname to create a WriterDescription");
            }

            if (name == null || name.length() <= 0) {
                throw new NullPointerException("You have to provide a name to create a WriterDescription");
            }

            if (dataType == null) {
                throw new NullPointerException("You have to provide a data Type to create a WriterDescription");
            }

            if (targetType == null) {
                throw new NullPointerException("You have to provide a target Type to create a WriterDescription");
            }
            this.className = className;
            this.name = name;
            this.dataType = dataType;
            this.targetType = targetType;

            this.description = description == null ? "" : description;
        }

        public String getName() {
            return this.name;
        }

        public String getDescription() {
            return this.description;
        }

        public Type getDataType() {
            return this.dataType;
        }

        public Type getTargetType() {
            return this.targetType;
        }

        public String getClassName() {
            return this.className;
        }

        public Extension getExtension() {
            return this.extension;
        }
    }
}
