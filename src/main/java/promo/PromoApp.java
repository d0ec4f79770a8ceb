/*
 * Gson model for one promoted app, where each field is filled from the JSON key in its
 * SerializedName. Getters expose every field except description, which is read only by toString.
 */
package promo;

import com.google.gson.annotations.SerializedName;

public class PromoApp {


    @SerializedName("des_short")
    private String shortDescription;
    @SerializedName("image_icon")
    private String imageIcon;
    @SerializedName("image_promote")
    private String imagePromote;
    @SerializedName("title")
    private String title;
    @SerializedName("rate")
    private String rate;
    @SerializedName("packageName")
    private String packageName;
    @SerializedName("store")
    private String store;
    @SerializedName("des")
    private String description;


    public String getShortDescription() {
        return shortDescription;
    }

    public String getImageIcon() {
        return imageIcon;
    }

    public String getImagePromote() {
        return imagePromote;
    }

    public String getTitle() {
        return title;
    }

    public String getRate() {
        return rate;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getStore() {
        return store;
    }

    @Override
    public String toString() {
        // The text lists package, des, images, title and des_short under their JSON-style labels,
        // but leaves out rate and store.
        return "ClassPojo [package = " + packageName + ", des = " + description + ", image_icon = " + imageIcon + ", image_promote = " + imagePromote + ", title = " + title + ", des_short = " + shortDescription + "]";
    }
}
