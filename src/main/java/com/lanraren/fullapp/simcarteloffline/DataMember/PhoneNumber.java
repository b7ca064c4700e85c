package com.lanraren.fullapp.simcarteloffline.DataMember;

/**
 * One saved phone: a name and its number. SharedPreference stores lists of these as JSON.
 */
public class PhoneNumber {

    private String name;
    private String phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getphone() {
        return phone;
    }

    public void setphone(String phone) {
        this.phone = phone;
    }
}
