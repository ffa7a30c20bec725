package appcore.application;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.apache.log4j.Logger;
import org.java.plugin.JpfException;
import org.java.plugin.extension.InstanceFactory;
import org.java.plugin.registry.Extension;

/**
 * Bean for the JPF extension of type "Application".
 * 
 * A ApplicationDescription describe the content of the extension plus the
 * interface and additional information.
 * 
 * <p>
 * <b>Important:</b>Use the <code>createInstance</code> method for creating the
 * correct instances according to the singleton value.
 * </p>
 */
public class ApplicationDescription
{

    private Logger log = Logger.getLogger( ApplicationDescription.class );

    /** Name which shall be shown to the user **/
    private String name;
    /** Short description **/
    private String description;
    /** Image **/
    private Icon icon;
    /** Class of the applications **/
    private Class<? extends Application> applicationClass;
    /** can the application be closed, default is closable. **/
    private boolean closable = true;
    /** is this a singleton class **/
    private boolean singleton = false;
    /** all extension parameter of type "type" **/
    private List<String> types;
    /** jpf extension **/
    private Extension extension;
    /** Singleton instance **/
    private WeakReference singletonInstance;
    /** Describes the type of the data container **/
    private Type dataType = null;


    /**
     * Private Constructor.
     * 
     * @param builder Builder for the constructor.
     */
    private ApplicationDescription( Builder builder )
    {
        // name and class are always needed
        if ( builder.name == null )
            throw new NullPointerException( "Null name for applicaiton description not allowed! " + builder );
        // The name and class are required; they drive equals and hashCode.
        if ( builder.applicationClass == null )
            throw new NullPointerException( "Null class for applicaiton description not allowed! " + builder );
        extension = builder.extension;
        name = builder.name;
        applicationClass = builder.applicationClass;
        // Description defaults to an empty string and types to an empty list. Icon and dataType
        // may stay null.
        description = builder.description != null ? builder.description : "";
        icon = builder.icon;
        closable = builder.closable;
        singleton = builder.singleton;
        // The builder's list is kept by reference, so later changes to it show through getTypes.
        types = builder.types != null ? builder.types : new ArrayList<String>( );
        dataType = builder.dataType;
    }

    /**
     * The name which will be shown to the user.
     * 
     * @return name name.
     */
    public String getName( )
    {
        return name;
    }

    /**
     * Description of application.
     * 
     * @return the description. Text shouldn't exceed 80 characters per line.
     */
    public String getDescription( )
    {
        return description;
    }

    /**
     * Icon.
     * 
     * @return the icon, may be null.
     */
    public Icon getIcon( )
    {
        return icon;
    }

    /**
     * Class of the Application. It's possible, that this class is not an
     * concrete implementation of "appcore.application.Application". In this
     * case you have to create the instance via the reflect api.
     * 
     * @return Class of this Application.
     */
    public Class<? extends Application> getApplicationClass( )
    {
        return applicationClass;
    }

    /**
     * Can the application be closed?
     * 
     * @return true if it was closable, default value is true.
     */
    public boolean isClosable( )
    {
        return closable;
    }

    /**
     * Is only one instance of the application kept?
     * 
     * @return true if the application is a singleton.
     */
    public boolean isSingleton( )
    {
        return singleton;
    }

    /**
     * Return a reference to the JPF extension. The Extension should be from
     * type Application.
     * 
     * @return Application
     */
    public Extension getExtension( )
    {
        return extension;
    }

    /**
     * All defined type for that the application is registered.
     * 
     * An Application can define multiple types for registration.
     * 
     * @return Unmodifiable List with all types.
     */
    public List<String> getTypes( )
    {
        return Collections.unmodifiableList( types );
    }

    /**
     * Type of the data container, which is provided by the Application.
     * 
     * The dataType is the type of the {@link Application#getData()} field. It's
     * needed for to get the correct data container from a loader and the need
     * for persistence. Determined by the applications implementation. The
     * return value can be null.
     * 
     * @return Type of the data container or null.
     */
    public Type getDataType( )
    {
        return dataType;
    }

