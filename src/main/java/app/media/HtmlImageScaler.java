/*
 * Parses an HTML string, rewrites the size attributes of each img element and serializes the
 * parsed tree back to text.
 */
package app.media;

import html.HtmlParser;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlImageScaler {
    public static String scaleImages(String content){
        Element doc = HtmlParser.parse(content);
        Elements images = doc.getElementsByTag("img");
        for (Element image : images) {
            // attr replaces any existing width or height, so every image ends up at width 100% and
            // height auto.
            image.attr("width", "100%").attr("height", "auto");
        }
        return doc.toString();
    }
}
