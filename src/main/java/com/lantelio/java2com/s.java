// The settings of one run, from the root element of a settings file.
package com.lantelio.java2com;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class s
{
  public r a;
  public r b;
  public r f;
  public Hashtable g;
  public String h;

  public s(r root)
  {
    b = root;
    a = first(root, "classes");
    if (a == null)
      a = new r();
    f = first(root, "classpath");
    r p = first(root, "package");
    h = p == null ? null : p.b;
    for (Enumeration e = root.a("method").elements(); e.hasMoreElements();)
    {
      String name = ((r) e.nextElement()).b;
      if (g == null)
        g = new Hashtable();
      g.put(name, name);
    }
  }

  private static r first(r root, String name)
  {
    Vector v = root.a(name);
    return v.isEmpty() ? null : (r) v.firstElement();
  }
}
