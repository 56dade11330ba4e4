/*
 * Exercises XmlTreeBuilder, a jsoup tree builder, once through parse on a string of markup and
 * once through start and end tags pushed by direct calls. Both tests compare the document's html
 * output.
 */
package htmlparse;

import static org.junit.Assert.assertEquals;

import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Document;
import org.jsoup.parser.ParseErrorList;
import org.jsoup.parser.ParseSettings;
import org.junit.Test;

public class TreeBuilderTest {

    @Test
    public void parseNestsTheTagsAndClosesWhatAnEndTagLeavesOpen() {
        // The input has upper-case names, an unquoted id, an end tag for p while b and i are still
        // open, a self-closing br, a doctype and a comment containing a >.
        Document doc = new XmlTreeBuilder().parse(
                "<!DOCTYPE html><P Class=\"x\" id=a>Tom &amp; <b>Jerry<i>!</p></b><br/><!-- a > b -->end", "",
                ParseErrorList.noTracking(), ParseSettings.htmlDefault);
        // Expected output lowercases names, quotes the id, closes i inside b inside p, and drops
        // the doctype and the comment; replaceAll strips the pretty printer's line breaks and
        // indentation.
        assertEquals("<p class=\"x\" id=\"a\">Tom &amp; <b>Jerry<i>!</i></b></p><br>end",
                doc.html().replaceAll("\\s*\n\\s*", ""));
    }

    @Test
    public void synthesizedTagsNestLikeParsedOnes() {
        XmlTreeBuilder builder = new XmlTreeBuilder();
        // initialiseParse with empty input prepares the builder before tags are pushed by hand;
        // runParser then parses that empty input and adds nothing.
        builder.initialiseParse("", "", ParseErrorList.noTracking(), ParseSettings.htmlDefault);
        Attributes attributes = new Attributes();
        attributes.put("href", "/x");
        builder.processStartTagWithAttributes("a", attributes);
        builder.processStartTag("i");
        builder.processEndTag("i");
        builder.processEndTag("a");
        builder.runParser();
        assertEquals("<a href=\"/x\"><i></i></a>", builder.doc.html());
    }
}
