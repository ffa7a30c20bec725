package appcore.application;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;

/**
 * Abstract class for applications.
 *
 * @param <T> Generic parameter for Data.
 */
public abstract class AbstractApplication<T> implements Application<T>
{
    /**
     * Events carry this application as their source.
     */
    protected PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    
    
    /**
     * Notifies all registered listeners.
     * @see PropertyChangeSupport#firePropertyChange(String, Object, Object)
     */
    protected void firePropertyChange(String s, Object o, Object o1)
    {
        // PropertyChangeSupport fires nothing when old and new values are equal and non-null.
        pcs.firePropertyChange(s, o, o1); 
    }
    /**
     * Notifies all registered listeners.
     * @see PropertyChangeSupport#firePropertyChange(String, int, int)
     */
    protected void firePropertyChange(String s, int i, int i1)
    {
        pcs.firePropertyChange(s, i, i1); 
    }
    
    /**
     * Notifies all registered listeners.
     * @see PropertyChangeSupport#firePropertyChange(String, boolean, boolean)
     */
    protected void firePropertyChange(String s, boolean b, boolean b1)
    {
        pcs.firePropertyChange(s, b, b1); 
    }
    
    /**
     * Notifies all registered listeners.
     * @see PropertyChangeSupport#firePropertyChange(PropertyChangeEvent)
     */
    protected void firePropertyChange(PropertyChangeEvent evt)
    {
        pcs.firePropertyChange(evt);
    }
    
    /**
     * Adds a property change listener.
     * @param listener Property change listener, not null
     */
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        // A null listener is ignored instead of being passed to PropertyChangeSupport.
        if ( listener != null )
            pcs.addPropertyChangeListener(listener);
    }
    
    /**
     * Removes a property change listener.
     * @param listener Property change listener, not null
     */
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        if ( listener != null )
            pcs.removePropertyChangeListener(listener);
    }
    /**
     * The only method a subclass has to implement; every other hook has an empty default.
     */
    @Override
    public abstract JComponent getBody( );
    /**
     * {@inheritDoc}
     */
    @Override
    public void initResources( )
    {
        
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void init( )
    {

    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void afterStart( )
    {

    }
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean dispose( )
    {
        // True, so by default the application can always be closed and its tab removed.
        return true;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public ApplicationComponent getMenu( ApplicationComponent.Position pos )
    {
        // Null at every position means the application has no menu.
        return null;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public T getData( )
    {
        // Holds no data by default; setData discards its argument.
        return null;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void setData( T data )
    {
    }

}
