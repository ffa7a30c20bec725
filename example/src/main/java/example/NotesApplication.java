/*
 * Supplies a minimal application for String data: init only prints a line, and getBody returns a
 * new empty text area on each call.
 */
package example;

import appcore.application.AbstractApplication;

import javax.swing.JComponent;
import javax.swing.JTextArea;

/** The example's application: a text area for notes. */
public class NotesApplication extends AbstractApplication<String>
{
    @Override
    public void init( )
    {
        System.out.println( "  Notes application initialized" );
    }

    @Override
    public JComponent getBody( )
    {
        return new JTextArea( );
    }
}
