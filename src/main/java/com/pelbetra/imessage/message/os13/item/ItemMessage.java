/*
 * Realm-stored message row keyed by id and threadId, holding type codes, date, body, MMS link or
 * bytes, and sender fields.
 */
package com.pelbetra.imessage.message.os13.item;

import io.realm.RealmObject;

public class ItemMessage extends RealmObject {
    public long id;

    public long threadId;
    public int type;
    public int typeMode;
    public long date;
    public String body;
    public String linkMMS;
    public byte[] dataMMS;
    public int typeMMS;
    public boolean isImage;
    public String sender;
    public String reciever;
}
