package com.pelbetra.imessage.message.os13.item;

import java.io.Serializable;

/**
 * One phone of a contact. Serializable, because SearchContactActivity returns it as an intent
 * extra.
 */
public class ItemContact implements Serializable {
    private String name;
    private String number;
    private String photo;

    public ItemContact(String name, String number, String photo) {
        this.name = name;
        this.number = number;
        this.photo = photo;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getPhoto() {
        return photo;
    }
}
