package com.nordezo.model;

/**
 * One entry of the lock background list: the image loader uri of the picture.
 */
public class STHMOWNS_FrameModel {

    public String FramePath;
    public boolean isAsset;

    public STHMOWNS_FrameModel(String FramePath, boolean isAsset) {
        this.FramePath = FramePath;
        this.isAsset = isAsset;
    }
}
