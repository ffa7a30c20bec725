/*
 * Default component factory used when the builder gets no other one. It ignores the application
 * and the position and returns the component's own JComponent unchanged.
 */
package appcore;

import appcore.application.Application;
import appcore.application.ApplicationComponent;
import appcore.application.ApplicationComponentFactory;

import javax.swing.JComponent;

class DefaultComponentFactory implements ApplicationComponentFactory
{
 
    @Override
    public JComponent createComponent( Application application, ApplicationComponent.Position position, ApplicationComponent component )
    {
        return component.getComponent( );
    }

}
