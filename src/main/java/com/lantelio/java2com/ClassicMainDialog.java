// The old window: the Java classes, the output folder and the library name, a Generate button and a status field.
package com.lantelio.java2com;

import java.awt.Button;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Any number of rows in two columns, so each row call below fills one row and the button and
 * status field share the last one; the order of the add calls is the order of the rows.
 */
public class ClassicMainDialog extends Frame
{
  public static void main(String[] args)
  {
    // The arguments are ignored, and this window has no class path row, so the loader is built
    // from the classes field.
    new ClassicMainDialog(false);
  }

  // with a class path field for the class loader, else the loader reads the classes field
  ClassicMainDialog(boolean withClassPath)
  {
    super("java2com");
    setLayout(new GridLayout(0, 2));
    TextField classes = row("Java classes (jar, or empty for the current folder)");
    TextField classPath = withClassPath ? row("Class path") : classes;
    TextField folder = row("Output folder");
    TextField library = row("Library name");
    Button generate = new Button("Generate");
    TextField status = new TextField(40);
    add(generate);
    add(status);
    generate.addActionListener(event ->
    {
      try
      {
        // The loader is rebuilt on every click, before analyzeAndWrite, so an edited path is used
        // by the next run.
        GenNetClassLoader.createClassLoader(new String[] {classPath.getText()});
        Main.analyzeAndWrite(folder.getText(), classes.getText(), library.getText(), status, null);
      }
      catch (Exception e)
      {
        // Any failure, such as FileNotFoundException for an output folder that does not exist,
        // appears in the status field and leaves the window open.
        status.setText(e.toString());
      }
    });
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        // Closing the window ends the whole JVM.
        System.exit(0);
      }
    });
    pack();
    setVisible(true);
  }

  private TextField row(String label)
  {
    TextField field = new TextField(40);
    add(new Label(label));
    add(field);
    return field;
  }
}
