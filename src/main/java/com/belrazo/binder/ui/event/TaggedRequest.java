/*
 * Describes a request by a numeric id and an optional source object. A tag and an argument bundle
 * can be attached after construction through setters.
 */
package com.belrazo.binder.ui.event;

import android.os.Bundle;

/**
 * Request with a tag info.
 */
public class TaggedRequest {
    private Object source;
    private int id;
    private Object tag;

    private Bundle arguments;


    /**
     * With no arguments the id defaults to -1 and the source to null.
     */
    public TaggedRequest() {
        this(null, -1);
    }

    public TaggedRequest(int id) {
        this(null, id);
    }

    public TaggedRequest(Object source, int id) {
        this.source = source;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public Object getSource() {
        return source;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }
}
