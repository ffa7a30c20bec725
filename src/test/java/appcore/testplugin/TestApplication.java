/*
 * Application of the test plugin. Guice injects the handler and the component factory into it, and
 * public fields expose them. Each call to initResources or init adds one to a public counter, so
 * after both calls it reads 2, and rename fires a "name" property change for listeners.
 */
package appcore.testplugin;

import appcore.application.AbstractApplication;
import appcore.application.ApplicationComponentFactory;
import appcore.application.ApplicationHandler;

import com.google.inject.Inject;

import javax.swing.JComponent;
import javax.swing.JPanel;

/** Application of the test plugin; counts its initialization and fires a property change. */
public class TestApplication extends AbstractApplication<String>
{
    public final ApplicationHandler handler;
    public final ApplicationComponentFactory factory;
    /**
     * Starts at 0 and is never reset, so a second initialization cycle would raise it to 4.
     */
    public int initialized;

    @Inject
    public TestApplication( ApplicationHandler handler, ApplicationComponentFactory factory )
    {
        this.handler = handler;
        this.factory = factory;
    }

    @Override
    public void initResources( )
    {
        initialized++;
    }

    @Override
    public void init( )
    {
        initialized++;
    }

    @Override
    public JComponent getBody( )
    {
        // Each call returns a new empty panel.
        return new JPanel( );
    }

    public void rename( String name )
    {
        // The old value is passed as null, so listeners learn only the new name.
        firePropertyChange( "name", null, name );
    }
}
