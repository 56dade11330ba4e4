package htmlparse;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.jsoup.parser.ParseSettings;

/**
 * Builds the tree as the markup nests it, with no HTML rules: a start tag opens an element inside
 * the current one (a self-closing tag opens and closes it), an end tag closes the nearest open
 * element of its name and everything opened inside it, and an end tag with no open element of its
 * name is dropped. Text goes into the current element.
 */
final class XmlTreeBuilder extends TreeBuilder {

    @Override
    ParseSettings defaultSettings() {
        return ParseSettings.htmlDefault;
    }

    @Override
    protected boolean processToken(Token token) {
        currentToken = token;
        Element parent = stack.isEmpty() ? doc : currentElement();
        if (token.type == Token.TokenType.StartTag) {
            Token.Tag tag = (Token.Tag) token;
            Element element = new Element(tag.tagName);
            if (tag.attributes != null) {
                element.attributes().addAll(tag.attributes);
            }
            parent.appendChild(element);
            if (!tag.selfClosing) {
                stack.add(element);
            }
        } else if (token.type == Token.TokenType.EndTag) {
            String name = ((Token.Tag) token).tagName;
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).normalName().equals(name)) {
                    stack.subList(i, stack.size()).clear();
                    break;
                }
            }
        } else if (token.type == Token.TokenType.Character) {
            parent.appendChild(new TextNode(((Token.Character) token).data));
        }
        currentToken = null;
        return true;
    }
}
