/*
 * SAX handler that builds a NotifyFileBean for each language element, named from its name
 * attribute, and fills the bean's errors map from child elements whose tag contains custom. The
 * map key is the tag minus its first seven characters and the value is the element's text, with
 * chunks appended to any text already stored under that key. getNotifyFileBeanList returns the
 * list created in startDocument.
 */
package com.huawei.accessory.utils.network;

import android.text.TextUtils;

import com.huawei.accessory.utils.bean.NotifyFileBean;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HOTANotifyHandler extends DefaultHandler {

    private NotifyFileBean notifyFile;

    private List<NotifyFileBean> fileBeanList;

    private String tag;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        fileBeanList = new ArrayList<>();
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        tag = qName;
        if ("language".equals(qName)) {
            notifyFile = new NotifyFileBean();
            notifyFile.setLanguage(attributes.getValue("name"));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        tag = "";
        if ("language".equals(qName)) {
            fileBeanList.add(notifyFile);
            notifyFile = null;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        String value = new String(ch, start, length);
        // Example: tag custom_1001 yields key 1001; the match uses contains, yet the key always
        // drops the first seven characters wherever custom occurs in the tag.
        if (!TextUtils.isEmpty(tag) && tag.contains("custom")) {
            int len = tag.length();
            String key = tag.substring(7, len);
            String previous = notifyFile.getErrors().get(key);
            notifyFile.getErrors().put(key, previous == null ? value : previous + value);
        }
    }

    public List<NotifyFileBean> getNotifyFileBeanList() {
        return fileBeanList;
    }
}
