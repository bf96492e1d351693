package com.prilevio.models;

import java.io.Serializable;

/**
 * A hobby tag offered by the server.
 */
public class Tag implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
