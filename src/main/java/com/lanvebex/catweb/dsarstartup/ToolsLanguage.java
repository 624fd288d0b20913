package com.lanvebex.catweb.dsarstartup;

/**
 * The tools' messages, in the language that Language.init() has set.
 */
class ToolsLanguage extends Language {
  private static ToolsLanguage instance;

  public String getMessagesFile() {
    return "ToolsMessages";
  }

  static synchronized String getMessagesString(String key) {
    if (instance == null)
      instance = new ToolsLanguage();
    return instance._getString(key);
  }
}
