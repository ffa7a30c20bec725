/*
 * Checks the application handler of a core built from the test plugin. It covers which
 * descriptions are collected, how they are filtered by type and data type, how singletons and
 * other applications are created and injected, how type handlers hear of later registrations and
 * which component factory new applications receive. The names and find helpers turn the handler's
 * lists into plain names or a single description, so assertions can compare contents and order.
 */
package appcore;

import static org.junit.Assert.*;

import appcore.application.Application;
import appcore.application.ApplicationComponent;
import appcore.application.ApplicationComponentFactory;
import appcore.application.ApplicationDescription;
import appcore.application.ApplicationHandler;
import appcore.testplugin.TestApplication;
import appcore.testplugin.TestTypeHandler;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.java.plugin.extension.InstanceFactory;
import org.junit.Test;

public class ApplicationsTest
{
    /**
     * Labels each component with its position's name; used to check that withComponentFactory
     * replaces the default factory.
     */
    public static class OtherFactory implements ApplicationComponentFactory
    {
        @Override
        public JComponent createComponent( Application application, ApplicationComponent.Position position, ApplicationComponent component )
        {
            return new JLabel( position.name( ) );
        }
    }

    private static List<String> names( List<ApplicationDescription> descriptions )
    {
        List<String> names = new ArrayList<String>( );
        for ( ApplicationDescription description : descriptions )
            names.add( description.getName( ) );
        return names;
    }

    /**
     * Returns the first description with the given name, or null; the tests call methods on the
     * result at once, so a missing name fails with a NullPointerException.
     */
    private static ApplicationDescription find( ApplicationHandler handler, String name )
    {
        for ( ApplicationDescription description : handler.getApplicationDescriptions( ) )
            if ( description.getName( ).equals( name ) )
                return description;
        return null;
    }

    @Test
    public void applicationsOfPluginsAreCollectedAndCreated( )
    {
        ApplicationCore core = ApplicationCoreTest.core( );
        ApplicationHandler handler = core.getApplicationHandler( );
        TestTypeHandler typeHandler = InstanceFactory.getInstance( ).get( TestTypeHandler.class );
        // During startup the type handler was told of Viewer and then Editor; Notes, which the
        // empty type filter below selects, is not among them.
        assertEquals( Arrays.asList( "Viewer", "Editor" ), typeHandler.heard );

        TestApplication editor = find( handler, "Editor" ).createInstance( );
        // createInstance leaves initialized at 2 and injects the same handler the core returns.
        assertEquals( 2, editor.initialized );
        assertSame( handler, editor.handler );
        final List<Object> changes = new ArrayList<Object>( );
        // Records each change as name=newValue, so the single entry below shows that rename fired
        // exactly one event.
        editor.addPropertyChangeListener( ( PropertyChangeEvent e ) -> changes.add( e.getPropertyName( ) + "=" + e.getNewValue( ) ) );
        editor.rename( "Draft" );
        assertEquals( Arrays.asList( "name=Draft" ), changes );
    }

    @Test
    public void descriptionsMatchTypesAndDataTypesWithTheCoreDefaults( )
    {
        ApplicationHandler handler = ApplicationCoreTest.core( ).getApplicationHandler( );
        // Asking for "visualise" and "weather" gives only Viewer, which carries both; an empty
        // type array gives only Notes; no argument gives all three in this order.
        assertEquals( Arrays.asList( "Viewer" ), names( handler.getApplicationDescriptions( "visualise", "weather" ) ) );
        assertEquals( Arrays.asList( "Notes" ), names( handler.getApplicationDescriptions( new String[0] ) ) );
        assertEquals( Arrays.asList( "Viewer", "Editor", "Notes" ), names( handler.getApplicationDescriptions( ) ) );
        // By data type, String selects Editor alone, while a null Type selects Viewer and Notes.
        assertEquals( Arrays.asList( "Editor" ), names( handler.getApplicationDescriptions( ( Type ) String.class ) ) );
        assertEquals( Arrays.asList( "Viewer", "Notes" ), names( handler.getApplicationDescriptions( ( Type ) null ) ) );

        ApplicationDescription viewer = find( handler, "Viewer" );
        assertEquals( "Shows a map", viewer.getDescription( ) );
        assertEquals( Arrays.asList( "weather", "visualise" ), viewer.getTypes( ) );
        // Viewer is not closable and is a singleton; Notes is the reverse and uses TestApplication
        // as its class.
        assertFalse( viewer.isClosable( ) );
        assertTrue( viewer.isSingleton( ) );
        ApplicationDescription notes = find( handler, "Notes" );
        assertTrue( notes.isClosable( ) );
        assertFalse( notes.isSingleton( ) );
        assertEquals( TestApplication.class, notes.getApplicationClass( ) );
    }

