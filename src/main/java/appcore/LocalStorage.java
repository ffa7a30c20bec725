package appcore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Storage in the user's home, at &lt;user.home&gt;/.&lt;vendorName&gt;/&lt;applicationName&gt;.
 */
public class LocalStorage implements Storage
{
    private final File directory;

    /**
     * @param applicationName Name of the application.
     * @param vendorName Name of the vendor.
     */
    public LocalStorage( String applicationName, String vendorName )
    {
        directory = new File( new File( System.getProperty( "user.home" ), "." + vendorName ), applicationName );
    }

    @Override
    public File getDirectory( )
    {
        return directory;
    }

    /**
     * Throws FileNotFoundException when the file is missing.
     */
    @Override
    public InputStream read( String fileName ) throws IOException
    {
        return new FileInputStream( new File( directory, fileName ) );
    }

    /**
     * Creates the missing folders first.
     */
    @Override
    public OutputStream write( String fileName ) throws IOException
    {
        File file = new File( directory, fileName );
        file.getParentFile( ).mkdirs( );
        return new FileOutputStream( file );
    }

    /**
     * False when the file is missing; an IOException when it is there and could not be deleted.
     */
    @Override
    public boolean delete( String fileName ) throws IOException
    {
        File file = new File( directory, fileName );
        if ( !file.exists( ) )
        {
            return false;
        }
        if ( !file.delete( ) )
        {
            throw new IOException( "Could not delete " + file );
        }
        return true;
    }

    @Override
    public boolean exists( String fileName )
    {
        return new File( directory, fileName ).exists( );
    }
}
