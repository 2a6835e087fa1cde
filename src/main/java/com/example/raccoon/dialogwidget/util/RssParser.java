/*
 * Downloads a feed and turns it into RssData in one pass of a pull parser. The first start tag
 * must be rss, or parse returns null. An item tag opens an RssData.Item, its title, link,
 * description and pubDate children are copied into it, and the closing item tag appends it to the
 * list. parseRss maps every failure to null and closes the stream and the connection on all paths.
 */
package com.example.raccoon.dialogwidget.util;

import android.util.Xml;

import com.example.raccoon.dialogwidget.bean.RssData;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 读取RSS 2.0订阅源（阻塞，需在后台线程调用）
 */
public class RssParser {

    //读取失败或不是RSS时返回null
    public static RssData parseRss(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // For an HTTP error status this call throws, which leads to the null return.
            InputStream in = connection.getInputStream();
            try {
                return parse(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    static RssData parse(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser work out the charset from the document itself.
        parser.setInput(in, null);
        RssData rssData = null;
        RssData.Item item = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                // Only the first start tag is checked here, so a document rooted at any other
                // element, such as feed, yields null.
                if (rssData == null) {
                    if (!"rss".equals(name)) {
                        return null;
                    }
                    rssData = new RssData();
                } else if ("item".equals(name)) {
                    item = new RssData.Item();
                } else if (item != null) {
                    switch (name) {
                        case "title":
                            item.setTitle(parser.nextText().trim());
                            break;
                        case "link":
                            item.setLink(parser.nextText().trim());
                            break;
                        case "description":
                            item.setDescription(parser.nextText().trim());
                            break;
                        case "pubDate":
                            item.setPubDate_str(parser.nextText().trim());
                            break;
                    }
                } else if ("title".equals(name) && rssData.getTitle() == null) {
                    rssData.setTitle(parser.nextText().trim());
                }
            } else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName()) && item != null) {
                rssData.getItemList().add(item);
                item = null;
            }
        }
        // An rss root with no items gives RssData with an empty list, and a document with no start
        // tag gives null.
        return rssData;
    }
}
