/*
 * Tests the building of an ApplicationCore from a plugin manifest URL. It covers which plugin
 * locations and handlers are loaded, how set values and extra bindings reach the injector, how
 * overlapping file types merge, and how local storage writes, reads and deletes. The core helper
 * builds a core from testPlugin.xml with default options on each call.
 */
package appcore;

import static org.junit.Assert.*;

import appcore.ApplicationCoreBuilder.Initialize;
import appcore.io.FileType;
import appcore.io.FileTypeHandler;
import appcore.worker.WorkerHandler;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;

import org.java.plugin.extension.InstanceFactory;
import org.junit.Test;

public class ApplicationCoreTest
{
    public static final URL TEST_PLUGIN = ApplicationCoreTest.class.getResource( "/testPlugin.xml" );

    public static ApplicationCore core( )
    {
        return ApplicationCore.builder( TEST_PLUGIN ).get( );
    }

    /**
     * Created through the core's injector; its text field receives the value set under "greeting"
     * on the builder.
     */
    static class Greeting
    {
        @Inject
        @Named( "greeting" )
        String text;
    }

    @Test
    public void startsTheCoreWithPluginsFromUrlsAndFolders( )
    {
        // resetLocations clears the plugin locations before the test folder is added, so the
        // assertions cover plugins from that folder together with the URL's plugin.
        ApplicationCore core = ApplicationCore.builder( TEST_PLUGIN ).resetLocations( )
                .addLocation( new File( "src/test/resources/plugins" ) ).get( );
        assertNotNull( core.getFileTypeHandler( ).getFileType( "txt" ) );
        assertNotNull( core.getFileTypeHandler( ).getFileType( "csv" ) );
        assertNotNull( core.getReaderHandler( ).getReader( "txt", String.class ) );
        assertEquals( 2, core.getApplicationHandler( ).getApplicationDescriptions( "weather" ).size( ) );
        assertNotNull( core.getLocalStorage( ) );
    }

    @Test
    public void initializesOnlyTheChosenHandlers( )
    {
        // With only FileTypes chosen, file types are loaded but the application handler stays
        // empty.
        ApplicationCore core = ApplicationCore.builder( TEST_PLUGIN ).initialize( Initialize.FileTypes ).get( );
        assertNotNull( core.getFileTypeHandler( ).getFileType( "txt" ) );
        assertTrue( core.getApplicationHandler( ).getApplicationDescriptions( "weather" ).isEmpty( ) );
    }

    @Test
    public void configurationAndPropertiesReachTheInjector( )
    {
        // A pool of one thread, bound as an instance, so the injector must return this very
        // object.
        final WorkerHandler worker = new WorkerHandler( 1 );
        ApplicationCore.builder( TEST_PLUGIN ).set( "greeting", "hello" )
                .withConfiguration( binder -> binder.bind( WorkerHandler.class ).toInstance( worker ) ).get( );
        assertSame( worker, InstanceFactory.getInstance( ).get( WorkerHandler.class ) );
        assertEquals( "hello", InstanceFactory.getInstance( ).get( Greeting.class ).text );
        try
        {
            // set refuses the jpf.plugindir key at once, with a message that points to
            // addLocation; get is never reached.
            ApplicationCore.builder( TEST_PLUGIN ).set( "jpf.plugindir", "plugins" );
            fail( "jpf.plugindir must be refused" );
        } catch ( RuntimeException e )
        {
            assertTrue( e.getMessage( ).contains( "addLocation" ) );
        }
    }

    @Test
    public void mergesOverlappingFileTypesAndFindsThemByExtensionAndFile( )
    {
        FileTypeHandler types = core( ).getFileTypeHandler( );
        FileType text = types.getFileType( "txt" );
        // The overlapping txt declarations come merged into one list in the order asc, text, txt,
        // with one name and description.
        assertEquals( Arrays.asList( "asc", "text", "txt" ), text.getExtensions( ) );
        assertEquals( "Text", text.getName( ) );
        assertEquals( "Plain text", text.getDescription( ) );
        // Lookup by extension ignores surrounding spaces; lookup by file takes the last extension,
        // so notes.old.txt maps to Text and README, with no dot, maps to nothing.
        assertSame( text, types.getFileType( " asc " ) );
        assertSame( text, types.getFileType( new File( "notes.old.txt" ) ) );
        assertNull( types.getFileType( new File( "README" ) ) );
        assertNull( types.getFileType( "xyz" ) );
    }

    @Test
    public void localStorageWritesReadsAndDeletes( ) throws Exception
    {
        LocalStorage storage = core( ).getLocalStorage( );
        // The directory follows the user.home/.vendor/application pattern, with "Test" for both
        // names.
        assertEquals( new File( System.getProperty( "user.home" ), ".Test/Test" ), storage.getDirectory( ) );
        try ( OutputStream out = storage.write( "notes/today.txt" ) )
        {
            out.write( "hello".getBytes( "UTF-8" ) );
        }
        assertTrue( storage.exists( "notes/today.txt" ) );
        try ( InputStream in = storage.read( "notes/today.txt" ) )
        {
            byte[] data = new byte[5];
            assertEquals( 5, in.read( data ) );
            assertEquals( "hello", new String( data, "UTF-8" ) );
        }
        assertTrue( storage.delete( "notes/today.txt" ) );
        assertFalse( storage.exists( "notes/today.txt" ) );
        // A second delete of the same file returns false instead of throwing.
        assertFalse( storage.delete( "notes/today.txt" ) );
        try
        {
            // Reading a missing file must throw FileNotFoundException; the empty catch is the
            // passing case.
            storage.read( "notes/today.txt" );
            fail( "a missing file can't be read" );
        } catch ( FileNotFoundException e )
        {
        }
    }
}
