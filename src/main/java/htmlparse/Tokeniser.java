/*
 * Each read call consumes the shared CharacterReader through the next token, so successive calls
 * walk the input once. Once the input runs out, every call returns a new EOF. Text up to the next
 * '<' is one Character token, and tags are read through their '>'. A '<' at the end, or one before
 * a character that is not a letter, '/', '!' or '?', comes back as literal text.
 */
package htmlparse;

import java.util.Locale;

import org.jsoup.nodes.Attributes;
import org.jsoup.parser.CharacterReader;
import org.jsoup.parser.ParseErrorList;
import org.jsoup.parser.Parser;

/**
 * Splits HTML into tokens: start tags with their attributes (names in lower case, entities
 * decoded), end tags, text runs with decoded entities, and a final EOF. Comments, doctypes and
 * processing instructions are skipped. Malformed markup is read leniently; jsoup builds its
 * ParseError only inside its own package, so nothing is added to the error list.
 */
final class Tokeniser {
    /**
     * An attribute name also ends at '=', and an unquoted value does not end at '/', so href=a/b
     * keeps "a/b" whole.
     */
    private static final char[] TAG_NAME_END = {' ', '\t', '\n', '\r', '\f', '/', '>'};
    private static final char[] ATTR_NAME_END = {' ', '\t', '\n', '\r', '\f', '/', '>', '='};
    private static final char[] UNQUOTED_VALUE_END = {' ', '\t', '\n', '\r', '\f', '>'};

    private final CharacterReader reader;

    Tokeniser(CharacterReader reader, ParseErrorList errors) {
        this.reader = reader;
    }

    Token read() {
        while (!reader.isEmpty()) {
            if (reader.current() != '<') {
                return new Token.Character(Parser.unescapeEntities(reader.consumeTo('<'), false));
            }
            reader.advance();
            if (reader.isEmpty()) {
                return new Token.Character("<");
            }
            char c = reader.current();
            if (c == '!' || c == '?') {
                skipDeclaration();
            } else if (c == '/') {
                reader.advance();
                String name = reader.consumeToAny(TAG_NAME_END);
                skipPast('>');
                // An empty name, as in "</>", gives no token and reading goes on.
                if (!name.isEmpty()) {
                    return new Token.EndTag().name(name.toLowerCase(Locale.ROOT));
                }
            } else if (Character.isLetter(c)) {
                return readStartTag();
            } else {
                return new Token.Character("<");
            }
        }
        return new Token.EOF();
    }

    private Token readStartTag() {
        String name = reader.consumeToAny(TAG_NAME_END).toLowerCase(Locale.ROOT);
        Attributes attributes = new Attributes();
        Token.StartTag tag = new Token.StartTag();
        while (!reader.isEmpty()) {
            char c = reader.current();
            if (c == '>') {
                reader.advance();
                break;
            }
            // A '/' anywhere among the attributes marks the tag self-closing, not only one just
            // before '>'.
            if (c == '/') {
                tag.selfClosing = true;
                reader.advance();
                continue;
            }
            if (c != '=' && isWhitespace(c)) {
                reader.advance();
                continue;
            }
            // When c is '=', the key comes back empty, so the value after it is read but then
            // dropped below.
            String key = reader.consumeToAny(ATTR_NAME_END).toLowerCase(Locale.ROOT);
            String value = "";
            skipWhitespace();
            if (!reader.isEmpty() && reader.current() == '=') {
                reader.advance();
                skipWhitespace();
                char quote = reader.isEmpty() ? 0 : reader.current();
                if (quote == '"' || quote == '\'') {
                    reader.advance();
                    value = reader.consumeTo(quote);
                    // With no closing quote, consumeTo takes the rest of the input as the value.
                    skipPast(quote);
                } else {
                    value = reader.consumeToAny(UNQUOTED_VALUE_END);
                }
            }
            if (!key.isEmpty()) {
                attributes.put(key, Parser.unescapeEntities(value, true));
            }
        }
        tag.nameAttr(name, attributes);
        return tag;
    }

    /** Skips "<!-- ... -->", "<!DOCTYPE ...>" or "<? ... >"; the reader stands after the "<". */
    private void skipDeclaration() {
        // For "<!-- a>b -->", consumeTo stops at "!-- a"; the loop steps over each '>' until the
        // text ends in "--", here "!-- a>b --". The length of at least 5 stops "<!-->" from
        // closing on its own opening dashes.
        StringBuilder seen = new StringBuilder(reader.consumeTo('>'));
        if (seen.toString().startsWith("!--")) {
            while (!(seen.length() >= 5 && seen.toString().endsWith("--")) && !reader.isEmpty()) {
                reader.advance();
                seen.append('>').append(reader.consumeTo('>'));
            }
        }
        skipPast('>');
    }

    private void skipPast(char c) {
        reader.consumeTo(c);
        if (!reader.isEmpty()) {
            reader.advance();
        }
    }

    private void skipWhitespace() {
        while (!reader.isEmpty() && isWhitespace(reader.current())) {
            reader.advance();
        }
    }

    private static boolean isWhitespace(char c) {
        return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f';
    }
}
