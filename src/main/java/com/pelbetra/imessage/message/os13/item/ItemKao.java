package com.pelbetra.imessage.message.os13.item;

import java.util.ArrayList;

/**
 * A named group of kaomoji strings, as kaomoji.json holds them.
 */
public class ItemKao {
    private String name;
    private ArrayList<String> data;

    public String getName() {
        return name;
    }

    public ArrayList<String> getData() {
        return data;
    }
}
