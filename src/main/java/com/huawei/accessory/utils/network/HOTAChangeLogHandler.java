/*
 * SAX handler that turns a change-log XML document into a list of ChangeLogFile objects, one per
 * language element. The language element's name and code attributes set the language and country
 * code. Each features element adds its module attribute, and each feature element adds its text,
 * to one list per language that is handed to the current ChangeLogFile. Because the parser may
 * deliver text in chunks, characters joins chunks into the last entry until the next element
 * starts. getChangeLogFileList returns the list created in startDocument, so read it after
 * parsing.
 */
package com.huawei.accessory.utils.network;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HOTAChangeLogHandler extends DefaultHandler {

    private List<String> changelogs;

    private ChangeLogFile changeLogFile;

    private List<ChangeLogFile> changeLogFileList;

    private String tag;

    private boolean featureTextStarted;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        changeLogFileList = new ArrayList<>();
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        tag = qName;
        // Cleared on every start tag so each feature element opens a new entry; for example,
        // features with module A containing feature x gives the list [A, x].
        featureTextStarted = false;
        if ("language".equals(qName)) {
            changelogs = new ArrayList<>();
            changeLogFile = new ChangeLogFile();
            changeLogFile.setLanguage(attributes.getValue("name"));
            changeLogFile.setCountryCode(attributes.getValue("code"));
        } else if ("features".equals(qName)) {
            if (changelogs == null) {
                changelogs = new ArrayList<>();
            }
            String app = attributes.getValue("module");
            if (!TextUtils.isEmpty(app)) {
                changelogs.add(app);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // Clearing the tag stops whitespace after a closing tag from being appended to the last
        // feature entry.
        tag = "";
        if ("language".equals(qName)) {
            changeLogFileList.add(changeLogFile);
            changeLogFile = null;
            changelogs = null;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        String value = new String(ch, start, length);
        if ("feature".equals(tag)) {
            if (featureTextStarted) {
                changelogs.set(changelogs.size() - 1, changelogs.get(changelogs.size() - 1) + value);
            } else {
                changelogs.add(value);
                featureTextStarted = true;
            }
            changeLogFile.setChangeLogs(changelogs);
        }
    }

    public List<ChangeLogFile> getChangeLogFileList() {
        return changeLogFileList;
    }
}
