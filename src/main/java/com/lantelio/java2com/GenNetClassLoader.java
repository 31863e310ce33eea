// Loads the classes to analyse: from the jars and folders given, else from java2com's own class path.
package com.lantelio.java2com;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

public class GenNetClassLoader
{
  /**
   * Until createClassLoader is called, names resolve through the loader of java2com itself.
   */
  private static ClassLoader loader = GenNetClassLoader.class.getClassLoader();

  public static void createClassLoader(String[] paths) throws IOException
  {
    URL[] urls = new URL[paths.length];
    for (int i = 0; i < paths.length; i++)
      urls[i] = new File(paths[i]).toURI().toURL();
    // With this parent, delegation tries java2com's own class path before the given URLs.
    loader = new URLClassLoader(urls, GenNetClassLoader.class.getClassLoader());
  }

  public static Class getClassForName(String name) throws ClassNotFoundException
  {
    if (name.endsWith(".class"))
      name = name.substring(0, name.length() - ".class".length());
    // Static initialisers of analysed classes do not run. For example, "sample.Point.class"
    // becomes "sample.Point".
    return Class.forName(name, false, loader);
  }
}
