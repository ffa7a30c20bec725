/*
 * Supplies the default Guice bindings for the core and its handlers. ApplicationCoreBuilder builds
 * it with the chosen component factory class, then overrides it with any configuration modules, so
 * later bindings win.
 */
package appcore;

import appcore.application.ApplicationComponentFactory;
import appcore.io.FileTypeHandler;
import appcore.io.ReaderHandler;
import appcore.io.WriterHandler;
import appcore.worker.WorkerHandler;

import com.google.inject.AbstractModule;
import com.google.inject.Provider;
import com.google.inject.Scopes;

/**
 * Default module for the application core.
 * @see ApplicationCore
 */

class DefaultApplicationCoreModule extends AbstractModule
{
    private Class<? extends ApplicationComponentFactory> componentFactory;
    public DefaultApplicationCoreModule(Class<? extends ApplicationComponentFactory> componentFactory)
    {
        this.componentFactory = componentFactory;
    }
    @Override
    protected void configure( )
    {
        bind( ApplicationCore.class );
        bind( FileTypeHandler.class );
        bind( ReaderHandler.class );
        bind( WriterHandler.class );
        // Each lookup delegates to the static WorkerHandler.getInstance, so injected workers come
        // from that accessor rather than being built by Guice.
        bind(WorkerHandler.class).toProvider( new Provider<WorkerHandler>()
        {

            @Override
            public WorkerHandler get( )
            {
                return WorkerHandler.getInstance( );
            }
        });
        // Singleton scope means one factory instance is shared per injector, whatever class the
        // builder chose.
        bind(ApplicationComponentFactory.class).to( componentFactory ).in(Scopes.SINGLETON);
    }

}
