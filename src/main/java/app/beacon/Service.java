/*
 * Base for registry services. It holds the context given at construction and a registry
 * back-reference that stays null until registerService sets it.
 */
package app.beacon;

import android.content.Context;

import java.util.LinkedList;
import java.util.Timer;

public abstract class Service {
    public final Context context;
    public ServiceRegistry registry;

    public Service(Context ctx) {
        super();

        this.context = ctx;
        this.registry = null;

        new Timer();
        new LinkedList<>();
    }

    public abstract String getServiceName();


}
