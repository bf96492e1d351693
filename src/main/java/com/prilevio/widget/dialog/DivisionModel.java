/*
 * Plain tree node for the picker's Division interface. Its public fields are filled directly, the
 * children and parent links form the hierarchy, and name is returned both as the name and as the
 * displayed text.
 */
package com.prilevio.widget.dialog;

import java.util.List;

import top.defaults.view.Division;

/**
 * 功能描述：行政区划联动的Model
 */

public class DivisionModel implements Division {
    public int id;
    public int parentId;
    public int lvl;
    public String name;

    public List<Division> children;
    public DivisionModel parent;

    @Override
    public List<Division> getChildren() {
        return children;
    }

    @Override
    public DivisionModel getParent() {
        return parent;
    }

    @Override
    public String getName() {
        return name;
    }


    @Override
    public String getText() {
        return name;
    }
}
