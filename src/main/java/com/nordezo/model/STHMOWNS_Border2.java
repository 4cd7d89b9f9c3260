package com.nordezo.model;

/**
 * A border, known by its store sku.
 */
public class STHMOWNS_Border2 {

    private String itemSku;

    public STHMOWNS_Border2(String itemSku) {
        this.itemSku = itemSku;
    }

    public String getItemSku() {
        return itemSku;
    }
}
