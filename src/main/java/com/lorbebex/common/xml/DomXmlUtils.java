/*
 * Helpers over the W3C DOM that parse XML from a stream or a string with external entities and
 * external DTD loading turned off, find the first descendant with a given tag, read its CDATA
 * text, and turn attributes into numbers or a Calendar. The parse methods print the stack trace
 * and return null when configuration, parsing or reading fails, so callers must check for null.
 * The lookups chain: readCDATASection uses getCDATASection, which uses getElement, which uses
 * getNode.
 */
package com.lorbebex.common.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DomXmlUtils {

    public static CDATASection getCDATASection(Element parent, String name) {
        Element element = getElement(parent, name);

        if (element != null) {
            NodeList nodeLst = element.getChildNodes();

            for (int i = 0; i < nodeLst.getLength(); i++) {
                Node node = nodeLst.item(i);

                // Returns the first direct CDATA child only; text nodes, later CDATA siblings and
                // CDATA nested deeper are ignored.
                if (node.getNodeType() == Node.CDATA_SECTION_NODE) {
                    return (CDATASection) node;
                }
            }

            return null;
        }
        return null;
    }

    public static Element getElement(Element parent, String elementName) {
        Node node = getNode(parent, elementName);

        if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
            node = (Element) node;
        } else {
            node = null;
        }

        return (Element) node;
    }

    public static Node getNode(Element el, String elementName) {
        // getElementsByTagName searches all descendants in document order, so the first match may
        // be nested at any depth, not just a direct child.
        NodeList nodeLst = el.getElementsByTagName(elementName);

        if (nodeLst.getLength() > 0) {
            return nodeLst.item(0);
        } else {
            return null;
        }
    }

    public static String readCDATASection(Element el, String name) {
        CDATASection cdataSection = getCDATASection(el, name);

        // A missing element and a missing CDATA section both give an empty string, the same result
        // as an empty CDATA section.
        return cdataSection != null ? cdataSection.getData() : "";
    }

    public static Document parseDocumentFromStream(InputStream instream) {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Must run before newDocumentBuilder, because a builder takes the factory's features when
        // it is created.
        disableExternalEntities(dbf);
        Document doc = null;
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            doc = db.parse(instream);
            // Merges adjacent text nodes and drops empty ones below the root, so later text reads
            // see whole strings.
            doc.getDocumentElement().normalize();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return doc;
    }

    public static Document parseDocumentFromString(String xmlString) {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        disableExternalEntities(dbf);
        Document doc = null;
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            StringReader reader = new StringReader(xmlString);
            doc = db.parse(new InputSource(reader));
            doc.getDocumentElement().normalize();
            reader.close();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return doc;
    }

    // Keeps external entities and DTDs from being loaded; features a parser doesn't support are skipped.
    private static void disableExternalEntities(DocumentBuilderFactory dbf) {
        String[] features = {
                "http://xml.org/sax/features/external-general-entities",
                "http://xml.org/sax/features/external-parameter-entities",
                "http://apache.org/xml/features/nonvalidating/load-external-dtd"
        };
        for (String feature : features) {
            try {
                // Each name gets its own try, so a feature the parser rejects does not leave the
                // later ones enabled.
                dbf.setFeature(feature, false);
            } catch (ParserConfigurationException e) {
                // Not supported by this parser.
            }
        }
    }

    public static Calendar parseCalendarTimeAttribute(String attributeName, Element childElement) {
        String attributeValue = childElement.getAttribute(attributeName);
        // The instance starts at the current time in the default zone; only its instant is then
        // replaced.
        Calendar time = Calendar.getInstance();
        // The attribute must hold epoch milliseconds; a missing attribute reads as an empty
        // string, and Long.valueOf then throws NumberFormatException.
        time.setTimeInMillis(Long.valueOf(attributeValue));
        return time;
    }

    public static int parseIntAttribute(String attributeName, Element childElement) {
        String attributeValue = childElement.getAttribute(attributeName);
        // The same rule applies here: text that is not a decimal int throws NumberFormatException,
        // and the boxed result is unboxed.
        return Integer.valueOf(attributeValue);
    }

    public static double parseDoubleAttribute(String attributeName, Element childElement) {
        String attributeValue = childElement.getAttribute(attributeName);
        return Double.valueOf(attributeValue);
    }

    public static long parseLongAttribute(String attributeName, Element childElement) {
        String attributeValue = childElement.getAttribute(attributeName);
        // Accepts the full long range, so values beyond int limits that parseIntAttribute rejects
        // are read here.
        return Long.valueOf(attributeValue);
    }
}
