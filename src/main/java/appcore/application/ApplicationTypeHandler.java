package appcore.application;

import java.util.List;

/**
 * Interface for post-processing of applications via the ApplicationHandler class. 
 * 
 * After intialization and assignment of the type interface list to the ApplicationHandler
 * it will produce a call via "handle" for all already known ApplicationDescription objects which 
 * corresponding type list. During the runtime of the application further applications will be handed
 * over but not successive removed.
 */
public interface ApplicationTypeHandler
{
    /**
     * Method for handling of ApplicationDescription lists.
     * (For example: Creating menu entries in the UI.)
     * @param applications List of ApplicationDescription objects.
     */
    void handle(List<ApplicationDescription> applications);
    
    /**
     * Toplevel types for subsequent recagnition, they are returned with their encapsulated application objects from an ApplicationHandler. 
     * @return List of intersecting types: example ("weather"+"visualise").
     */
    List<String> getTypes();
}
