// One analysed class: its COM interface and coclass or struct in ODL, its register line,
// its name mappings and its Java interface.
package com.lantelio.java2com;

import java.awt.TextField;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;

public class ComClass
{
  /**
   * Pairs of a Java primitive name and its ODL type; type() steps through them by two. A primitive
   * not listed here, such as double, keeps its Java name.
   */
  private static final String[] ODL_TYPES = {"boolean", "VARIANT_BOOL", "byte", "unsigned char", "char", "unsigned short", "int", "long", "long", "hyper"};

  /**
   * Set when an overload is renamed. The status and the tests read it.
   */
  public static boolean warnings;
  public static String packageName = "";
  /**
   * Null keeps every method; otherwise only methods whose name is a key are kept.
   */
  private static Hashtable methodsOfInterest;

  public Class javaClass;
  private UUID iid;
  private UUID clsid;
  private String name;
  private Vector odlMethods = new Vector();
  private Vector javaMethods = new Vector();
  private Vector mappings = new Vector();

  public static void setMethodsOfInterest(Hashtable m)
  {
    methodsOfInterest = m;
  }

  public static void setPackageName(String p)
  {
    if (p != null)
      packageName = p;
  }

  /**
   * A class is queued only if it is neither waiting nor analysed, so classes that refer to each
   * other are each queued once.
   */
  public static void queue(Class c)
  {
    if (!Main.classesToAnalyze.contains(c) && !Main.classesAnalyzed.containsKey(c))
      Main.classesToAnalyze.addElement(c);
  }

  /**
   * For example, a UUID 0a1b…-… is written as {0A1B…-…}.
   */
  public static String guid(UUID iid)
  {
    return "{" + iid.toString().toUpperCase() + "}";
  }

  public ComClass(Class c, String lib)
  {
    javaClass = c;
    name = c.getSimpleName();
    // Name-based UUID of the library name followed by the full class name, so every run gives the
    // same IID, e.g. from "Banksample.Account". The CLSID is hashed from that IID's text, so it is
    // just as stable and differs from it.
    iid = UUID.nameUUIDFromBytes((lib + c.getName()).getBytes());
    clsid = UUID.nameUUIDFromBytes(iid.toString().getBytes());
    Method[] methods = c.getMethods();
    // Sorting by name, then by full signature, keeps overloads adjacent and numbered the same on
    // every run. For example, "…deposit(int)" sorts before "…deposit(java.lang.String)", so the
    // String version becomes deposit_2.
    Arrays.sort(methods, (x, y) -> (x.getName() + " " + x).compareTo(y.getName() + " " + y));
    String last = null;
    int count = 0;
    for (Method m : methods)
    {
      if (m.getDeclaringClass() == Object.class || (methodsOfInterest != null && !methodsOfInterest.containsKey(m.getName())))
        continue;
      // Counts runs of equal names: the first keeps its name, the second gets _2, the third _3.
      count = m.getName().equals(last) ? count + 1 : 1;
      last = m.getName();
      String comName = count > 1 ? last + "_" + count : last;
      if (count > 1)
      {
        warnings = true;
        System.out.println(Messages.translate(Messages.METHOD_RENAMED, c.getName() + "." + comName));
      }
      Vector odl = new Vector();
      Vector java = new Vector();
      for (Class t : m.getParameterTypes())
      {
        // Both lists take the index before java grows, so the ODL and Java parameters are both
        // named p0, p1, ….
        odl.addElement("[in] " + type(t) + " p" + java.size());
        java.addElement(t.getTypeName() + " p" + java.size());
      }
      // The COM method always returns HRESULT, so a Java result becomes a trailing out pointer.
      if (m.getReturnType() != void.class)
        odl.addElement("[out, retval] " + type(m.getReturnType()) + "* result");
      // The dispatch id is the position in the sorted, filtered list, from 1. For Account this
      // gives balance 1, deposit 2, deposit_2 3 and getOwner 4, and changing the method filter
      // renumbers them.
      odlMethods.addElement("  [id(" + (odlMethods.size() + 1) + ")] HRESULT " + comName + "(" + String.join(", ", odl) + ");");
      javaMethods.addElement("  " + m.getReturnType().getTypeName() + " " + comName + "(" + String.join(", ", java) + ");");
      // For example "deposit_2=public int sample.Account.deposit(java.lang.String)".
      mappings.addElement(comName + "=" + m);
    }
  }

