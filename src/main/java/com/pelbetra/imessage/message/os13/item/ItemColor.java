package com.pelbetra.imessage.message.os13.item;

/**
 * A paint swatch: its colour and whether it is the chosen one.
 */
public class ItemColor {
    private int color;
    private boolean choose;

    public ItemColor(int color, boolean choose) {
        this.color = color;
        this.choose = choose;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
