/*
 * A plain holder with public fields that a caller fills by setting the text fields and calling the
 * add methods, which append to lists that start empty rather than null, so a contact with no
 * numbers serialises as an empty array.
 */
package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One contact of the phone's address book, as ContactsReader collects it. It is serialised to
 * JSON as it stands, so the field names are the JSON keys.
 */
public class ContactBean implements Serializable {
    public String name;
    public String note;
    public String organizationName;
    public String jobTitle;
    public String departmentName;
    /**
     * Initialised here so the add methods can append without a null check.
     */
    public List<PhoneNumber> phoneNumbers = new ArrayList<>();
    public List<EmailInfo> emails = new ArrayList<>();
    public List<AddressInfo> addresses = new ArrayList<>();

    /** type: "mobile", "homeNum", "jobNum", ... */
    public void addPhoneNumber(String type, String number) {
        // Duplicates are kept: each call appends a new entry, in call order.
        phoneNumbers.add(new PhoneNumber(type, number));
    }

    /** type: "homeEmail", "jobEmail", ... */
    public void addEmailInfo(String type, String email) {
        emails.add(new EmailInfo(type, email));
    }

    /**
     * Each argument goes to the AddressInfo field of the same name; type comes last here, though
     * it comes first in the other add methods.
     */
    public void addAddressInfo(String country, String state, String city, String subLocality,
                               String street, String postalCode, String type) {
        AddressInfo address = new AddressInfo();
        address.country = country;
        address.state = state;
        address.city = city;
        address.subLocality = subLocality;
        address.street = street;
        address.postalCode = postalCode;
        address.type = type;
        addresses.add(address);
    }

    /**
     * The nested classes' field names become the keys of the nested JSON objects, such as type and
     * number.
     */
    public static class PhoneNumber implements Serializable {
        public String type;
        public String number;

        public PhoneNumber(String type, String number) {
            this.type = type;
            this.number = number;
        }
    }

    public static class EmailInfo implements Serializable {
        public String type;
        public String email;

        public EmailInfo(String type, String email) {
            this.type = type;
            this.email = email;
        }
    }

    public static class AddressInfo implements Serializable {
        public String country;
        public String state;
        public String city;
        public String subLocality;
        public String street;
        public String postalCode;
        public String type;
    }
}
