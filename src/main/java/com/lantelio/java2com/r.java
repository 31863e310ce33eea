// One element of the settings file, read with the JDK's DOM parser: its text, its attributes and its children.
package com.lantelio.java2com;

import java.io.PushbackReader;
import java.util.Hashtable;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class r
{
  public String b = "";
  public Hashtable c = new Hashtable();
  private Element element;

  public r(PushbackReader in) throws Exception
  {
    this(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(in)).getDocumentElement());
  }

  r()
  {
  }

  r(Element e)
  {
    element = e;
    b = e.getTextContent().trim();
    NamedNodeMap attributes = e.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++)
      c.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
  }

  // the child elements of that name
  public Vector a(String name)
  {
    Vector v = new Vector();
    NodeList l = element.getElementsByTagName(name);
    for (int i = 0; i < l.getLength(); i++)
      v.addElement(new r((Element) l.item(i)));
    return v;
  }
}
