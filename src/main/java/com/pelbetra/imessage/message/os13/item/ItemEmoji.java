package com.pelbetra.imessage.message.os13.item;

/**
 * An emoji set: its folder name and the path of its tab icon.
 */
public class ItemEmoji {
    private String name;
    private String path;

    public ItemEmoji(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
