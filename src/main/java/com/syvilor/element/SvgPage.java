/*
 * Holds a page's width, height and ordered element list, and switches caching on every element at
 * once. The copy-on-write list lets setCached iterate while other code adds elements. clone is
 * shallow, so a clone shares this page's element list.
 */
package com.syvilor.element;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SvgPage implements Serializable, Cloneable {
    private float width;
    private float height;
    private List<SvgElement> elements = new CopyOnWriteArrayList<SvgElement>();

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void addElement(SvgElement element) {
        elements.add(element);
    }

    public List<SvgElement> getElements() {
        return elements;
    }

    public void setCached(boolean cacheFlag) {
        for (SvgElement child : elements) {
            child.setCacheEnabled(cacheFlag);
        }
    }
}
