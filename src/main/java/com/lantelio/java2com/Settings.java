// The settings of one run, from the root element of a settings file.
package com.lantelio.java2com;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Settings
{
  public XmlElement classes;
  public XmlElement root;
  public XmlElement classPath;
  public Hashtable methods;
  public String packageName;

  public Settings(XmlElement root)
  {
    this.root = root;
    // Takes the first match at any depth, not only direct children.
    classes = first(root, "classes");
    if (classes == null)
      classes = new XmlElement();
    classPath = first(root, "classpath");
    XmlElement packageElement = first(root, "package");
    // Stays null without a package element.
    packageName = packageElement == null ? null : packageElement.text;
    for (Enumeration e = root.descendants("method").elements(); e.hasMoreElements();)
    {
      String name = ((XmlElement) e.nextElement()).text;
      // Stays null when no method element exists, which ComClass reads as keeping every method;
      // duplicate names collapse to one key.
      if (methods == null)
        methods = new Hashtable();
      methods.put(name, name);
    }
  }

  private static XmlElement first(XmlElement root, String name)
  {
    Vector v = root.descendants(name);
    return v.isEmpty() ? null : (XmlElement) v.firstElement();
  }
}
