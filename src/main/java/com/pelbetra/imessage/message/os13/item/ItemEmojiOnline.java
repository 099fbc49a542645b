package com.pelbetra.imessage.message.os13.item;

/**
 * A theme or emoji set in a list: its name, thumbnail and download link. A null link means it is
 * already on the device.
 */
public class ItemEmojiOnline {
    private String name_emoji;
    private String image_thumb_theme;
    private String link_file_data;

    public ItemEmojiOnline(String name_emoji, String image_thumb_theme, String link_file_data) {
        this.name_emoji = name_emoji;
        this.image_thumb_theme = image_thumb_theme;
        this.link_file_data = link_file_data;
    }

    public String getName_emoji() {
        return name_emoji;
    }

    public String getImage_thumb_theme() {
        return image_thumb_theme;
    }

    public String getLink_file_data() {
        return link_file_data;
    }

    public void setLink_file_data(String link_file_data) {
        this.link_file_data = link_file_data;
    }
}
