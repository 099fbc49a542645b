/*
 * Realm-stored summary of one conversation thread: contact number, name and photo URI, last body
 * and date, read and attachment flags, and a hide flag that ThreadHelper toggles.
 */
package com.pelbetra.imessage.message.os13.item;

import io.realm.RealmObject;

public class ItemThreadMessage extends RealmObject {
    public String number;
    public String uriPhoto;
    public String name;
    public String body;
    public long date;
    public long threadId;
    public long id;
    public int read;
    public int hasAttach;
    public boolean hide;

    public ItemThreadMessage() {
    }

    /**
     * The arguments come in a different order from the fields; photoUri is the third argument.
     */
    public ItemThreadMessage(String number, String body, String photoUri, String name, long date, long threadId, long id, int read, int hasAttach, boolean hide) {
        this.number = number;
        this.body = body;
        this.uriPhoto = photoUri;
        this.name = name;
        this.date = date;
        this.threadId = threadId;
        this.id = id;
        this.read = read;
        this.hasAttach = hasAttach;
        this.hide = hide;
    }
}
