package com.pelbetra.imessage.message.os13.item;

/**
 * A message sound: -2 silent, -1 the system default, otherwise a raw resource id.
 */
public class ItemSound {
    private int id;
    private String name;

    public ItemSound(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
