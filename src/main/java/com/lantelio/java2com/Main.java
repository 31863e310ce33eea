/*
 * Turns a set of Java classes into COM bridge output. It collects classes from the working
 * directory, an archive or a name list, wraps each in a ComClass, and then writes a type-library
 * file, a registration file and per-class Java interfaces. main either opens a dialog or reads an
 * XML settings file and calls analyzeAndWrite, which runs analyzeClasses first. The static fields
 * are shared state: classesToAnalyze is the work queue drained by analyzeClasses, classesAnalyzed
 * holds the results, and typelibUuid and structClasses shape what is written. Most literal text
 * comes from unscramble at the end of the class.
 */
package com.lantelio.java2com;

import com.lantelio.jintegra.Uuid;
import com.lantelio.jintegra.Version;

import java.awt.TextField;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PushbackReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * This class is the main class of Java to COM bridge generator.
 */
public class Main 
{
  private static final String EMPTY = "";

  /**
   * Built once when the class loads, with the library version filled into the translated text;
   * printed when main gets more than one argument.
   */
  private static final String HELP_MESSAGE = Messages.translate (Messages.MAIN_HELP_MESSAGE, Version.getVersion());

  /**
   * Work queue of Class objects, reset at the start of each analyzeClasses call and consumed from
   * the front.
   */
  public static Vector classesToAnalyze;
  /**
   * Maps each analyzed Class to its ComClass; because Class is the key, a class queued twice ends
   * up with a single entry.
   */
  public static Hashtable classesAnalyzed;

  /**
   * Starts as a fresh Uuid text so there is an identifier without settings; main replaces it with
   * the value from the settings root before writing.
   */
  public static String typelibUuid = new Uuid () + "";
  /**
   * Classes written as structures instead of being listed in the registration file; filled by the
   * static block below.
   */
  public static Vector structClasses = new Vector ();
  /**
   * True whenever the system property named by the unscrambled key is set, whatever its value;
   * analyzeAndWrite then asks every class to save its name mappings.
   */
  public static boolean mapAll=System.getProperties().getProperty(unscramble(EMPTY))!=null;
  public static int c;

  static
  {
      // Any failure other than a missing class is swallowed, so loading Main never fails here;
      // structClasses keeps whatever was added before the error.
      try
      {
          // The property holds a ';'-separated list of class names loaded one by one, so a missing
          // class is printed to stderr and skipped while the rest load; e.g. "a.A;b.B" loads a.A,
          // then b.B as the final segment once no ';' remains.
          String names=System.getProperties().getProperty(unscramble(EMPTY));
          if (names!=null)
          {
              while (true)
              {
                  int idx=names.indexOf(';');
                  if (idx==-1)
                  {
                      try { structClasses.addElement(GenNetClassLoader.getClassForName(names)); } catch (ClassNotFoundException e){System.err.println(e);}
                      break;
                  }
                  else
                  {
                      String name=names.substring(0, idx);
                      try{structClasses.addElement(GenNetClassLoader.getClassForName(name)); }catch (ClassNotFoundException e){System.err.println(e);}
                      names=names.substring(idx+1);
                  }
              }
          }

      } catch(Exception e){}
  }

