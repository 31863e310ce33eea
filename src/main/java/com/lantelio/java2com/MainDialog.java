// The window that opens without arguments: the old window with a class path field.
package com.lantelio.java2com;

public class MainDialog
{
  public static void main(String[] args)
  {
    // Opens the old window with the extra class path row.
    new ClassicMainDialog(true);
  }
}
