/*
 * Realm model for one phone contact, keyed by phone number, holding three per-list allow flags
 * that CallReceiver picks between by the selected list type. Both constructors set position to 0
 * and all three flags to true, so a newly imported contact is allowed in every list until a flag
 * is cleared.
 */
package com.telsano.earphoneanswercallauto;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.Required;

@RealmClass
public class Contact extends RealmObject{
    /**
     * This is the primary key, so insertOrUpdate with an existing number overwrites that row
     * instead of adding a duplicate.
     */
    @PrimaryKey
    private String phoneNumber;
    @Required
    private String name;
    private int position;
    /**
     * These boxed Boolean fields are nullable in Realm. CallReceiver assigns them to a primitive
     * boolean, so they must stay non-null.
     */
    private Boolean firstValue;
    private Boolean secondValue;
    private Boolean thirdValue;

    /**
     * Realm requires a no-argument constructor to build managed instances.
     */
    public Contact() {
        position = 0;
        firstValue = secondValue = thirdValue = true;
    }

    public Contact(String name, String phoneNumber) {
        position = 0;
        firstValue = secondValue = thirdValue = true;
        this.name = name;
        this.phoneNumber = phoneNumber;
    }

    public Boolean getFirstValue() {
        return firstValue;
    }

    public void setFirstValue(Boolean firstValue) {
        this.firstValue = firstValue;
    }

    public Boolean getSecondValue() {
        return secondValue;
    }

    public void setSecondValue(Boolean secondValue) {
        this.secondValue = secondValue;
    }

    public Boolean getThirdValue() {
        return thirdValue;
    }

    public void setThirdValue(Boolean thirdValue) {
        this.thirdValue = thirdValue;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
