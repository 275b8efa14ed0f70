/*
 * Lazily creates one process-wide AppEnvironment on the first getComponent call, under the
 * singleton's lock. Every later call returns that same object and ignores its context argument.
 */
package app.platform;

import android.content.Context;

public final class DatabaseProvider {
    public static final DatabaseProvider instance = new DatabaseProvider();
    public AppEnvironment component = null;

    public static AppEnvironment getComponent(Context context) {
        DatabaseProvider provider = instance;
        AppEnvironment environment;
        synchronized(provider) {
            if(provider.component == null) {
                // Prefers the application context and falls back to the given context when it is
                // null.
                Context applicationContext = (context.getApplicationContext() == null ? context : context.getApplicationContext());
                provider.component = new AppEnvironment(applicationContext, false);
            }
            environment = provider.component;
        }

        return environment;
    }
}
