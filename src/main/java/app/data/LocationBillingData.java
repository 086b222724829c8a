package app.data;

/**
 * Billing (business) data of a location, as the billing/info and billing/update API calls carry
 * it ("name", "tax_number", "street_address", "postal_code", "city", "state", "country",
 * "phone_number"). Null fields are left out of an update.
 */
public class LocationBillingData {
    public String name;
    public String taxNumber;
    public String streetAddress;
    public String postalCode;
    public String city;
    public String state;
    public String country;
    public String phoneNumber;

    /**
     * Leaves every field null, so an instance that is never filled adds nothing to an update.
     */
    public LocationBillingData() {
    }
}
