/*
 * Plain holder for a setting's value; enabled is a Boolean object, so "not set" (null) stays
 * distinct from false.
 */
package app.data;

public class SettingValue {
    public Boolean enabled;
    public String value;
}
