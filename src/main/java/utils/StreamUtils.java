package utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 *  Collection of static methods used to read contents
 *  from data streams (other then the look-ahead nature
 *  of the methods, there is no functional difference
 *  between calling them and manually reading from the
 *  stream).
 */
public class StreamUtils {
  
  /**
   *  Reads the next line from the specified InputStream.
   *  After calling this function, the InputStream will be
   *  positioned just after the end-of-line marker
   *  (which is one of \n, \r, or \r\n), which
   *  means further reading from the stream will continue
   *  with the next line.
   *  
   *  @param in the InputStream from which to read the line
   *  @param charset the charset from which to read (See
   *         {@link java.io.InputStreamReader#InputStreamReader(java.io.InputStream,
   *         java.lang.String) java.io.InputStreamReader} 
   *         documentation for a list of supported charsets).
   *  @return the line read, or <code>null</code> at the end of the stream
   */
  public static String readLine(final BufferedInputStream in, String charset) throws java.io.IOException {
    in.mark(Integer.MAX_VALUE); // this will be incorrect if the text is larger than Integer.MAX_VALUE bytes
    BufferedReader r = new BufferedReader(new InputStreamReader(
      new InputStream() {
        // The wrapper ends at available() == 0, so the reader never blocks waiting for more data.
        // Its close() does nothing, so closing the reader leaves in open.
        public int read() throws java.io.IOException { return in.available()>0 ? in.read() : -1; }
        public int available() throws java.io.IOException { return in.available(); }
      }
    , charset));
    String result = r.readLine();
    r.close();
    // Readers buffer ahead and consume more bytes than the line. Rewinding and skipping the
    // re-encoded line length puts the stream right after the text. For example, "héllo" in UTF-8
    // skips 6 bytes.
    in.reset();
    if (result == null) return null;
    in.skip(result.getBytes(charset).length);
    
    // Now, read on in the stream, and if we found an EOL marker, skip it,
    // reading and resetting one byte at a time.
    int prev = -1;
    // Consumes one EOL marker: "\r\n" takes both bytes, while "\n\n" or "\r\r" takes only the
    // first. Any other byte, or -1 at end, is pushed back by reset().
    for (int i=0; i<2; i++) {
      in.mark(2-i);
      int b = in.read();
      
      boolean eol = (i == 0) ? (b == '\n' || b == '\r') : (prev == '\r' && b == '\n');
      if (!eol) in.reset();
      prev = b;
    }
    
    return result;
  }
  
  
  /**
   *  Reads as much text as possible using a certain charset
   *  encoding from the current position of the specified
   *  InputStream and ending after specified length, or end
   *  of data, whichever comes first.
   *  After calling this function, the InputStream will be
   *  positioned just after the last read text character.
   *  
   *  @param in the InputStream from which to read the text
   *  @param length the number of characters to read
   *  @param charset the charset from which to read (See
   *         {@link java.io.InputStreamReader#InputStreamReader(java.io.InputStream,
   *         java.lang.String) java.io.InputStreamReader} 
   *         documentation for a list of supported charsets).
   *         A <code>length</code> parameter of <code>0</code> means
   *         "read as far as possible" (<i>not</i> like
   *         {@link java.io.InputStream#read(byte[])},
   *         a length parameter of <code>(-1)</code> is not valid!).
   */
  public static String readText(BufferedInputStream in, int length, String charset) throws java.io.IOException {
    // Same rewind-then-skip scheme as readLine, because the reader reads ahead of what is
    // returned.
    in.mark(Integer.MAX_VALUE);
    InputStreamReader r = new InputStreamReader(
      new InputStream() {
        public int read() throws java.io.IOException { return in.available()>0 ? in.read() : -1; }
        public int available() throws java.io.IOException { return in.available(); }
      }
    , charset);
    StringBuffer result = new StringBuffer();
    
    // The next char is read only while more are wanted, so no char beyond length is requested.
    // Length 3 makes exactly three reads.
    int i = r.read(); int count = 0;
    while (i != -1 && (length == 0 || count < length)) {
      // count counts UTF-16 chars, not bytes or code points.
      result.append((char)i);
      count++;
      if (length == 0 || count < length)
        i = r.read();
    }
    
    in.reset();
    in.skip(result.toString().getBytes(charset).length);
    
    return result.toString();
  }
  
}
