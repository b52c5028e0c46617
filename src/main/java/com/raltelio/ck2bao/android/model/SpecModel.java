/*
 * Groups one spec name with its list of SpecItemModel entries. Both come from the constructor and
 * can be replaced through setters, and the list reference is stored and returned as is, so changes
 * to it are shared with the caller.
 */
package com.raltelio.ck2bao.android.model;

import java.io.Serializable;
import java.util.List;

public class SpecModel implements Serializable {
    private String specName;
    private List<SpecItemModel> itemList;

    public SpecModel(String specName, List<SpecItemModel> itemList) {
        super();
        this.specName = specName;
        this.itemList = itemList;
    }

    public String getSpecName() {
        return specName;
    }

    public void setSpecName(String specName) {
        this.specName = specName;
    }

    @Override
    public String toString() {
        return "specName:"+specName +
        " itemList:" +itemList ;
    }

    public List<SpecItemModel> getItemList() {
        return itemList;
    }

    public void setItemList(List<SpecItemModel> itemList) {
        this.itemList = itemList;
    }


}
