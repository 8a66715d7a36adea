/**
 * Splits text on one delimiter character, returning one token per nextToken call and null once the
 * text is used up. position marks the start of the next token; after the last token it becomes -1
 * and text becomes null. A doubled delimiter stands for one literal delimiter inside a token: with
 * ':', "a::b:c" yields "a:b", then "c", then null. escapeDelimiter doubles each delimiter and
 * unescape collapses each pair, so an escaped field reads back unchanged. An empty text yields one
 * empty token, then null, and a trailing delimiter also yields a final empty token.
 */
public final class Tokenizer {
    public String text = "";
    public int position = 0;
    public char delimiter;

    public Tokenizer(String text, char delimiter) {
        this.text = text;
        this.delimiter = delimiter;
    }

    /** Doubles every occurrence of the delimiter so it is read back as a literal character. */
    public static String escapeDelimiter(String text, char delimiter) {
        int index = -2;
        if (text != null) {
            while ((index = text.indexOf(delimiter, index + 2)) >= 0) {
                text = text.substring(0, index) + delimiter + text.substring(index);
            }
        }
        return text;
    }

    private static String unescape(String text, char delimiter) {
        int index = -1;
        if (text != null) {
            while ((index = text.indexOf("" + delimiter + delimiter, index + 1)) >= 0) {
                text = text.substring(0, index) + text.substring(index + 1);
            }
        }
        return text;
    }

    public final String nextToken() {
        if (this.position == -1 || this.text == null) {
            return null;
        }
        String token = null;
        boolean hasEscapedDelimiter = false;
        int index;
        if ((index = this.text.indexOf(this.delimiter, this.position)) >= 0) {
            // a doubled delimiter is part of the token, not a separator
            while (index >= 0 && this.text.length() - 1 > index && this.text.charAt(index + 1) == this.delimiter) {
                hasEscapedDelimiter = true;
                index = this.text.indexOf(this.delimiter, index + 2);
            }
            if (index >= 0) {
                token = this.text.substring(this.position, index);
                this.position = index + 1;
            }
        }
        if (index < 0) {
            token = this.text.substring(this.position);
            this.position = -1;
            this.text = null;
        }
        if (hasEscapedDelimiter) {
            token = unescape(token, this.delimiter);
        }
        return token;
    }
}
