/*
 * Runs the generator end to end on the sample classes. It first packs compiled test classes into
 * jars with the JDK's jar tool. It then runs Main either in this JVM through analyzeAndWrite, or
 * as a child java process where Main ends with System.exit. Each test checks the written ODL,
 * register file, Java interfaces and name maps in its own temporary folder, which is also the
 * child processes' working folder. In-JVM runs share the static state of ComClass and
 * GenNetClassLoader across tests.
 */
package com.lantelio.java2com;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.UUID;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest
{
  /**
   * Absolute, because the child processes run in the temporary folder.
   */
  static final String CLASSES = new File("target/classes").getAbsolutePath();

  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  // a jar of sample classes, made with jar cfM as the README says
  static String jar(File folder, String name, String entries) throws Exception
  {
    String jar = new File(folder, name).getPath();
    // Runs in target/test-classes so that entries such as sample/Account.class are relative paths
    // there; cfM creates the jar without a manifest.
    run(new File("target/test-classes"), "jar", "cfM", jar, entries);
    return jar;
  }

  static String run(File folder, String... command) throws Exception
  {
    // Uses the tool of the running JDK; this replaces the first entry of the caller's array.
    command[0] = System.getProperty("java.home") + "/bin/" + command[0];
    // Standard error is merged in, and reading to the end waits for the process to close its
    // output; the exit code is not checked.
    return new String(new ProcessBuilder(command).directory(folder).redirectErrorStream(true).start().getInputStream().readAllBytes());
  }

  static String read(File folder, String name) throws Exception
  {
    return Files.readString(new File(folder, name).toPath());
  }

  // Main with a settings file and the struct class Point, as its own process: it ends with System.exit
  private String settings(String xml) throws Exception
  {
    jar(temp.getRoot(), "point.jar", "sample/Point.class");
    Files.writeString(new File(temp.getRoot(), "settings.xml").toPath(), xml);
    // Per the usage text, -D= marks sample.Point as a struct class. point.jar is found relative to
    // the temporary working folder.
    return run(temp.getRoot(), "java", "-D=sample.Point", "-cp", CLASSES + File.pathSeparator + "point.jar", "com.lantelio.java2com.Main", "settings.xml");
  }

  private void generate(Hashtable methods) throws Exception
  {
    // Only Account is packed. Customer still resolves through the parent loader, which in this JVM
    // sees the test classes.
    String jar = jar(temp.getRoot(), "bank.jar", "sample/Account.class");
    GenNetClassLoader.createClassLoader(new String[] {jar});
    // With no status field, messages go to standard output.
    Main.analyzeAndWrite(temp.getRoot().getPath(), jar, "Bank", null, methods);
  }

  @Test
  public void helpShowsUsageAndVersion() throws Exception
  {
    // More than one argument gives the usage text.
    assertTrue(run(temp.getRoot(), "java", "-cp", CLASSES, "com.lantelio.java2com.Main", "a", "b").startsWith("java2com 1.0\nUsage:"));
  }

  @Test
  public void generatesOdlRegisterFileAndInterfacesOfQueuedClasses() throws Exception
  {
    generate(null);
    assertTrue(ComClass.warnings);
    File folder = temp.getRoot();
    String odl = read(folder, "Bank");
    // Recomputed as ComClass does: library name followed by the full class name.
    UUID iid = UUID.nameUUIDFromBytes("Banksample.Account".getBytes());
    assertTrue(odl, odl.contains("interface IAccount;\ninterface ICustomer;\n"));
    assertTrue(odl.contains("[odl, uuid(" + iid + "), dual, oleautomation]\ninterface IAccount : IDispatch\n"));
    // Sorted ids: balance 1, deposit 2, deposit_2 3, getOwner 4; int maps to long and String to
    // BSTR.
    assertTrue(odl.contains("[id(3)] HRESULT deposit_2([in] BSTR p0, [out, retval] long* result);\n"));
    // ICustomer* from type() plus the retval pointer gives ICustomer**.
    assertTrue(odl.contains("[id(4)] HRESULT getOwner([out, retval] ICustomer** result);\n"));
    assertTrue(odl.contains("] coclass Customer { [default] interface ICustomer; };"));
    assertTrue(read(folder, "Bank" + Main.typelibUuid).contains("sample.Account" + ComClass.guid(iid)));
    assertTrue(read(folder, "IAccount.java").contains("  int deposit(int p0);\n  int deposit_2(java.lang.String p0);\n"));
    assertTrue(new File(folder, "ICustomer.java").exists());
  }

  @Test
  public void methodsOfInterestLimitTheInterfaces() throws Exception
  {
    Hashtable methods = new Hashtable();
    methods.put("balance", "balance");
    generate(methods);
    assertEquals("public interface IAccount\n{\n  java.lang.String balance();\n}\n", read(temp.getRoot(), "IAccount.java"));
    // Only balance is kept, so getOwner is not analysed and Customer is never queued.
    assertFalse(new File(temp.getRoot(), "ICustomer.java").exists());
  }

  @Test
  public void settingsFileWithStructsAndNameMappings() throws Exception
  {
    File folder = temp.getRoot();
    // The settings give no output folder or library name, and this run writes under a folder named
    // null, which must exist first.
    new File(folder, "null").mkdir();
    String bank = jar(folder, "bank.jar", "sample");
    settings("<java2com><classes>" + bank + "</classes><classpath>" + bank + "</classpath><package>com.bank.com</package>"
        + "<method>deposit</method><method>getOwner</method></java2com>");
    String odl = read(folder, "null/null");
    // Only deposit and getOwner are kept, and Point, a struct, gets no interface.
    assertTrue(odl, odl.contains("HRESULT getOwner(") && !odl.contains("balance") && !odl.contains("IPoint"));
    // int fields become long.
    assertTrue(odl.contains(" struct Point { long x; long y; } Point;"));
    assertTrue(read(folder, "null/nullnull").contains("sample.Point {"));
    assertTrue(read(folder, "null/IAccount.java").startsWith("package com.bank.com;\npublic interface IAccount\n"));
    // The map file is written in the child's working folder, the temporary root.
    assertTrue(read(folder, "sample.Account.map").contains("deposit_2=public int sample.Account.deposit(java.lang.String)\n"));
  }

  @Test
  public void missingOrCorruptedSettingsFile() throws Exception
  {
    assertEquals(Messages.SETTINGS_FILE_NOT_EXIST + "\n", run(temp.getRoot(), "java", "-cp", CLASSES, "com.lantelio.java2com.Main", "missing.xml"));
    // A file that parses but names no classes gives the same message as a corrupted one.
    assertEquals(Messages.SETTINGS_FILE_NOT_EXIST_OR_CORRUPTED + "\n", settings("<java2com/>"));
  }
}
