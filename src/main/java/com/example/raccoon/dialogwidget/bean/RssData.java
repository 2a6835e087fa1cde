/*
 * Parsed feed: a feed title plus an Item list, where each Item holds title, link, description and
 * pubDate_str, all kept as raw text.
 */
package com.example.raccoon.dialogwidget.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个RSS订阅源：标题和条目
 */
public class RssData {
    private String title;
    /**
     * Starts empty rather than null and has no setter, so entries are added through getItemList,
     * which returns this same list and not a copy.
     */
    private List<Item> itemList = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Item> getItemList() {
        return itemList;
    }

    /**
     * pubDate_str keeps the date string exactly as it was set; nothing here parses it into a date.
     */
    public static class Item {
        private String title;
        private String link;
        private String description;
        private String pubDate_str;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getPubDate_str() {
            return pubDate_str;
        }

        public void setPubDate_str(String pubDate_str) {
            this.pubDate_str = pubDate_str;
        }
    }
}
