/*
 * Plain holder that pairs a label with a nested reference carrying a name and an id.
 */
package app.data;

public class ReferenceWrapper {
    public String label;
    public Reference reference;

    public static final class Reference {
        public String name;
        public String id;
    }
}
