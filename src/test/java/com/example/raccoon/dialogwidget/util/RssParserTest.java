/*
 * Robolectric tests for RssParser. parse reads a feed from a stream into its title and items, and
 * parseRss fetches one from a URL. The first test covers how titles, descriptions, links and
 * missing dates come out, and the second covers input that is not RSS.
 */
package com.example.raccoon.dialogwidget.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.example.raccoon.dialogwidget.bean.RssData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RssParserTest {

    /**
     * Encodes as UTF-8, matching the document's declared encoding.
     */
    private static InputStream xml(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void feedGivesItsTitleAndEveryItemInOrder() throws Exception {
        // The feed has a padded channel title and an image block with its own title. Its three
        // items carry a CDATA description, an entity-escaped description and a missing pubDate.
        RssData feed = RssParser.parse(xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel>"
                + "<title> 读书笔记 </title><link>http://notes.example/</link>"
                + "<image><title>站点图标</title><url>http://notes.example/logo.png</url></image>"
                + "<item><title>第一篇</title><link>http://notes.example/1</link>"
                + "<description><![CDATA[<p>开头 & 结尾</p>]]></description><dc:creator>阿猫</dc:creator>"
                + "<pubDate>Tue, 04 Jun 2024 08:00:00 +0800</pubDate></item>"
                + "<item><title>第二篇</title><link>http://notes.example/2</link>"
                + "<description>&lt;b&gt;粗体&lt;/b&gt;</description></item>"
                + "<item><title>第三篇</title><link>http://notes.example/3</link><description>纯文本</description>"
                + "<pubDate>Sat, 01 Jun 2024 08:00:00 +0800</pubDate></item>"
                + "</channel></rss>"));

        // The channel title is trimmed, and the image's title does not replace it.
        assertEquals("读书笔记", feed.getTitle());
        List<RssData.Item> items = feed.getItemList();
        assertEquals(3, items.size());
        assertEquals("第一篇", items.get(0).getTitle());
        assertEquals("http://notes.example/1", items.get(0).getLink());
        // CDATA text is kept raw, including the bare &.
        assertEquals("<p>开头 & 结尾</p>", items.get(0).getDescription());
        assertEquals("Tue, 04 Jun 2024 08:00:00 +0800", items.get(0).getPubDate_str());
        // Escaped entities are decoded into markup.
        assertEquals("<b>粗体</b>", items.get(1).getDescription());
        // A missing pubDate gives null, not an empty string.
        assertNull(items.get(1).getPubDate_str());
        assertEquals("http://notes.example/3", items.get(2).getLink());
    }

    @Test
    public void documentThatIsNotAFeedGivesNull() throws Exception {
        // An Atom document parses without error but gives null.
        assertNull(RssParser.parse(xml("<?xml version=\"1.0\"?><feed xmlns=\"http://www.w3.org/2005/Atom\">"
                + "<title>别的格式</title><entry><title>一条</title></entry></feed>")));

        // The StubServer, set as the proxy, answers this request. Whatever it sends back is not an
        // RSS feed, so parseRss gives null.
        StubServer server = new StubServer();
        server.start(0);
        server.useAsProxy();
        try {
            assertNull(RssParser.parseRss("http://open.iciba.com/dsapi"));
        } finally {
            server.stop();
        }
    }
}
