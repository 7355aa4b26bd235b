/*
 * Gson-mapped push-notification settings per category: a list of CategoryOptionItem entries, each
 * with an enabled flag, a numeric category, a display order and a name.
 */
package com.sybenex.mplayer.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CategoryPushOptionData {
    @SerializedName("CategoryOptions")
    ArrayList<CategoryOptionItem> optionItems;

    /**
     * Returns the parsed list itself, null when CategoryOptions is absent; items keep the response
     * order, not the order given by their order field.
     */
    public ArrayList<CategoryOptionItem> getOptions() {
        return optionItems;
    }
    @Override
    public String toString() {
        return "CategoryPushOptionData{" +
                ", optionItems=" + optionItems +
                '}';
    }

    /**
     * One category's push option; its fields are filled only from JSON, as the class has no
     * setters.
     */
    public static class CategoryOptionItem {
        @SerializedName("Enabled") boolean enable;
        @SerializedName("Category") int category;
        @SerializedName("Order") int order;
        @SerializedName("CategoryName") String categoryName;

        public int getCategory() {
            return category;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public int getOrder() {
            return order;
        }

        public boolean isEnable() {
            return enable;
        }

        @Override
        public String toString() {
            return "optionItem{" +
                    "enable=" + enable +
                    ", category='" + category + '\'' +
                    ", order='" + order + '\'' +
                    ", categoryName='" + categoryName + '\'' +
                    '}';
        }
    }
}
