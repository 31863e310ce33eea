// One element of the settings file, read with the JDK's DOM parser: its text, its attributes and the elements below it.
package com.lantelio.java2com;

import java.io.PushbackReader;
import java.util.Hashtable;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlElement
{
  /**
   * The trimmed text of the element and of everything below it, so "<classes> bank.jar </classes>"
   * gives "bank.jar".
   */
  public String text = "";
  public Hashtable attributes = new Hashtable();
  private Element element;

  /**
   * Parses the whole reader and wraps the document's root element; malformed XML throws.
   */
  public XmlElement(PushbackReader in) throws Exception
  {
    this(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(in)).getDocumentElement());
  }

  /**
   * Holds no DOM element, only the empty text and attributes.
   */
  XmlElement()
  {
  }

  XmlElement(Element e)
  {
    element = e;
    // getTextContent joins the text of all descendants, so the root's text is every child's text
    // run together.
    text = e.getTextContent().trim();
    NamedNodeMap map = e.getAttributes();
    for (int i = 0; i < map.getLength(); i++)
      attributes.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
  }

  // the elements of that name at any depth below this one
  public Vector descendants(String name)
  {
    Vector v = new Vector();
    // Matches come in document order and include elements nested inside same-named ones. Each call
    // builds new wrappers.
    NodeList l = element.getElementsByTagName(name);
    for (int i = 0; i < l.getLength(); i++)
      v.addElement(new XmlElement((Element) l.item(i)));
    return v;
  }
}
