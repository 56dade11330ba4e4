package html;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Parses an HTML page into a jsoup document.
 */
public class HtmlParser {
    public static Document parse(String html) {
        return Jsoup.parse(html);
    }
}
