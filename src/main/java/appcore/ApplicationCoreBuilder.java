package appcore;

import appcore.application.ApplicationComponentFactory;

import com.google.inject.Module;
import com.google.inject.util.Modules;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.java.plugin.JpfException;
import org.java.plugin.PluginController;
import org.java.plugin.extension.InstanceFactory;

/**
 * This builder constructs a new instance of the core object.
 */

public class ApplicationCoreBuilder
{
    private static Logger                          log         = Logger.getLogger( ApplicationCoreBuilder.class );
    // the core plugin descriptor, absolute and relative resource path
    private final static String                    CORE_PLUGIN = "/META-INF/corePlugin.xml";
    /**
     * Class.getResource resolves a name without a leading slash against this class's package, not
     * the classpath root.
     */
    private final static String                    CORE_PLUGIN_REL = "META-INF/corePlugin.xml";
    /** The core we are building, don't create this by hand. **/          
    private ApplicationCore                        applicationCore;
    /** Additional modules for configuring **/
    private ArrayList<Module>                      modules;
    /** Modules overriding the default configuration **/
    private ArrayList<Module> configurationModule;
    /** Properties of the builder **/
    private Properties                             properties;
    /**
     * The core plugin descriptor is always the first entry. addPlugin appends after it.
     */
    private List<URL>                              corePlugins;
    /**
     * Starts with "plugins" and "Plugins", relative to the working directory. resetLocations
     * clears them.
     */
    private List<File>                             locations;

    /**
     * Flags which determines, what handler will be initialized.
     * 
     */
    public static enum Initialize
    {
        /** Initialize the file types handler. **/
        FileTypes,
        /** Initialize the Writer handler. **/
        Writer,
        /** Initialize the Reader handler. **/
        Reader,
        /** Initialize the Application handler. **/
        Applications,
    }

    /** Flags which handler will be initialized. If never set, all handlers will be initialized. **/
    private EnumSet<Initialize>                 init               = null;
    private String                                 applicationName;
    private String                                 vendorName;
    private LocalStorage                           localStorage;
    private Class<? extends ApplicationComponentFactory>  applicationComponentFactory   = DefaultComponentFactory.class;

    /**
     * Package-private; use ApplicationCore.builder. Throws NullPointerException when the core
     * descriptor is on neither resource path, so no builder exists without it.
     */
    ApplicationCoreBuilder( String applicationName, String vendorName )
    {
        this.vendorName = vendorName;
        this.applicationName = applicationName;
        localStorage = new LocalStorage( applicationName, vendorName );
        modules = new ArrayList<Module>( );
        corePlugins = new ArrayList<URL>( );
        locations = new ArrayList<File>( );
        configurationModule = new ArrayList<Module>( );
        URL core = getClass( ).getResource( CORE_PLUGIN );
        // fall back to the relative resource path
        if ( core == null )
        {
            core = getClass( ).getResource( CORE_PLUGIN_REL );
        }
        if ( core == null )
        {
            throw new NullPointerException( "Core plugin could not be loaded !" );
        }
        corePlugins.add( core );
        // default locations
        addLocation( new File( "plugins" ) );
        // Both spellings are registered because names differ on case-sensitive file systems.
        addLocation( new File( "Plugins" ) );
    }

    /**
     * Add a additional Module to the core.
     * 
     * Use this method to load modules with the help of the guice framework.
     * 
     * @param module
     *            google guice module
     * @return ApplicationCoreBuilder
     */
    public ApplicationCoreBuilder addModule( Module module )
    {
        modules.add( module );
        return this;
    }

    /**
     * Enable the Initialization of specific handlers while instantiating the
     * core.
     * 
     * Use this if you want to enable the initialization of specific handler, so
     * you neet always to set them to initialized if you request them.
     * 
     * You may call this method multiple time with different arguments.
     * 
     * If the argument is null on the first call, an empty set will be
     * created, so no handler will be initialized.
     *  
     * @param i Enabeled handler.
     * @return a reference to the current builder.
     */

    public ApplicationCoreBuilder initialize( Initialize i )
    {
        // Null means "initialize all". The first call switches to an explicit set, so only the
        // flags passed from then on are initialized.
        if ( init == null )
        {
            init = EnumSet.noneOf( Initialize.class );
            if ( i == null )
            {
                // The set is already empty. A null first argument therefore means "initialize
                // none".
                init.clear( );
            } else
            {
                init.add( i );
            }
        } else
        {
            // EnumSet rejects null, so a null argument after the first call throws
            // NullPointerException.
            init.add( i );
        }
        return this;
    }

    /**
     * Adds a property.
     * 
     * @param key Key of the property.
     * @param value Value of the property.
     * @return a reference to the current builder.
     */

    public ApplicationCoreBuilder set( String key, String value )
    {
        // "jpf.plugindir" is reserved because get() overwrites it. A null key fails on equals, and
        // a null value fails in setProperty.
        if ( key.equals( "jpf.plugindir" ) )
        {
            String msg = "Do not register plugin location via properties. Use the addPlugin or addLocation methods!";
            log.warn( msg );
            throw new RuntimeException( msg );
        }
        if ( properties == null )
            properties = new Properties( );
        properties.setProperty( key, value );
        return this;
    }

    /**
     * Adds a Properties to the current properties. If some key exists twice. It
     * will be overrided.
     * 
     * @param properties
     *            A properties object.
     * @return a reference to the current builder.
     */