 /**
  * Dispatches on argument count: none opens MainDialog, more than one prints help, and a single
  * argument is either the key that selects ClassicMainDialog or a settings file path.
  */
 public static void main(String[] args) throws ClassNotFoundException, IOException
  {
      if(args.length==0)
      {
          MainDialog.main(args);
      }
      else if(args.length!=1)
      {
          System.out.println(HELP_MESSAGE);
      }
      else if(args[0].equals(unscramble(EMPTY)))
      {
          // old UI...
          ClassicMainDialog.main(args);
      }
      else
      {
          try
          {
              Settings settings;
              File settingsFile = new File(args[0]);
              // A missing settings file prints the message and exits with status 0.
              if(!settingsFile.exists())
              {
                  System.err.println(Messages.SETTINGS_FILE_NOT_EXIST);
                  System.exit(0);
              }
              String cfgName=settingsFile.getPath();
              FileInputStream fis=new FileInputStream(settingsFile);
              String extension=unscramble(EMPTY);
              // Only a path whose lowercased form ends in the expected extension is parsed; any
              // other path returns with no analysis and without reaching the System.exit below.
              if(cfgName.toLowerCase().endsWith(extension))
              {
                  // XmlElement reads through a pushback buffer of two characters; closing pb also
                  // closes fis beneath it.
                  PushbackReader pb=new PushbackReader(new InputStreamReader(fis),2);
                  XmlElement root=new XmlElement(pb);
                  pb.close();
                  settings=new Settings(root);
                  // An empty classes element is reported as a missing or corrupt file and ends the
                  // run.
                  if(settings.classes.text.length()==0)
                  {
                      System.err.println(Messages.SETTINGS_FILE_NOT_EXIST_OR_CORRUPTED);
                      System.exit(0);
                  }
              }
              else
                  return;
              // Concatenating with "" turns a null attribute into the text "null", so typelibUuid
              // is never null after this line.
              typelibUuid = settings.root.attributes.get(unscramble(EMPTY)) + "";
              if (settings.classPath!=null)
              {
                  Vector paths = new Vector();
                  // b alternates between checking for another token and consuming it, so each
                  // token is appended in order and the loop stops at the first check that finds
                  // none.
                  boolean b=true;
                  StringTokenizer st = new StringTokenizer(settings.classPath.text , "");
                  while(true)
                  {
                      if(b)
                      {
                          if(st.hasMoreTokens())
                              b=false;
                          else
                              break;
                      }
                      else
                      {
                          paths.add(st.nextToken());
                          b=true;
                      }
                  }
                  // Only runs when a class path is configured; otherwise the class loader is left
                  // untouched.
                  GenNetClassLoader.createClassLoader((String[])paths.toArray (new String[0]));
              }
              ComClass.setPackageName(settings.packageName);
              // No TextField is passed, so all progress text goes to standard output.
              analyzeAndWrite(settings.root.attributes.get(unscramble(EMPTY)) + "" , settings.classes.text , settings.root.attributes.get(unscramble(EMPTY)) + "" , null , settings.methods );
          }
          catch(Exception ex)
          {
             System.out.println(ex);
             ex.printStackTrace ();
          }
          // Reached after success and after a caught exception alike, so the process exits with 0
          // either way.
          System.exit( 0 );
      }
  }

  // throws ExceptionInInitializerError on failure

  static Hashtable analyzeClasses(String classSourceName, TextField field, String classLibraryIID, Hashtable methodsOfInterest )  throws ClassNotFoundException, IOException
  {
      // The method filter is set before any ComClass is built, so every class in this run sees the
      // same filter.
      ComClass.setMethodsOfInterest(methodsOfInterest);

      // Fresh collections mean a repeated call starts empty instead of mixing in earlier results.
      classesToAnalyze = new Vector();
      classesAnalyzed = new Hashtable();

      // Gets array of classes to analize
      if (classSourceName.trim().equals(EMPTY))
      {
          // A blank source means the current working directory, since new File("") resolves to it;
          // list() may return null, which the loop guard handles.
          String[] classNames = new File(EMPTY).getAbsoluteFile().list();
          for (int i = 0; ((classNames != null) && (i < classNames.length)); ++i)
          {
              if (classNames[i].endsWith(unscramble(EMPTY)))
              {
                  // Strips the suffix to get the class name; e.g. a 10-character file name with a
                  // 6-character suffix yields its first 4 characters.
                  String className=classNames[i].substring(0, classNames[i].length() - unscramble(EMPTY).length());
                  ComClass.queue(GenNetClassLoader.getClassForName(className));
              }
          }
      }
      else if (classSourceName.trim().endsWith(unscramble(EMPTY)))
      {
          // Archive entries are paths, so '/' becomes '.' to form a qualified name; directory
          // entries are skipped.
          ZipFile zip = new ZipFile(classSourceName);
          Enumeration entries = zip.entries();
          while (entries.hasMoreElements())
          {
              ZipEntry entry = (ZipEntry) entries.nextElement();
              if (entry.isDirectory()) continue;
              String className = entry.getName().replace('/', '.');
              if (className.endsWith(unscramble(EMPTY)))
              {
                  className = className.substring(0, className.length() - unscramble(EMPTY).length());
                  Class currClass = GenNetClassLoader.getClassForName(className);
                  ComClass.queue(currClass);
              }
          }
          zip.close();
      }
      else
      {
          // Any other source is a delimited list of class names, queued in the given order.
          StringTokenizer tokenizer = new StringTokenizer( classSourceName, unscramble(EMPTY) );
          while (tokenizer.hasMoreTokens())
          {
              ComClass.queue(GenNetClassLoader.getClassForName(tokenizer.nextToken()));
          }
      }

      // Analyzes all classes in a cycle
      while (classesToAnalyze.size() != 0)
      {
          // The size is rechecked on each pass, so classes appended to the queue while a ComClass
          // is built are analyzed too; the loop ends only when the queue is empty.
          Class currClass = (Class) classesToAnalyze.firstElement();
          classesToAnalyze.removeElementAt(0);
          if (field != null)
              field.setText(Messages.translate(Messages.ANALYZING_CLASS, currClass));
          else
              System.out.println(Messages.translate(Messages.ANALYZING_CLASS, currClass));
          try
          {
              classesAnalyzed.put(currClass, new ComClass(currClass , classLibraryIID));
          }
          catch (ExceptionInInitializerError e)
          {
              if (field != null)
                  field.setText(Messages.translate(Messages.UNEXPECTED_EXCEPTION, e.getException()));
              else
                  System.out.println(Messages.translate(Messages.UNEXPECTED_EXCEPTION, e.getException()));
              // The error is shown first and then rethrown, so one failing class initializer stops
              // the whole run and no partial table is returned.
              throw e;
          }
      }
      return classesAnalyzed;
  }

