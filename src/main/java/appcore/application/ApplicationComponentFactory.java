package appcore.application;

import javax.swing.JComponent;

/**
 * This factory creates visual components for applications.
 */
public interface ApplicationComponentFactory
{
    /**
     * 
     * @param application Application for that the component should be created. 
     * @param position Position of the component
     * @param component Application component to be shown
     * @return component
     */
    public JComponent createComponent(Application application, ApplicationComponent.Position position, ApplicationComponent component );
}
