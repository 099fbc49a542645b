/*
 * Realm-stored background record; the three-argument constructor stores its angle argument in cE
 * and always sets angle to 90.
 */
package com.pelbetra.imessage.message.os13.item;

import io.realm.RealmObject;

public class ItemBg extends RealmObject {
    public int cS;

    public int cC;
    public int cE;
    public byte[] data;
    public int angle;

    public ItemBg() {
    }

    public ItemBg(int color1, int color2, int angle) {
        this.cS = color1;
        this.cC = color2;
        this.cE = angle;
        this.angle = 90;
    }
}