  /**
   * Checks in this order: primitive table, String as BSTR, any array as SAFEARRAY(VARIANT), struct
   * class by its simple name, other java./javax. classes as VARIANT. Any remaining class becomes
   * an interface pointer and is queued.
   */
  private String type(Class t)
  {
    if (t.isPrimitive())
    {
      for (int n = 0; n < ODL_TYPES.length; n += 2)
        if (ODL_TYPES[n].equals(t.getName()))
          return ODL_TYPES[n + 1];
      return t.getName();
    }
    if (t == String.class)
      return "BSTR";
    if (t.isArray())
      return "SAFEARRAY(VARIANT)";
    if (Main.structClasses.contains(t))
      return t.getSimpleName();
    if (t.getName().startsWith("java.") || t.getName().startsWith("javax."))
      return "VARIANT";
    // A reference to the class being analysed is not queued.
    if (t != javaClass)
      queue(t);
    return "I" + t.getSimpleName() + "*";
  }

  public UUID getIid()
  {
    return iid;
  }

  private boolean struct()
  {
    return Main.structClasses.contains(javaClass);
  }

  /**
   * Struct classes get no forward declaration, interface or coclass; writeStruct writes them.
   */
  public void writeForwardDeclaration(PrintStream os)
  {
    if (!struct())
      os.println("interface I" + name + ";");
  }

  public void writeInterface(PrintStream os)
  {
    if (struct())
      return;
    os.println("[odl, uuid(" + iid + "), dual, oleautomation]");
    os.println("interface I" + name + " : IDispatch");
    os.println("{");
    for (Enumeration e = odlMethods.elements(); e.hasMoreElements();)
      os.println(e.nextElement());
    os.println("};");
  }

  public void writeCoclass(PrintStream os)
  {
    if (!struct())
      os.println("[uuid(" + clsid + ")] coclass " + name + " { [default] interface I" + name + "; };");
  }

  /**
   * Only public instance fields are written, inherited ones included. Their types go through
   * type(), so a field of a non-struct class queues that class. For example, Point gives "struct
   * Point { long x; long y; } Point;".
   */
  public void writeStruct(PrintStream reg, PrintStream odl, String lib)
  {
    String fields = "";
    for (Field field : javaClass.getFields())
      if (!Modifier.isStatic(field.getModifiers()))
        fields += type(field.getType()) + " " + field.getName() + "; ";
    odl.println("typedef [uuid(" + iid + ")] struct " + name + " { " + fields + "} " + name + ";");
    // The register line holds the class name, the braced IID and the library name inside braces.
    reg.println(javaClass.getName() + " " + guid(iid) + " {" + lib + "}");
  }

  public void saveNameMappings() throws IOException
  {
    // The path is relative, so the map file lands in the working folder, not the output folder.
    write(new File(javaClass.getName() + ".map"), mappings);
  }

  public void writeJavaInterface(TextField field, String path) throws IOException
  {
    if (struct())
      return;
    Vector lines = new Vector();
    // setPackageName ignores null, so a run without a package keeps the previous static value.
    if (!packageName.equals(""))
      lines.addElement("package " + packageName + ";");
    lines.addElement("public interface I" + name);
    lines.addElement("{");
    lines.addAll(javaMethods);
    lines.addElement("}");
    File file = new File(path, "I" + name + ".java");
    write(file, lines);
    // Progress goes to the window's status field when one is given, else to standard output.
    if (field != null)
      field.setText(Messages.translate(Messages.INTERFACE_WRITTEN, file));
    else
      System.out.println(Messages.translate(Messages.INTERFACE_WRITTEN, file));
  }

  /**
   * PrintStream does not throw on write errors, so only failing to open the file raises an
   * exception here.
   */
  private static void write(File file, Vector lines) throws IOException
  {
    PrintStream out = new PrintStream(file);
    for (Enumeration e = lines.elements(); e.hasMoreElements();)
      out.println(e.nextElement());
    out.close();
  }
}
