// Stand-in for the bridge library's Version, which cannot be had here.
package com.lantelio.jintegra;

public class Version
{
  public static String getVersion()
  {
    return "1.0";
  }
}
