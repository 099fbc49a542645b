package com.pelbetra.imessage.message.os13.item;

import java.util.ArrayList;

/**
 * A palette of palettes.json: its name and its colours as "#RRGGBB" strings.
 */
public class ItemColorPicker {
    private String name;
    private ArrayList<String> colors;

    public String getName() {
        return name;
    }

    public ArrayList<String> getColors() {
        return colors;
    }
}
