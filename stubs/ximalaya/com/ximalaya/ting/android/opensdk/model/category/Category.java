// Stand-in for the Ximalaya open SDK (not served by any registry): one content category.
package com.ximalaya.ting.android.opensdk.model.category;

import org.json.JSONObject;

public class Category {
    private final long id;
    private final String categoryName;

    public Category(JSONObject o) {
        id = o.optLong("id");
        categoryName = o.optString("name");
    }

    @Override
    public String toString() {
        return "Category{id=" + id + ", categoryName=" + categoryName + "}";
    }
}
