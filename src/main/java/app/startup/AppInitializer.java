/*
 * Creates startup components in dependency order. initialize builds a component's Initializer by
 * reflection, first initializes each listed dependency not yet in initialized, then calls create
 * with the application context and stores the result there. The discovered set holds the
 * components on the current creation path and is how cycles are caught; one static lock serializes
 * every call, and since Java monitors are reentrant the recursive calls pass through it.
 */
package app.startup;

import android.content.Context;
import android.os.Trace;

import androidx.startup.StartupException;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class AppInitializer {
    public static final Object lock = new Object();

    public static volatile AppInitializer instance;

    public final Context context;

    public final HashSet<Class<? extends Initializer<?>>> initializing;

    public final HashMap<Class<? extends Initializer<?>>, Object> initialized;

    public AppInitializer(Context context) {
        // Keeping the application context means holding it does not retain an activity.
        this.context = context.getApplicationContext();
        initializing = new HashSet<>();
        initialized = new HashMap<>();
    }

    @SuppressWarnings("unchecked")
    public final void initialize(Class<? extends Initializer<?>> component, HashSet<Class<? extends Initializer<?>>> discovered) {
        synchronized (lock) {
            boolean traceEnabled = androidx.tracing.Trace.isEnabled();
            try {
                if (traceEnabled) {
                    Trace.beginSection(component.getSimpleName());
                }
                // Cycle example: A depends on B and B on A; initialize(A) adds A, recursion adds
                // B, B's dependency A is found in discovered and this throws.
                if (discovered.contains(component)) {
                    String message = String.format("Cannot initialize %s. Cycle detected.", component.getName());
                    throw new IllegalStateException(message);
                }
                if (!initialized.containsKey(component)) {
                    discovered.add(component);
                    try {
                        // Needs a no-argument constructor accessible here; otherwise the
                        // reflective failure ends up wrapped in a StartupException.
                        Constructor<?> ctor = component.getDeclaredConstructor();
                        Initializer<?> instance;
                        instance = (Initializer<?>) ctor.newInstance();
                        List<Class<? extends Initializer<?>>> dependencies = instance.dependencies();
                        if (!dependencies.isEmpty()) {
                            for (Class<? extends Initializer<?>> dependency : dependencies) {
                                if (!initialized.containsKey(dependency)) {
                                    initialize(dependency, discovered);
                                }
                            }
                        }
                        Object result = instance.create(context);
                        discovered.remove(component);
                        initialized.put(component, result);
                    } catch (Throwable throwable) {
                        // Every failure, including a cycle thrown by a nested call, is wrapped
                        // here, so a deep cycle arrives as nested StartupExceptions.
                        throw new StartupException(throwable);
                    }
                } else {
                    initialized.get(component);
                }
            } finally {
                Trace.endSection();
            }
        }
    }
}
