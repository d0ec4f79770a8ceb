/*
 * Gson model whose "items" key holds the list of promoted apps.
 */
package promo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PromoResponse {

    @SerializedName("items")
    private List<PromoApp> items;


    public List getItems() {
        return items;
    }

}
