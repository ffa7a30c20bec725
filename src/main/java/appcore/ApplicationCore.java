package appcore;

import appcore.application.ApplicationHandler;
import appcore.io.FileTypeHandler;
import appcore.io.ReaderHandler;
import appcore.io.WriterHandler;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.net.URL;

import org.java.plugin.PluginController;

/**
 * Main class for certain Core functions.
 */
@Singleton
public final class ApplicationCore
{
    /**
     * Same id that ApplicationHandler looks up as the core plugin; both must stay equal.
     */
    public final static String    CORE_PLUGIN    = "CorePlugin";
    private final PluginController pluginController;
    // handler
    private FileTypeHandler       fileTypeHandler;
    private ReaderHandler         readerHandler;
    private WriterHandler         writerHandler;
    private ApplicationHandler    applicationHandler;
    // local storage 
    private LocalStorage          localStorage;

    /**
     * Guice calls this private constructor. Handlers are only stored here and stay uninitialized
     * until one of the initialize methods runs.
     */
    @Inject
    private ApplicationCore( PluginController pluginController, FileTypeHandler fileTypeHandler, ReaderHandler readerHandler, WriterHandler writerHandler,
                             ApplicationHandler applicationHandler )
    {
        this.pluginController = pluginController;
        this.fileTypeHandler = fileTypeHandler;
        this.readerHandler = readerHandler;
        this.writerHandler = writerHandler;
        this.applicationHandler = applicationHandler;
    }

    /**
     * Initializes all handler.
     * 
     * Call this method right after the creation of the instance, before you
     * access the handlers.
     */
    public void initializeAllHandler( )
    {
        // Runs file types, reader, writer, then application. The builder's get() runs writer
        // before reader, because it follows the enum's declaration order.
        initializeFileTypeHandler( );
        initializeReaderHandler( );
        initializeWriterhandler( );
        initializeApplicationHandler( );
    }

    /**
     * Initizalize the application handler, must be called by hand.
     */

    public void initializeApplicationHandler( )
    {
        // Fills the application list and notifies the type handlers. Calling it twice scans the
        // plugins again, and the duplicate descriptions are rejected.
        applicationHandler.initialzieHandler( );
    }

    /**
     * Initizalize the writer handler, must be called by hand.
     */

    public void initializeWriterhandler( )
    {
        writerHandler.initializeHandler( );
    }

    /**
     * Initizalize the reader handler, must be called by hand.
     */

    public void initializeReaderHandler( )
    {
        readerHandler.initializeHandler( );
    }

    /**
     * Initizalize the file type handler, must be called by hand.
     */

    public void initializeFileTypeHandler( )
    {
        fileTypeHandler.initializeHandler( );
    }

    /**
     * Returns the plugin controller.
     * 
     * @return PluginController
     */

    public PluginController getPluginController( )
    {
        return pluginController;
    }

    /**
     * Returns the file type handler.
     * 
     * @return FileTypeHandler
     */

    public FileTypeHandler getFileTypeHandler( )
    {
        return fileTypeHandler;
    }

    /**
     * Returns the reader handler.
     * 
     * @return ReaderHandler
     */

    public ReaderHandler getReaderHandler( )
    {
        return readerHandler;
    }

    /**
     * Returns the writer handler.
     * 
     * @return WriterHandler
     */

    public WriterHandler getWriterHandler( )
    {
        return writerHandler;
    }

    /**
     * Returns the application handler.
     * 
     * @return ApplicationHandler
     */

    public ApplicationHandler getApplicationHandler( )
    {
        return applicationHandler;
    }

    /**
     * Returns a new builder.
     * 
     * @param applicationName Name of the application.
     * @param vendorName Name of the vender.
     * @return ApplicationCoreBuilder
     */

    public static ApplicationCoreBuilder builder( String applicationName, String vendorName )
    {
        return new ApplicationCoreBuilder( applicationName, vendorName );
    }

    /**
     * A test builder.
     * 
     * @param corePlugin URL of an additional plugin to register
     * @return ApplicationCoreBuilder
     */
    public static ApplicationCoreBuilder builder( URL corePlugin )
    {
        // Both names are "Test", so the local storage is keyed on those. The given plugin is
        // registered in addition to the default core plugin descriptor.
        ApplicationCoreBuilder b = new ApplicationCoreBuilder( "Test", "Test" );
        b.addPlugin( corePlugin );
        return b;
    }

    /**
     * Package-private: only the builder's get() sets this, after the injector creates the core.
     */
    void setLocalStorage(LocalStorage localStorage)
    {
        this.localStorage = localStorage;
    }

    /**
     * Returns the local storage. 
     * @return the local storage
     */
    public LocalStorage getLocalStorage()
    {
        // Null if the core was obtained without going through ApplicationCoreBuilder.get().
        return localStorage;
    }
}