    /**
     * Default method for creating instances of the application objects.
     * 
     * @return an object, created due to the singleton property. The created
     * object will be initialized.
     */
    public <T extends Application> T createInstance( )
    {
        // The cached instance is held weakly and read once. Once it is collected, a new instance
        // is created and initialized.
        Object cached = isSingleton( ) && singletonInstance != null ? singletonInstance.get( ) : null;
        if ( cached != null )
        {
            return ( T ) cached;
        }
        Application app = null;
        // With an extension, JPF creates the instance; otherwise the InstanceFactory resolves
        // applicationClass. A JpfException is logged and rethrown unchecked.
        if ( extension != null )
        {
            try
            {
                app = ( Application ) extension.createInstance( );
            } catch ( JpfException e )
            {
                log.error( "Error while creating instance from Application Extension " + extension
                        + "! Check class " + extension.get( "class" ), e );
                throw new RuntimeException( e );
            }
        } else
        {
            // get via generic type
            app = InstanceFactory.getInstance( ).get( applicationClass );
        }
        // save for later reuse
        if ( isSingleton( ) )
        {
            // Cached before init runs. Later calls return it without calling initResources or init
            // again.
            singletonInstance = new WeakReference<Object>( app );
        }
        // initialize resources and gui
        app.initResources( );
        // Only new instances reach here: initResources first, then init.
        app.init( );
        return ( T ) app;
    }

    /**
     * Equality uses only the class and name. A second description differing only in types or icon
     * counts as a duplicate in registerApplication.
     */
    @Override
    public boolean equals( Object obj )
    {
        if ( obj instanceof ApplicationDescription )
        {
            ApplicationDescription other = ( ApplicationDescription ) obj;
            return other.getApplicationClass( ).equals( getApplicationClass( ) )
                    && getName( ).equals( other.getName( ) );
        }
        return false;
    }

    @Override
    public int hashCode( )
    {
        // Uses the same two fields as equals, so equal descriptions hash alike.
        return getName( ).hashCode( ) ^ getApplicationClass( ).hashCode( );
    }

    /**
     * Builder for ApplicationDescription.
     * 
     * Name and the class of the descriptor cannot be null, all others can be
     * null. The given values will be used.
     */
    public static class Builder
    {
        // required parameters
        final String name;
        final Class<? extends Application> applicationClass;
        // non required parameters;
        Icon icon;
        String description;
        boolean closable;
        boolean singleton;
        List<String> types;
        Extension extension;
        Type dataType;

        /**
         * Creates a new builder and initializes the ApplicationDescriptor with
         * the values of the given extension. Following values were taken: name,
         * class(ClassParam), icon, description, closable, singleton, dataType
         * and types("type" parameters). Other values must be set via the builder.
         * 
         * @param extension Extension of type "Application"
         */
        public Builder( Extension extension )
        {
            // "closable" and "singleton" must resolve to non-null Booleans; a null fails on
            // unboxing with NullPointerException.
            this( extension.get( "name" ), ( Class<? extends Application> ) extension.get( "class", Class.class ) );
            this.extension = extension;
            icon( ( Icon ) extension.get( "icon", Icon.class ) );
            description( extension.get( "description" ) );
            closable( ( Boolean ) extension.get( "closable", Boolean.class ) );
            singleton( ( Boolean ) extension.get( "singleton", Boolean.class ) );
            dataType( ( Type ) extension.get( "dataType", Type.class ) );
            // Empty and null "type" values are skipped. The builder owns this list.
            types = new ArrayList<String>( );
            for ( Extension.Parameter p : extension.getParameters( "type" ) )
            {
                if ( p.rawValue( ) != null && p.rawValue( ).length( ) > 0 )
                    types.add( p.rawValue( ) );
            }
        }

        /**
         * Nothing is checked here; build() rejects a null name or class. Through this builder,
         * closable and singleton default to false.
         */
        public Builder( String name, Class<? extends Application> appClass )
        {
            this.name = name;
            applicationClass = appClass;
        }

        public Builder description( String description )
        {
            this.description = description;
            return this;
        }

        public Builder icon( Icon icon )
        {
            this.icon = icon;
            return this;
        }

        public Builder closable( boolean closable )
        {
            this.closable = closable;
            return this;
        }

        public Builder singleton( boolean singleton )
        {
            this.singleton = singleton;
            return this;
        }

        /**
         * Stored as given, without copying; null becomes an empty list in build().
         */
        public Builder types( List<String> types )
        {
            this.types = types;
            return this;
        }
        
        public Builder dataType(Type dataType) 
        {
            this.dataType = dataType;
            return this;
        }

        /**
         * Build a fresh ApplicationDescription from the options set.
         * @return a new ApplicationDescription
         */
        public ApplicationDescription build( )
        {
            // Each call creates a new description. It throws NullPointerException if the name or
            // class is null.
            return new ApplicationDescription( this );
        }

        @Override
        public String toString( )
        {
            return "Builder{" + "name='" + name + '\'' + ", applicationClass=" + applicationClass + ", icon=" + icon
                    + ", description='" + description + '\'' + ", closable=" + closable + ", singleton=" + singleton
                    + ", types=" + types + ", extension=" + extension + ", dataType=" + dataType + '}';
        }
    }
}
