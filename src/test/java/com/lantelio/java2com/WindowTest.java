/*
 * Drives both windows without user input. Each test opens a window through its main, fills its
 * text fields in the order they were added and calls the Generate listener directly. The first
 * call uses a missing output folder and expects the exception in the status field; the second uses
 * a real folder and expects the ODL to be written.
 */
package com.lantelio.java2com;

import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Frame;
import java.awt.TextField;
import java.io.File;
import java.util.Vector;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// needs a display: run under Xvfb
public class WindowTest
{
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  @Test
  public void mainDialogGenerates() throws Exception
  {
    MainDialog.main(new String[0]);
    generate();
  }

  @Test
  public void classicMainDialogGenerates() throws Exception
  {
    ClassicMainDialog.main(new String[] {""});
    generate();
  }

  // fills the newest window's fields, first with an output folder that does not exist
  private void generate() throws Exception
  {
    // The last frame returned is taken as the one just opened.
    Frame frame = Frame.getFrames()[Frame.getFrames().length - 1];
    Vector fields = new Vector();
    Button button = null;
    String jar = MainTest.jar(temp.getRoot(), "bank.jar", "sample/Account.class");
    for (Component c : frame.getComponents())
      if (c instanceof Button)
        button = (Button) c;
      else if (c instanceof TextField)
      {
        ((TextField) c).setText(jar);
        fields.addElement(c);
      }
    // In both windows the last three fields are folder, library and status, since rows are added
    // in that order and status last.
    TextField folder = (TextField) fields.elementAt(fields.size() - 3);
    ((TextField) fields.elementAt(fields.size() - 2)).setText("Bank");
    TextField status = (TextField) fields.lastElement();
    folder.setText(new File(temp.getRoot(), "missing").getPath());
    // Runs on this thread with a null event, which the listener does not read.
    button.getActionListeners()[0].actionPerformed(null);
    assertTrue(status.getText(), status.getText().startsWith("java.io.FileNotFoundException"));
    folder.setText(temp.getRoot().getPath());
    button.getActionListeners()[0].actionPerformed(null);
    // Account's renamed overload set warnings, so the suffix follows the library name.
    assertTrue(status.getText(), status.getText().equals("Bank" + Messages.THERE_WERE_WARNINGS));
    assertTrue(MainTest.read(temp.getRoot(), "Bank").contains("interface IAccount : IDispatch"));
    // dispose does not send windowClosing, so System.exit is not called.
    frame.dispose();
  }
}
