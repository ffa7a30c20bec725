/*
 * Declares "notes" as its only type through getTypes and, in handle, prints the name and types of
 * every application description it receives.
 */
package example;

import appcore.application.ApplicationDescription;
import appcore.application.ApplicationTypeHandler;

import java.util.Arrays;
import java.util.List;

/** Hears of the applications of type "notes". */
public class NotesTypeHandler implements ApplicationTypeHandler
{
    @Override
    public void handle( List<ApplicationDescription> applications )
    {
        for ( ApplicationDescription application : applications )
            System.out.println( "Type handler heard of application: " + application.getName( ) + " " + application.getTypes( ) );
    }

    @Override
    public List<String> getTypes( )
    {
        return Arrays.asList( "notes" );
    }
}
