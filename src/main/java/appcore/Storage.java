package appcore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interface for storage implementations.
 */

public interface Storage
{
    /**
     * Return the base directory of the storage.
     * @return a File object to base directory;
     */
    public File getDirectory( );
    
    /**
     * Create a new input stream from storage source
     * @param fileName relativ path to the input stream, used as location in storage
     * @return a new InputStream
     * @throws IOException
     */
    public InputStream read( String fileName ) throws IOException;
    
    /**
     * Create a new output stream to storage source.
     * @param fileName  relativ path to the output stream, used as location in storage
     * @return a new OutputStream
     * @throws IOException
     */
    public OutputStream write( String fileName ) throws IOException;
    
    /**
     * Deletes a file from source. Will return true if the source are not on present medium like a hard drive.
     * @param fileName  relativ path of the input source used as location in storage
     * @return true if successfully deleted, true if source are not on present medium like a hard drive.
     * @throws IOException if known that we could delete the origin but have for some extern reason errors.
     */
    public boolean delete( String fileName ) throws IOException;
    
    /**
     * Checks if the source are present.
     * @param fileName relativ path of the input source
     * @return true if source exists, false if not.
     */
    public boolean exists( String fileName );
}
