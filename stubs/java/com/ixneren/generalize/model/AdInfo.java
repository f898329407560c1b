/*
 * Stand-in for the in-house ad client's ad bean (com.ixneren.generalize.model.AdInfo; the tree also
 * imported it as generalize.bean.AdInfo): one entry of the ads file (see AdManager); it is the reader's AdData too.
 */
package com.ixneren.generalize.model;

import org.json.JSONObject;

public class AdInfo extends AdData {

    private final JSONObject json;

    public AdInfo(JSONObject json) {
        this.json = json;
    }

    public int getSlot() {
        return json.optInt("slot");
    }

    public String getId() {
        return json.optString("id");
    }

    /** "DM" 为对话框广告 */
    public String getType() {
        return json.optString("type");
    }

    public String getImageUrl() {
        return json.optString("imageUrl");
    }

    public String getUrl() {
        return json.optString("url");
    }

    public String getPlacementId() {
        return json.optString("placementId");
    }

    public String getSource() {
        return json.optString("source");
    }
}
