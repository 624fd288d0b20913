/*
 * Loads a localized message bundle for a subclass, using a language code shared by all instances.
 * The static side (init or setLocale) must run first: it maps the locale's language to one of de,
 * fr or ja, falling back to en, and stores it in twoDigits. Each subclass constructor then builds
 * a file name from its getMessagesFile base plus that code. It reads the bundle through CodeBases,
 * and _getString looks keys up in it.
 */
package com.lanvebex.catweb.dsarstartup;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.PropertyResourceBundle;

public abstract class Language {
	
	public static void init() {
		setLocale(Locale.getDefault());
    }

  Language() {
    messagesRB = createResourceBundle(getMessagesFile());
  }

	public static String getTwoDigits() {
		return twoDigits ;
	}
	public abstract String getMessagesFile();

  public String _getString(String key) {
    return messagesRB.getString(key);
  }

  /**
   * Both fields are static, so a new locale affects only bundles created afterwards, not ones
   * already loaded.
   */
  public static void setLocale(Locale loc) {
    locale = loc;
    setTwoDigits(loc.getLanguage());
  }
  public static void setTwoDigits(String twoDigits0) {
    if ( "de".compareTo(twoDigits0) == 0 ||
         "fr".compareTo(twoDigits0) == 0 ||
         "ja".compareTo(twoDigits0) == 0)
      twoDigits = twoDigits0;
    else
      twoDigits = "en";
  }

  /**
   * For base "X" and code "fr", the name built is "X_fr.properties". Returns null when the stream
   * can't be opened or parsed, after tracing the reason.
   */
  protected PropertyResourceBundle createResourceBundle(String baseName) {
    StringBuffer fileName = new StringBuffer(String.valueOf(baseName));
    InputStream is = null;

    fileName.append("_").append(twoDigits).append(".properties");
   
    try {
      is = CodeBases.get().openStream(fileName.toString());
    } catch (IOException e) {
    	DSARTrace.printStackTrace(e);
    }
    if (is==null) {
    	DSARTrace.print("Cannot read the language file: "); DSARTrace.println(fileName.toString());
      return null;
    }
    PropertyResourceBundle rb;
    try {
      rb = new PropertyResourceBundle(is);
      is.close();
    } catch ( IOException e) {
    	DSARTrace.print("Cannot read the language file: ");
    	DSARTrace.println(fileName.toString());
    	DSARTrace.print("Language file error: ");
    	DSARTrace.println(e.getMessage());
      return null;
    }
    return rb;
  }

  /**
   * Null when createResourceBundle failed in the constructor.
   */
  private PropertyResourceBundle messagesRB;

  public static String twoDigits;
 public static Locale locale;
}
