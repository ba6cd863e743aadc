/*
 * SAX handler that collects a HOTAFile for each file element, filling spath, dpath, operation,
 * sha256 and size from the text of its child elements. The text buffer is reset at each start tag
 * and the tag is cleared at each end tag, so only text inside a recognised child reaches a setter.
 * getFiles returns null until startDocument has run.
 */
package com.huawei.accessory.utils.network;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HOTAFileListHandler extends DefaultHandler {
    private String tag;
    private HOTAFile file;
    /**
     * Shared across elements; it is emptied in startElement so one child's text never carries over
     * into the next child.
     */
    private final StringBuilder text = new StringBuilder();

    private List<HOTAFile> files;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        files = new ArrayList<>();
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        tag = qName;
        text.setLength(0);
        if ("file".equals(qName)) {
            file = new HOTAFile();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        tag = "";
        if ("file".equals(qName)) {
            files.add(file);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        text.append(ch, start, length);
        String value = text.toString();
        // Text of the current element is accumulated, so when it arrives in several chunks the
        // whole value is stored.
        if ("spath".equals(tag)) {
            // Chunks ab then cd call setSpath(ab) and then setSpath(abcd), so the last call holds
            // the full value.
            file.setSpath(value);
        } else if ("dpath".equals(tag)) {
            file.setDpath(value);
        } else if ("operation".equals(tag)) {
            file.setOperation(value);
        } else if ("sha256".equals(tag)) {
            file.setSha256(value);
        } else if ("size".equals(tag)) {
            file.setSize(value);
        }
    }

    public List<HOTAFile> getFiles() {
        return files;
    }
}
