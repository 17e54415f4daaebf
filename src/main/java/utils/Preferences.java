package utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 *  Encapsulates serializing and deserializing of
 *  user prefernces for an application.
 */
public class Preferences {
  
  /**
   * Every constructor sets contents, so it is never null afterwards.
   */
  private Map contents = null;
  private File file = null;
  
  /**
   *  Empty Preferences object.
   */
  public Preferences() {
    this(null, new HashMap());
  }
  
  /**
   *  Preferences are loaded from the specified File.
   *
   *  @param f the file to load preferences from
   */
  public Preferences(File f) {
    this(f, new HashMap());
  }
  
  /**
   *  Preferences are loaded from the specified File.
   *
   *  @param f the file to load preferences from
   *  @param defaults a default set of preferences, used if loading
   *                  from the specified file fails.
   */
  public Preferences(File f, Map defaults) {
    // With no file, save() does nothing and the preferences live only in memory.
    file = f;
    if (defaults == null) defaults = new HashMap();
    
    if (f != null) {
      try {
        FileInputStream s = new FileInputStream(f);
        try {
          ObjectInputStream ois = new ObjectInputStream(s);
          // The file must hold a serialized HashMap. On any read failure the defaults map itself
          // is used, not a copy, so put() also changes the caller's map.
          contents = (HashMap)ois.readObject();
          ois.close();
        } finally {
          s.close();
        }
      } catch (java.io.FileNotFoundException e) {
        contents = defaults;
      } catch (java.io.IOException e) {
        contents = defaults;
      } catch (ClassNotFoundException e) {
        contents = defaults;
      }
    }
    else contents = defaults;
  }
  
  /**
   *  Retrieve the saved value associated with the specified key.
   *
   *  @param key the identifier of the preference to retrieve
   *  @return the value associated with the specified key, or
   *          <code>null</code> if no such key is registered.
   *
   *  @see #put(Serializable,Serializable)
   */
  public Serializable get(Serializable key) {
    return (Serializable)contents.get(key);
  }
  
  /**
   *  Registers a specified value with a specified key in this
   *  Preferences set.
   *  
   *  @param key the identifier by which to save the preference
   *  @param value the preference to save
   */
  public void put(Serializable key, Serializable value) {
    // Changes stay in memory until save() is called.
    contents.put(key, value);
  }
  
  /**
   *  Saves the resources in this Preferences object to the file
   *  specified when the Preferences object was created.
   *  If no file was specified, the method returns without having
   *  done anything.
   */
  public void save() {
    // Rewrites the whole file with the current map. Failures are not reported to the caller.
    if (file != null) {
      try {
        FileOutputStream s = new FileOutputStream(file);
        try {
          ObjectOutputStream oos = new ObjectOutputStream(s);
          oos.writeObject(contents);
          oos.close();
        } finally {
          s.close();
        }
      }
      catch (java.io.FileNotFoundException e) {
      }
      catch (java.io.IOException e) {
      }
    }
  }
  
}
