package appcore.application;

import javax.swing.JComponent;

/**
 * Represents a instance of a open Application.
 * 
 * @param <T> Generic parameter for Data.
 */

public interface Application<T>
{

    /**
     * Controller for the application resources.
     */
    public void initResources( );

    /**
     * Method for initializing the UI.
     */
    public void init( );

    /**
     * Called after the ui was build. Here you got the possibility to add
     * listeners and other stuff.
     */
    public void afterStart( );

    /** Dispose all loaded data, only called if the application is closed.
     * @return true if disposing was succesfull, so the application can be deleted, otherwise false will not delete the tab.
    */
    public boolean dispose( );

    /**
     * Return the UI for the Application.
     * @return the body as JComponent
     */
    public JComponent getBody( );

    /**
     * Optional method for enabling and creating menus.
     * @param pos Position for menu
     * @return ApplicationComponent or null if you don't want to set a menu.
     */
    public ApplicationComponent getMenu( ApplicationComponent.Position pos );

    /**
     * Return all data, used by the application.
     */
    public T getData( );

    /**
     * Set the data to the application.
     * @param data data for the application
     */
    public void setData( T data );

}
