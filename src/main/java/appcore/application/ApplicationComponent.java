package appcore.application;

import javax.swing.JComponent;

/**
 * Interface for all application components like taskpane, toolbar, menubar.
 */

public interface ApplicationComponent
{
    /**
     * Position for application components.
     */
    public enum Position
    {
    /**
     * Placement passed to Application.getMenu and ApplicationComponentFactory.createComponent.
     */
    TOP, BOTTOM, LEFT, RIGHT, MENU
    }

    /**
     * Returns the Component drawable.
     * @return the component.
     */
    public JComponent getComponent( );
}
