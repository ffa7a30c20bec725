/*
 * Type handler of the test plugin for the "weather" type. @Singleton gives one instance per
 * injector, so every handle call on it appends names to the same public list.
 */
package appcore.testplugin;

import appcore.application.ApplicationDescription;
import appcore.application.ApplicationTypeHandler;

import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** ApplicationTypeHandler of the test plugin for the type "weather"; keeps what it heard. */
@Singleton
public class TestTypeHandler implements ApplicationTypeHandler
{
    /**
     * Keeps names in arrival order, keeps duplicates and is never cleared.
     */
    public final List<String> heard = new ArrayList<String>( );

    @Override
    public void handle( List<ApplicationDescription> applications )
    {
        for ( ApplicationDescription description : applications )
            heard.add( description.getName( ) );
    }

    @Override
    public List<String> getTypes( )
    {
        // Claims exactly one type, so only descriptions of that type are expected to reach handle.
        return Arrays.asList( "weather" );
    }
}
