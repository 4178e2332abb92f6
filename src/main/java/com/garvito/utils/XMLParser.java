/*
 * Turns a config XML into a two-level map keyed by element names. parseXML walks only the root's
 * direct children and calls childTexts on each to decide whether it is a leaf or a group; anything
 * deeper is flattened into text.
 */
package com.garvito.utils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Reads the config XML: each element under the root becomes an entry, its text, or, when it
 * holds elements, a map of their names to their text (such as the infos node).
 */
public class XMLParser {

    public static Map<String, Object> parseXML(InputStream inputStream) throws IOException {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(inputStream).getDocumentElement();
            Map<String, Object> result = new HashMap<>();
            // Steps through siblings directly; the Element check skips the text and comment nodes
            // between elements.
            for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element) {
                    Map<String, String> children = childTexts(node);
                    // For example, <a>1</a> gives a mapped to "1", and <infos><x>2</x></infos>
                    // gives infos mapped to {x: "2"}; a repeated name keeps the last value, and an
                    // element mixing text with child elements loses its own text.
                    result.put(node.getNodeName(), children.isEmpty() ? node.getTextContent() : children);
                }
            }
            return result;
        } catch (ParserConfigurationException | SAXException e) {
            // Setup and syntax errors both surface as IOException, so callers handle one exception
            // type.
            throw new IOException(e);
        }
    }

    private static Map<String, String> childTexts(Node parent) {
        Map<String, String> texts = new HashMap<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                // getTextContent joins all nested text, so a grandchild's text folds into its
                // parent's value.
                texts.put(node.getNodeName(), node.getTextContent());
            }
        }
        return texts;
    }
}