    public ApplicationCoreBuilder set( Properties properties )
    {
        // Keys are copied one by one. If a reserved key comes up, the keys copied before it stay
        // set when the exception is thrown.
        for ( Object o : properties.keySet( ) )
        {
            if ( o.equals( "jpf.plugindir" ) )
            {
                String msg = "Do not register plugin location via properties. Use the addPlugin or addLocation methods!";
                log.warn( msg );
                throw new RuntimeException( msg );
            }
            if ( this.properties == null )
                this.properties = new Properties( );
            this.properties.put( o, properties.get( o ) );
        }
        return this;
    }

    /**
     * Adds a plugin to the current known plugins.
     * 
     * The URL must be a "plugin.xml" which shall be load. Use this if you have
     * a specific plugin packed into a jar and you want to load it.
     * 
     * @param plugin
     *            URL to the plugin
     * @return Current Builder.
     */

    public ApplicationCoreBuilder addPlugin( URL plugin )
    {
        // Null is rejected here, unlike in addLocation.
        if ( plugin == null )
            throw new NullPointerException( "Null not allowed as Plugin URL!" );
        corePlugins.add( plugin );
        return this;
    }

    /**
     * Adds a location to the current known locations
     * 
     * <p>
     * <b>Warning:</b> Default locations will be initialized automatically
     * with the builder.</p>
     * 
     * The File must be a directory which will be scanned. The standard
     * plugin locations are $CWD/plugins/ $CWD/Plugins. You can overwrite these
     * locations by yourself.
     * 
     * 
     * @param location
     *            Location of plugins directory
     * @return Reference to current builder
     * @see ApplicationCoreBuilder#resetLocations()
     */
    public ApplicationCoreBuilder addLocation( File location )
    {
        // Neither null nor duplicates are checked; every entry is passed on to registerLocation.
        locations.add( location );
        return this;
    }

    /**
     * Additional configuration module. This module will overwrite the default configuration.
     * 
     * @param configureModule module overriding the default bindings
     * @return Reference to current builder
     */
    public ApplicationCoreBuilder withConfiguration(Module configureModule)
    {
        // Equal modules are added only once, and insertion order is kept for Modules.override.
        if ( configurationModule.contains( configureModule ) == false )
            configurationModule.add( configureModule );
        return this;
    }
    
    /**
     * @return Localstorage instance for the build application core.
     */
    public LocalStorage getLocalStorage()
    {
        return localStorage;
    }
    /**
     * Set a new component factory which creates visual components for the application.
     * @param factoryClass New component factory class.
     * @return Reference to current builder.
     */
    public ApplicationCoreBuilder withComponentFactory(Class<? extends ApplicationComponentFactory> factoryClass)
    {
        // Not checked for null; the class is bound as a singleton in DefaultApplicationCoreModule.
        this.applicationComponentFactory = factoryClass;
        return this;
    }
    
    /**
     * Builds the "Application Core" if it wasn't build before. Otherwise will return the existing.
     * 
     * @return Initialized Application core.
     */
    public ApplicationCore get( )
    {
        // Builds only once. Changes made to the builder after the first call have no effect on the
        // returned core.
        if ( applicationCore == null )
        {
            Properties pluginConf = new Properties( );
            // add properties
            if ( properties != null )
            {
                for ( Map.Entry<Object, Object> entry : properties.entrySet( ) )
                {
                    pluginConf.put( entry.getKey( ), entry.getValue( ) );
                }
            }
            // Forced empty over any user value, so plugin locations come only from the lists
            // registered below.
            pluginConf.setProperty( "jpf.plugindir", "" );
            Module defConf = new DefaultApplicationCoreModule(applicationComponentFactory);
            // Bindings in the configuration modules replace the matching default bindings.
            Module configureModule = Modules.override( defConf ).with(configurationModule);
            // Goes first in the module list. It is added only once because this block runs only on
            // the first call.
            modules.add( 0,configureModule);
            PluginController pluginController = PluginController.create( pluginConf, modules );
            // loads all known plugins
            try
            {
                // A failure here is only logged. The core is still created, and registerLocation
                // is skipped if registerPlugins throws.
                pluginController.registerPlugins( corePlugins.toArray( new URL[ corePlugins.size( ) ] ) );
                // register the search locations
                pluginController.registerLocation( locations.toArray( new File[ locations.size( ) ] ) );
            } catch ( JpfException e )
            {
                log.fatal( "Error while collecting plugins! " + e );
            }
            // ApplicationCore is @Singleton, so this is the injector's single core.
            applicationCore = InstanceFactory.getInstance( ).get( ApplicationCore.class );
            // A new LocalStorage built from the same names, separate from the instance this
            // builder's getLocalStorage returns.
            applicationCore.setLocalStorage(new LocalStorage(applicationName,vendorName));
            // Null means initialize() was never called, so every handler is initialized.
            if ( init == null )
                init = EnumSet.allOf( Initialize.class );
            // EnumSet iterates in declaration order (FileTypes, Writer, Reader, Applications),
            // whatever order initialize() was called in.
            for ( Initialize i : init )
            {
                switch ( i )
                {
                case Writer:
                    applicationCore.initializeWriterhandler( );
                    break;
                case Reader:
                    applicationCore.initializeReaderHandler( );
                    break;
                case Applications:
                    applicationCore.initializeApplicationHandler( );
                    break;
                case FileTypes:
                    applicationCore.initializeFileTypeHandler( );
                    break;
                }
            }
        }
        return applicationCore;
    }
    
   
    /**
     * Resets all locations which scanned for plugin.xml.
     * @return Reference to current builder.
     */
    public ApplicationCoreBuilder resetLocations()
    {
        locations.clear();
        return this;
    }
}
