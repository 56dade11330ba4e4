package htmlparse;

import static org.junit.Assert.assertEquals;

import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.parser.ParseErrorList;
import org.jsoup.parser.ParseSettings;
import org.junit.Test;

public class TreeBuilderTest {

    /** Nests elements as the tags open and close; a br start tag is also closed at once. */
    static class NestingBuilder extends TreeBuilder {
        @Override
        ParseSettings defaultSettings() {
            return ParseSettings.htmlDefault;
        }

        @Override
        protected boolean processToken(Token token) {
            currentToken = token;
            Node parent = stack.isEmpty() ? doc : currentElement();
            if (token.type == Token.TokenType.StartTag) {
                Token.Tag tag = (Token.Tag) token;
                Element element = new Element(tag.tagName);
                if (tag.attributes != null) {
                    element.attributes().addAll(tag.attributes);
                }
                ((Element) parent).appendChild(element);
                stack.add(element);
                if (tag.selfClosing || tag.tagName.equals("br")) {
                    processEndTag(tag.tagName);
                }
            } else if (token.type == Token.TokenType.EndTag) {
                if (!stack.isEmpty() && currentElement().normalName().equals(((Token.Tag) token).tagName)) {
                    stack.remove(stack.size() - 1);
                }
            } else if (token.type == Token.TokenType.Character) {
                ((Element) parent).appendChild(new TextNode(((Token.Character) token).data));
            }
            currentToken = null;
            return true;
        }
    }

    @Test
    public void parseBuildsTheTreeFromTheTokens() {
        Document doc = new NestingBuilder().parse(
                "<!DOCTYPE html><P Class=\"x\" id=a>Tom &amp; <b>Jerry</b><!-- a > b --></p><br/>end", "",
                ParseErrorList.noTracking(), ParseSettings.htmlDefault);
        assertEquals("<p class=\"x\" id=\"a\">Tom &amp; <b>Jerry</b></p><br>end",
                doc.html().replaceAll("\\s*\n\\s*", ""));
    }

    @Test
    public void synthesizedTagsNestLikeParsedOnes() {
        NestingBuilder builder = new NestingBuilder();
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