  /**
   * Analyzes, sorts the results by class name, then writes the library file, the registration file
   * and the Java interfaces, reporting through field when it is non-null and to standard output
   * otherwise.
   */
  static void analyzeAndWrite(final String path, String classSourceName, final String libName, TextField field, Hashtable methodsOfInterest)  throws ClassNotFoundException, IOException
  {
	  // Cleared per run so the final message reflects only warnings raised during this run.
	  ComClass.warnings = false;
      ComClass currClass;
      classesAnalyzed=analyzeClasses(classSourceName, field, libName, methodsOfInterest);

      // Sort array of analazed classes
      Vector sortedClasses = new Vector();
      Enumeration classes = classesAnalyzed.elements();

      while (classes.hasMoreElements())
      {
          currClass = (ComClass) classes.nextElement();
          String className = currClass.javaClass.getName();
          //Insert ordered element to the list position
          boolean b = false;
          int size = sortedClasses.size();
          for (int i = 0; i < size; i++)
          {
              // Insertion sort: each class goes before the first name that compares greater, e.g.
              // "b" into [a, c] lands at index 1; an equal name goes after the existing one, and a
              // name greater than all falls through to addElement.
              if (className.compareTo(((ComClass) sortedClasses.elementAt(i)).javaClass.getName()) < 0)
              {
                  sortedClasses.insertElementAt(currClass, i);
                  b = true;
                  break;
              }
          }
		  if (!b){
		  	  sortedClasses.addElement(currClass);
          }
      }

      if (mapAll)
      {
          // Runs only when mapAll is set, in sorted order, before any file is written.
          for(classes = sortedClasses.elements();classes.hasMoreElements();)((ComClass) classes.nextElement()).saveNameMappings();
      }

      // Generate COM library

      if (field != null)
          field.setText(Messages.translate(Messages.CREATING_TYPE_LIB, libName));
      else
          System.out.println(Messages.translate(Messages.CREATING_TYPE_LIB, libName));
      String odlName = libName;
      String extension=unscramble(EMPTY);
      // Adds the extension only when it is missing, so it is never doubled.
      if (!odlName.endsWith(extension))
          odlName += extension;
      File odlFile = new File(path, odlName);
      PrintStream os = new PrintStream(new FileOutputStream(odlFile));
      os.println("");

      os.println(unscramble(EMPTY) + typelibUuid + unscramble(EMPTY));
      os.println(unscramble(EMPTY));
      String helpLine = libName + unscramble(EMPTY) + classSourceName + unscramble(EMPTY);
      // A long line is shortened by cutting the end of classSourceName: a 300-character line gives
      // excess 60, so a 100-character source name keeps its first 40 characters plus a suffix; if
      // the name is no longer than excess, the long line is kept.
      if(helpLine.length()>=255)
      {
          int excess=helpLine.length()-240;
          String name=classSourceName.substring(0, Math.max(0, classSourceName.length()-excess))+unscramble(EMPTY);
          if((classSourceName.length()-excess)>0) helpLine = libName + unscramble(EMPTY) + name +unscramble(EMPTY);
      }
      os.println(unscramble(EMPTY) + helpLine+unscramble(EMPTY));
      os.println("");
      os.println(unscramble(EMPTY) + libName+unscramble(EMPTY));
      os.println(unscramble(EMPTY));
      os.println("");
      os.println(unscramble(EMPTY));

      // Restores ODLs of all classes and writes them out
      for(classes = sortedClasses.elements();classes.hasMoreElements();)((ComClass) classes.nextElement()).writeForwardDeclaration(os);
      // Forward declarations for every class come before any interface body, and coclasses follow
      // last, each pass in sorted order.
      os.println("");
      for(classes = sortedClasses.elements();classes.hasMoreElements();)((ComClass) classes.nextElement()).writeInterface(os);

      for(classes = sortedClasses.elements();classes.hasMoreElements();)((ComClass) classes.nextElement()).writeCoclass(os);

      // Generates REGISTER file and generates external COM definitions.
      File etcFile = new File(path, libName + typelibUuid + unscramble(EMPTY));
      // The file name joins libName, typelibUuid and a suffix, so each library UUID gets its own
      // registration file.
      PrintStream regfile = new PrintStream(new FileOutputStream(etcFile));

      if(ComClass.packageName!="")
      regfile.println(unscramble(EMPTY)+ComClass.packageName);
      regfile.println(unscramble(EMPTY));
      regfile.println(unscramble(EMPTY));
      regfile.println("");
      regfile.println(unscramble(EMPTY));
      regfile.println(unscramble(EMPTY));
      regfile.println(unscramble(EMPTY));
      for (classes = sortedClasses.elements();classes.hasMoreElements();)
      {
          currClass = (ComClass) classes.nextElement();
          // Struct classes are left out of this list; every other class gets a line with its name
          // and its IID formatted by ComClass.guid.
          if (!structClasses.contains(currClass.javaClass)) regfile.println(unscramble(EMPTY)+currClass.javaClass.getName() + unscramble(EMPTY) + ComClass.guid(currClass.getIid()) + unscramble(EMPTY));
      }
      if (structClasses.size() > 0)
      {
          for (classes = sortedClasses.elements();classes.hasMoreElements();)
          {
              currClass = (ComClass) classes.nextElement();
              // writeStruct writes to both streams, which is why os stays open until after this
              // loop.
              if (structClasses.contains(currClass.javaClass)) currClass.writeStruct(regfile , os , typelibUuid );
          }
      }
      regfile.println(unscramble(EMPTY));
      regfile.println(unscramble(EMPTY));
      regfile.println(unscramble(EMPTY));
      regfile.println(unscramble(EMPTY));
      regfile.println("");
      regfile.println(unscramble(EMPTY));
      regfile.println(unscramble(EMPTY));
      regfile.println(unscramble(EMPTY));
      regfile.println("");
      regfile.println(unscramble(EMPTY));
      regfile.println(unscramble(EMPTY));
      regfile.println(unscramble(EMPTY));
      regfile.println(unscramble(EMPTY));
      regfile.println(unscramble(EMPTY));
      regfile.println("");
      regfile.println(unscramble(EMPTY));
      regfile.println(unscramble(EMPTY));
      regfile.println(unscramble(EMPTY));
      regfile.println(unscramble(EMPTY));
      regfile.println(unscramble(EMPTY));
      regfile.println("");
      os.println("");
      os.close();
      regfile.close();
      //Write interfaces///////////////////////////////////////////////////////////////////////////////////
      for(classes = sortedClasses.elements();classes.hasMoreElements();)((ComClass) classes.nextElement()).writeJavaInterface(field, path);
      String restContent = libName + unscramble(EMPTY);
      // Appends the warnings notice when ComClass.warnings became true during this run.
      if(ComClass.warnings) restContent+=unscramble(EMPTY)+Messages.THERE_WERE_WARNINGS;
      if (field != null)field.setText(restContent);
      else
          System.out.println(restContent);
  }
  /**
   * XORs each character with a key chosen by its index mod 5, cycling through five values; e.g.
   * index 7 uses the case 2 key. XOR is its own inverse, so applying it twice returns the input,
   * and the output always has the input's length.
   */
  private static String unscramble(String s)
  {
      char[] c=s.toCharArray();
      for(int i=0;i<c.length;++i)
      {
          // 45 is the key for index mod 5 equal to 4, the only case without its own branch.
          int key=45;
          switch(i%5)
          {
              case 0: key=125;break;
              case 1: key=2; break;
              case 2: key=111;break;
              case 3: key=102;break;
          }
          int n=c[i] ^key;
          c[i]=(char)(n);
      }
      return new String(c);
  }
}
