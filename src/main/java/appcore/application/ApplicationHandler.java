package appcore.application;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.java.plugin.Plugin;
import org.java.plugin.PluginController;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;

/**
 * Handler class for Applications
 * 
 * PluginController will be injected. After instantiating, the obejct must be
 * initialized with the help of the initialzieHandler method. During this call
 * the ApplicationHandler will fire during the registration every
 * ApplicationTypeHandler.
 * <p>
 * Example implementation of a ApplicationTypeHandler gotta look like: <br/>
 * 
 * <pre>
 *   <code>
 *       void register(ApplicationHandler handler)
 *       {
 *           handler.registerTypeHandler( this );
 *           // do some other stuff
 *       }
 *       public List &lt;String&gt getTypes()
 *       {
 *       //return all needed ApplicationDescription.getTypes() values 
 *       }
 * 
 *       public void handle( List &lt;ApplicationDescription&gt; applications )
 *       {
 *           // add a menu entry or something to a JmenuBar
 *       }
 *   </code>
 * </pre>
 * 
 * <br/>
 * </p>
 * 
 */
@Singleton
public class ApplicationHandler
{

    /**
     * Must equal ApplicationCore.CORE_PLUGIN; both extension points below are declared by that
     * plugin.
     */
    private static final String PLUGIN = "CorePlugin";
    private static final String APPLICATION_EP = "Application";
    private static final String TYPE_EP = "ApplicationTypeHandler";

    private Logger log = Logger.getLogger( ApplicationHandler.class );

    private List<ApplicationDescription> applicationDescriptions;
    private List<ApplicationTypeHandler> typeHandler;

    private PluginController controller;

    /**
     * Constructor for ApplicationHandler.
     * @param controller . Must be initialized and started before.
     */
    @Inject
    public ApplicationHandler( PluginController controller )
    {
        this.controller = controller;
        applicationDescriptions = new ArrayList<ApplicationDescription>( );
        typeHandler = new ArrayList<ApplicationTypeHandler>( );
    }

    /**
     * Initializes the handler for operation. Collects ApplicationDescriptions
     * form plugins and registers them. Registers in the plugins at extension
     * point "type" ApplicationTypeHandler with the type property of "extension"
     * ApplicationDescription.
     */
    public void initialzieHandler( )
    {
        // Without a controller nothing is registered, and nothing is reported.
        if ( controller == null )
            return;
        try
        {
            Plugin p = controller.getPlugin( PLUGIN );
            ExtensionPoint typeEP = p.getExtensionPoint( TYPE_EP );
            // Type handlers are registered before applications, so each handler is notified of
            // every extension application as it is registered.
            for ( Extension typeE : typeEP.getAvailableExtensions( ) )
            {
                // The declaring plugin is activated before its extension instance is created.
                controller.activatePlugin( typeE.getDeclaringPluginDescriptor( ) );
                registerTypeHandler( ( ApplicationTypeHandler ) typeE.createInstance( ) );
            }

            // register applications plugins
            ExtensionPoint ep = p.getExtensionPoint( APPLICATION_EP );
            for ( Extension extension : ep.getAvailableExtensions( ) )
            {
                controller.activatePlugin( extension.getDeclaringPluginDescriptor( ) );
                ApplicationDescription desc = new ApplicationDescription.Builder( extension ).build( );
                registerApplication( desc );
            }
        } catch ( Exception e )
        {
            // Any failure ends the whole scan. Handlers and applications registered before it stay
            // registered.
            log.error( "Error while collecting applications!", e );
        }
    }

    /**
     * Register a new type handler. Sends at once all known application to the
     * TypeHandler.
     * 
     * @param handler
     *            lisnter to be added.
     * @return true if the handler was added
     */
    public boolean registerTypeHandler( ApplicationTypeHandler handler )
    {
        // ArrayList.add always returns true, so the same handler can be registered twice and is
        // then notified twice.
        if ( typeHandler.add( handler ) )
        {
            // Matches applications whose types contain all of the handler's types. For a handler
            // with no types, only untyped applications match here.
            List<ApplicationDescription> list = getApplicationDescriptions( handler.getTypes( ).toArray(
                    new String[0] ) );
            // handle is never called with an empty list.
            if ( list != null && list.size( ) > 0 )
                handler.handle( list );
            return true;
        }
        return false;
    }

    /**
     * Register a new Application. Registration will fire all matching type
     * handler.
     * 
     * @param description
     *            application to be registered
     * @return true if the application does not already exist
     */
    public boolean registerApplication( ApplicationDescription description )
    {
        // Duplicates by equals (same name and class) are dropped, and handlers are not notified of
        // them.
        if ( !applicationDescriptions.contains( description ) )
        {
            applicationDescriptions.add( description );
            // notify type handlers whose types are all declared by the application
            for ( ApplicationTypeHandler handler : typeHandler )
            {
                // As in registerTypeHandler, a handler with no types matches only untyped
                // applications.
                if ( description.getTypes( ).containsAll( handler.getTypes( ) )
                        && ( handler.getTypes( ).size( ) > 0 || description.getTypes( ).size( ) == 0 ) )
                    handler.handle( Arrays.asList( description ) );
            }
            return true;
        }
        return false;
    }

    /**
     * Returns all registered ApplicationDescriptions.
     * 
     * The list is an unmodifiable view.
     * 
     * @return List of registered ApplicationDescriptions.
     */
    public List<ApplicationDescription> getApplicationDescriptions( )
    {
        // A live view: later registrations show through it.
        return Collections.unmodifiableList( applicationDescriptions );

    }

    /**
     * Returns registered ApplicationDescriptions. The ApplicationDescriptions
     * must contain all of the given types.
     * 
     * If no or null types were given, all ApplicationDescriptions will be
     * returned with no declared types.
     * 
     * The list is a new copy.
     * 
     * @param types
     *            Required types for query.
     * 
     * @return List of registered ApplicationDescriptions with the correct
     * corelation.
     */
    public List<ApplicationDescription> getApplicationDescriptions( String... types )
    {
        ArrayList<ApplicationDescription> list = new ArrayList<ApplicationDescription>( );

        // No types selects only applications with no declared types, not all of them.
        if ( types == null || types.length == 0 )
        {
            for ( ApplicationDescription description : applicationDescriptions )
            {
                if ( description.getTypes( ).size( ) == 0 )
                    list.add( description );
            }
        } else
        {
            // Example: ("weather", "visualise") matches an application with types [weather,
            // visualise, map] but not one with [weather].
            List<String> typeList = Arrays.asList( types );
            for ( ApplicationDescription description : applicationDescriptions )
            {
                if ( description.getTypes( ).containsAll( typeList ) )
                    list.add( description );
            }
        }
        return list;
    }

    /**
     * Returns registered ApplicationDescription. The dataType must be equal to
     * the type from ApplicationDescription. If null was given as dataType all
     * ApplicationDescriptions are returned which declares no data type.
     * 
     * @param type data type to look for, may be null
     * 
     * @return List of registered ApplicationDescriptions with the dataType or
     * all with no dataType type.
     */
    public List<ApplicationDescription> getApplicationDescriptions( Type type )
    {
        ArrayList<ApplicationDescription> list = new ArrayList<ApplicationDescription>( );
        for ( ApplicationDescription description : applicationDescriptions )
        {
            // A null type selects applications without a dataType; any other type needs
            // Type.equals to match.
            if ( description.getDataType( ) == null && type == null )
            {
                list.add( description );
            } else if ( description.getDataType( ) != null && description.getDataType( ).equals( type ) )
            {
                list.add( description );
            }
        }
        return list;
    }
}
