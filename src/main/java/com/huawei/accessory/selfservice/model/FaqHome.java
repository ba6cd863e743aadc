/*
 * Serializable holder for a single Faq, kept in a package-private field with plain accessors.
 */
package com.huawei.accessory.selfservice.model;

import java.io.Serializable;

public class FaqHome implements Serializable {
    Faq topFaq;

    public Faq getTopFaq() {
        return topFaq;
    }

    public void setTopFaq(Faq topFaq) {
        this.topFaq = topFaq;
    }
}