    @Test
    public void singletonsAreCreatedOnceAndOthersAnew( )
    {
        ApplicationHandler handler = ApplicationCoreTest.core( ).getApplicationHandler( );
        TestApplication viewer = find( handler, "Viewer" ).createInstance( );
        // A singleton returns the same instance on the second createInstance, and initialized
        // stays at 2, so it was not initialized again.
        assertSame( viewer, find( handler, "Viewer" ).createInstance( ) );
        assertEquals( 2, viewer.initialized );
        assertNotSame( find( handler, "Notes" ).createInstance( ), find( handler, "Notes" ).createInstance( ) );
        // A description built by hand and never registered still creates an initialized instance
        // injected with the core's handler.
        TestApplication byHand = new ApplicationDescription.Builder( "By hand", TestApplication.class ).build( ).createInstance( );
        assertEquals( 2, byHand.initialized );
        assertSame( handler, byHand.handler );
    }

    @Test
    public void typeHandlersHearLaterApplicationsAndDuplicatesAreRefused( )
    {
        ApplicationHandler handler = ApplicationCoreTest.core( ).getApplicationHandler( );
        TestTypeHandler typeHandler = InstanceFactory.getInstance( ).get( TestTypeHandler.class );
        ApplicationDescription radar = new ApplicationDescription.Builder( "Radar", TestApplication.class )
                .types( Arrays.asList( "weather", "map" ) ).build( );
        ApplicationDescription clock = new ApplicationDescription.Builder( "Clock", TestApplication.class )
                .types( Arrays.asList( "time" ) ).build( );
        // New names are accepted; a second "Radar", even without types, is refused with false, so
        // names must be unique.
        assertTrue( handler.registerApplication( radar ) );
        assertTrue( handler.registerApplication( clock ) );
        assertFalse( handler.registerApplication( new ApplicationDescription.Builder( "Radar", TestApplication.class ).build( ) ) );
        // Radar is added after what the type handler heard at startup while Clock is not, so only
        // descriptions with a matching type are passed on.
        assertEquals( Arrays.asList( "Viewer", "Editor", "Radar" ), typeHandler.heard );
    }

    @Test
    public void theBoundComponentFactoryMakesTheComponents( )
    {
        ApplicationHandler handler = ApplicationCoreTest.core( ).getApplicationHandler( );
        TestApplication notes = find( handler, "Notes" ).createInstance( );
        // Without withComponentFactory, applications get DefaultComponentFactory, which returns
        // the component's own JComponent for the given position.
        assertTrue( notes.factory instanceof DefaultComponentFactory );
        JLabel menu = new JLabel( "menu" );
        assertSame( menu, notes.factory.createComponent( notes, ApplicationComponent.Position.MENU, ( ) -> menu ) );

        // A second core built with OtherFactory; both Notes instances hold the same factory
        // object, so the factory is shared rather than made per application.
        handler = ApplicationCore.builder( ApplicationCoreTest.TEST_PLUGIN ).withComponentFactory( OtherFactory.class ).get( )
                .getApplicationHandler( );
        TestApplication first = find( handler, "Notes" ).createInstance( );
        assertTrue( first.factory instanceof OtherFactory );
        assertSame( first.factory, ( ( TestApplication ) find( handler, "Notes" ).createInstance( ) ).factory );
    }
}
