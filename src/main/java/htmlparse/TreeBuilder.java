/*
 * Holds the shared machinery for building a jsoup Document from markup. parse first sets up a
 * fresh document, character reader, tokeniser and element stack, then pulls tokens one by one
 * until EOF and passes each to the subclass's processToken. The processStartTag and processEndTag
 * helpers let the tree-building logic feed in extra tokens it creates itself. They reuse two token
 * objects unless that object is the token now being handled.
 */
package htmlparse;

import java.util.ArrayList;

import htmlhelper.Validate;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.CharacterReader;
import org.jsoup.parser.ParseErrorList;
import org.jsoup.parser.ParseSettings;

abstract class TreeBuilder {
      protected Document doc;     // current doc we are building into
      /**
       * The elements currently open; the last entry is the element new content goes into.
       */
      protected ArrayList<Element> stack; // the stack of elements
      protected String baseUri; // current base uri
      protected Token currentToken;
      protected ParseErrorList errors;

      CharacterReader reader;     // html input
      Tokeniser tokeniser; // work through the input, generating Tokens
      protected ParseSettings settings;
      /**
       * These two tokens are reused by the helper methods below to avoid creating a new token on
       * every call.
       */
      private Token.StartTag start=new Token.StartTag();
      private Token.EndTag end=new Token.EndTag();

      protected Element currentElement() {
          // Returns null when no element is open.
          int size = stack.size();
          return size > 0 ? stack.get(size-1) : null;
      }
      protected void initialiseParse(String input, String baseUri, ParseErrorList errors, ParseSettings settings) {
          // A null input or base URI is rejected here, before any state is replaced.
          Validate.requireNotNull(input, "String input must not be null");
          Validate.requireNotNull(baseUri, "BaseURI must not be null");

          doc = new Document(baseUri);
          this.settings = settings;
          reader = new CharacterReader(input);
          this.errors = errors;
          tokeniser = new Tokeniser(reader, errors);
          // A new stack on every parse, so nothing from an earlier parse carries over.
          stack = new ArrayList<Element>(32);
          this.baseUri = baseUri;
      }

      Document parse(String input, String baseUri, ParseErrorList errors,
          ParseSettings settings) {
          initialiseParse(input, baseUri, errors, settings);
          runParser();
          return doc;
      }
      
      abstract ParseSettings defaultSettings();
      
      protected boolean processEndTag(final String name) {
          // If processToken is already handling the shared end token, reusing it would overwrite
          // that token's data partway through, so a new token is built instead.
          if (currentToken == end) { // don't recycle an in-use token
              return processToken(new Token.EndTag().name(name));
          } else {
              return processToken(end.reset().name(name));
          }
      }
      
      protected abstract boolean processToken(Token token);
      protected boolean processStartTag(final String name) {
          if (currentToken == start) { // don't recycle an in-use token
              return processToken(new Token.StartTag().name(name));
          } else {
              return processToken(start.reset().name(name));
          }
      }

      /**
       * Same reuse rule as processStartTag, but the attributes are passed along as well.
       */
      public boolean processStartTagWithAttributes(final String name, final Attributes attrs) {
          if (currentToken == start) { // don't recycle an in-use token
              return processToken(new Token.StartTag().nameAttr(name, attrs));
          } else {
              start.reset();
              start.nameAttr(name, attrs);
              return processToken(start);
          }
      }
      
      protected void runParser() {
          while (true) {
              Token token = tokeniser.read();
              processToken(token);
              // Each token is reset after processing, before the next one is read.
              token.reset();
              // EOF is checked only after the token has been processed, so the subclass sees the
              // EOF token before the loop ends.
              if (token.type == Token.TokenType.EOF) { 
                  break;
              }
          }
      }
}
