package ai.serenade.treesitter;

import org.treesitter.TSInputEncoding;
import org.treesitter.TSParser;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the binding's parser: hands parsing on to the served org.treesitter.TSParser.
 * The source is fed as UTF-16LE so that node offsets, once halved, are Java char indices.
 */
public class Parser {
    private final TSParser parser = new TSParser();

    public void setLanguage(long language) {
        parser.setLanguage(Languages.grammar(language));
    }

    public Tree parseString(String source) throws UnsupportedEncodingException {
        byte[] bytes = source.getBytes(StandardCharsets.UTF_16LE);
        return new Tree(parser.parse(new byte[4096], null, (buffer, offset, position) -> {
            int length = Math.max(0, Math.min(buffer.length, bytes.length - offset));
            System.arraycopy(bytes, offset, buffer, 0, length);
            return length;
        }, TSInputEncoding.TSInputEncodingUTF16LE));
    }
}
