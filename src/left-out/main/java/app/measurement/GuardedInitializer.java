/*
 * Base for components that run setup once. The constructor counts the component in the runtime.
 * initialize calls doInitialize, and only when that returns false does it raise the runtime's
 * initialized count and mark this component initialized.
 */
package app.measurement;

public abstract class GuardedInitializer extends RuntimeComponent {
    public boolean initialized;

    public GuardedInitializer(MeasurementRuntime measurementRuntime) {
        super(measurementRuntime, 1);
        this.runtime.componentCount++;
    }

    public final void checkInitialized() {
        if (!this.initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }

    public final void initialize() {
        if (this.initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        if (!doInitialize()) {
            this.runtime.initializedCount.incrementAndGet();
            this.initialized = true;
        }
    }

    public abstract boolean doInitialize();
}
