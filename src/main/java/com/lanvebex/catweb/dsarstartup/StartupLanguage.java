package com.lanvebex.catweb.dsarstartup;

/**
 * The startup's messages, in the language that Language.init() has set.
 */
class StartupLanguage extends Language {
  private static StartupLanguage instance;

  public String getMessagesFile() {
    return "StartupMessages";
  }

  static synchronized String getString(String key) {
    if (instance == null)
      instance = new StartupLanguage();
    return instance._getString(key);
  }
}
