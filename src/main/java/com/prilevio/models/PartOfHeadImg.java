/*
 * Describes one head-image piece through an id, a name, a sex code, an image URL, a creation time
 * and a disable flag. All of these are nullable Integer or String values.
 */
package com.prilevio.models;

import java.io.Serializable;

public class PartOfHeadImg implements Serializable {
    private Integer id;

    private String partOfImgName;

    private Integer partOfImgSex;

    private String partOfImgUrl;

    private String createTime;

    private Integer disable;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPartOfImgName() {
        return partOfImgName;
    }

    public void setPartOfImgName(String partOfImgName) {
        // Stores the trimmed name, so "  ear " is kept as "ear"; a null argument is kept as null
        // instead of throwing.
        this.partOfImgName = partOfImgName == null ? null : partOfImgName.trim();
    }

    public Integer getPartOfImgSex() {
        return partOfImgSex;
    }

    public void setPartOfImgSex(Integer partOfImgSex) {
        this.partOfImgSex = partOfImgSex;
    }

    public String getPartOfImgUrl() {
        return partOfImgUrl;
    }

    public void setPartOfImgUrl(String partOfImgUrl) {
        // Trims the same way as the name setter, and since only this setter writes the field, a
        // URL read back never has leading or trailing whitespace.
        this.partOfImgUrl = partOfImgUrl == null ? null : partOfImgUrl.trim();
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        // Trims like the other String setters; the Integer setters store their values exactly as
        // given.
        this.createTime = createTime == null ? null : createTime.trim();
    }

    public Integer getDisable() {
        return disable;
    }

    public void setDisable(Integer disable) {
        this.disable = disable;
    }
}
