/*
 * Device subtype whose class keys the back-connection service in the registry.
 */
package app.beacon;

public final class BackConnDevice extends Device {

    public BackConnDevice(){
        super();
    }

    @Override
    public String toString() {
        throw null;
    }

}
