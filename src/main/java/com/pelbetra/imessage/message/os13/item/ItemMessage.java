package com.pelbetra.imessage.message.os13.item;

import io.realm.RealmObject;

public class ItemMessage extends RealmObject {
    public long id;

    public long threadId;
    /**
     * MessageHelper treats type 3 as a draft and leaves it out of thread listings.
     */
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

    public long realmGet$id() {
        return id;
    }

    public long realmGet$threadId() {
        return threadId;
    }

    public void realmSet$threadId(long threadId) {
        this.threadId = threadId;
    }

    public int realmGet$type() {
        return type;
    }

    public void realmSet$type(int type) {
        this.type = type;
    }

    public int realmGet$typeMode() {
        return typeMode;
    }

    public long realmGet$date() {
        return date;
    }

    public String realmGet$body() {
        return body;
    }

    public void realmSet$body(String body) {
        this.body = body;
    }

    public byte[] realmGet$dataMMS() {
        return dataMMS;
    }

    public void realmSet$dataMMS(byte[] dataMMS) {
        this.dataMMS = dataMMS;
    }

    public int realmGet$typeMMS() {
        return typeMMS;
    }

    public void realmSet$typeMMS(int typeMMS) {
        this.typeMMS = typeMMS;
    }
}
