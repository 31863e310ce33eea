// The program's messages; translate puts the argument in the place of {0}.
package com.lantelio.java2com;

import java.text.MessageFormat;

public class Messages
{
  /**
   * {0} receives the version, e.g. "java2com 1.0".
   */
  public static final String MAIN_HELP_MESSAGE = "java2com {0}\n"
      + "Usage: java [-D=Struct1;Struct2] -jar java2com.jar [settings.xml]\n"
      + "  no argument opens the window, \"\" the old window; -D= also writes the name mappings";
  public static final String SETTINGS_FILE_NOT_EXIST = "The settings file does not exist.";
  public static final String SETTINGS_FILE_NOT_EXIST_OR_CORRUPTED = "The settings file does not exist or is corrupted.";
  public static final String ANALYZING_CLASS = "Analyzing {0}";
  public static final String UNEXPECTED_EXCEPTION = "Unexpected exception: {0}";
  public static final String CREATING_TYPE_LIB = "Creating type library {0}";
  /**
   * Appended to the status text, hence the leading space, e.g. "Bank (there were warnings)".
   */
  public static final String THERE_WERE_WARNINGS = " (there were warnings)";
  public static final String METHOD_RENAMED = "Warning: overloaded method renamed to {0}";
  public static final String INTERFACE_WRITTEN = "Wrote {0}";

  /**
   * MessageFormat formats the argument with its usual rules: a File prints its path, a number gets
   * locale grouping, and single quotes in a pattern act as escapes.
   */
  public static String translate(String pattern, Object arg)
  {
    return MessageFormat.format(pattern, arg);
  }
}
