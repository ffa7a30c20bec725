/*
 * Gives access to the dispatcher that fires an object's events.
 */
package appcore.message;

public interface EventProvider {

    public EventDispatcher getDispatcher();
}
