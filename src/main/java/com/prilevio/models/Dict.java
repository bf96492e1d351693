package com.prilevio.models;

/**
 * The pet species matched to a test answer: dictName is the answer key, dictValue the species
 * name shown, petSex 0 female and 1 male, petImg the species picture.
 */
public class Dict {
    private String dictName;
    private String dictValue;
    private int petSex;
    private String petImg;

    public String getDictName() {
        return dictName;
    }

    public void setDictName(String dictName) {
        this.dictName = dictName;
    }

    public String getDictValue() {
        return dictValue;
    }

    public void setDictValue(String dictValue) {
        this.dictValue = dictValue;
    }

    public int getPetSex() {
        return petSex;
    }

    public void setPetSex(int petSex) {
        this.petSex = petSex;
    }

    public String getPetImg() {
        return petImg;
    }

    public void setPetImg(String petImg) {
        this.petImg = petImg;
    }
}
