/*
 * Checks two small helpers. The HTML scaler rewrites an img so it spans the full width with
 * automatic height. The media type matcher accepts a file name whose extension fits the category,
 * ignoring case as "照片.JPG" shows, lets "file" accept any name and rejects an unknown category.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.Test;

public class HtmlImageScalerTest {

    @Test
    public void imagesFillTheWidthAndAttachmentsAreFilteredByType() {
        Element img = Jsoup.parse(HtmlImageScaler.scaleImages("<p>图<img src=\"a.png\" width=\"800\"></p>")).selectFirst("img");
        assertEquals("100%", img.attr("width"));
        assertEquals("auto", img.attr("height"));
        assertTrue(MediaTypeChecker.matchesMediaType("image", "照片.JPG"));
        assertFalse(MediaTypeChecker.matchesMediaType("video", "歌.mp3"));
        assertTrue(MediaTypeChecker.matchesMediaType("file", "任意"));
        assertFalse(MediaTypeChecker.matchesMediaType("unknown", "a.png"));
    }
}
