/*
 * Declares getter and setter pairs for a contact's stored fields: name, phone number, three boxed
 * Boolean flags and an int position.
 */
package io.realm;

public interface ContactRealmProxyInterface {
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$phoneNumber();
    public void realmSet$phoneNumber(String value);
    /**
     * Boxed type, so a flag may be null.
     */
    public Boolean realmGet$firstValue();
    public void realmSet$firstValue(Boolean value);
    public Boolean realmGet$secondValue();
    public void realmSet$secondValue(Boolean value);
    public Boolean realmGet$thirdValue();
    public void realmSet$thirdValue(Boolean value);
    public int realmGet$position();
    public void realmSet$position(int value);
}
