package com.huawei.accessory.selfservice.ui.remotedetection.model;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * Extra data of a test item that writes itself into the result file.
 */
public interface ExtraXmlItem {
    void serial(XmlSerializer xmlSerializer) throws IOException;
}
