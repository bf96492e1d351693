/*
 * Groups selectable head-image pieces into three lists, ups, middles and downs, plus a MyParts
 * value that holds one piece per position. It is a plain serializable holder: each list is null
 * until its setter runs, and the getters hand back the stored list objects themselves rather than
 * copies.
 */
package com.prilevio.models;

import java.io.Serializable;
import java.util.List;

public class HeadItem implements Serializable{
    private List<PartOfHeadImg> ups;
    private List<PartOfHeadImg> downs;
    private List<PartOfHeadImg> middles;
    private MyParts myParts;
    public HeadItem() {
    }

    public MyParts getMyParts() {
        return myParts;
    }

    public void setMyParts(MyParts myParts) {
        this.myParts = myParts;
    }

    public List<PartOfHeadImg> getDowns() {
        return downs;
    }

    public void setDowns(List<PartOfHeadImg> downs) {
        this.downs = downs;
    }

    public List<PartOfHeadImg> getUps() {
        return ups;
    }

    public void setUps(List<PartOfHeadImg> ups) {
        this.ups = ups;
    }

    public List<PartOfHeadImg> getMiddles() {
        return middles;
    }

    public void setMiddles(List<PartOfHeadImg> middles) {
        this.middles = middles;
    }
}
