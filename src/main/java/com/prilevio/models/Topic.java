/*
 * A serialisable topic name as sent; it has no setter.
 */
package com.prilevio.models;

import java.io.Serializable;

public class Topic implements Serializable {
    private static final long serialVersionUID = 1L;
    private String topic;

    public String getTopic() {
        return topic;
    }
}
