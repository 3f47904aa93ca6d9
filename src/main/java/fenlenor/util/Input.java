package fenlenor.util;

import java.io.IOException;
import java.io.StreamTokenizer;

/**
  * <code>Input</code> reads words and numbers from a StreamTokenizer.
  *
  */
public class Input {
  /**
    * @param in the tokenizer
    * @return the next word, or null at the end of input
    * @throws IOException on a read error, or when the next token is no word
    */
  public static String nextWord(StreamTokenizer in) throws IOException {
    in.nextToken();
    // EOF is tested before the type, so end of input gives null, not an error.
    if (in.ttype == StreamTokenizer.TT_EOF) {
      return null;
    }
    if (in.ttype != StreamTokenizer.TT_WORD) {
      // The message carries the tokenizer's text, naming the token and line.
      throw new IOException("word expected, " + in);
    }
    return in.sval;
  }

  /**
    * @param in the tokenizer
    * @return the next number
    * @throws IOException on a read error, or when the next token is no number
    */
  public static double nextNumb(StreamTokenizer in) throws IOException {
    in.nextToken();
    // End of input throws here like any other non-number.
    if (in.ttype != StreamTokenizer.TT_NUMBER) {
      throw new IOException("number expected, " + in);
    }
    return in.nval;
  }
}
