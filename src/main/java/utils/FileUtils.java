package utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 *  Collection of static methods used to read files.
 */
public class FileUtils {

  /**
   *  Reads the whole text of the specified file.
   *
   *  @param f the file to read
   *  @return the text of the file
   */
  public static String readTextFile(File f) throws FileNotFoundException, IOException {
    BufferedInputStream in = new BufferedInputStream(new FileInputStream(f));
    try {
      // A length of 0 reads as far as possible.
      return StreamUtils.readText(in, 0, "UTF-8");
    } finally {
      in.close();
    }
  }

}
