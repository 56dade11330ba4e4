package htmlparse;

import org.jsoup.nodes.Attributes;

/**
 * A unit of HTML input that the Tokeniser emits: a start or end tag, a run of text, or the end of
 * the input. Tag tokens are reused: reset clears them and returns the same token.
 */
abstract class Token {
    final TokenType type;

    Token(TokenType type) {
        this.type = type;
    }

    abstract Token reset();

    enum TokenType {
        StartTag, EndTag, Character, EOF
    }

    abstract static class Tag extends Token {
        String tagName;
        Attributes attributes;
        boolean selfClosing;

        Tag(TokenType type) {
            super(type);
        }

        @Override
        Tag reset() {
            tagName = null;
            attributes = null;
            selfClosing = false;
            return this;
        }

        Tag name(String name) {
            tagName = name;
            return this;
        }
    }

    static final class StartTag extends Tag {
        StartTag() {
            super(TokenType.StartTag);
        }

        Tag nameAttr(String name, Attributes attributes) {
            this.tagName = name;
            this.attributes = attributes;
            return this;
        }
    }

    static final class EndTag extends Tag {
        EndTag() {
            super(TokenType.EndTag);
        }
    }

    static final class Character extends Token {
        String data;

        Character(String data) {
            super(TokenType.Character);
            this.data = data;
        }

        @Override
        Token reset() {
            data = null;
            return this;
        }
    }

    static final class EOF extends Token {
        EOF() {
            super(TokenType.EOF);
        }

        @Override
        Token reset() {
            return this;
        }
    }
}
