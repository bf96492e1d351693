package com.prilevio.models;

import java.io.Serializable;

/**
 * A hobby tag in a choosing list, with whether it is picked.
 */
public class TagChosen implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private boolean chosen;

    public TagChosen(String name, boolean chosen) {
        this.name = name;
        this.chosen = chosen;
    }

    public String getName() {
        return name;
    }

    public boolean isChosen() {
        return chosen;
    }

    public void setChosen(boolean chosen) {
        this.chosen = chosen;
    }
}
