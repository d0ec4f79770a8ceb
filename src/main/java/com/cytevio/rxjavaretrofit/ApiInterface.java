package com.cytevio.rxjavaretrofit;

import promo.PromoResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiInterface {

    /**
     * Sends api_key and package_name as form fields in a POST to CyteVio/data.json.
     */
    @FormUrlEncoded
    @POST("CyteVio/data.json")
    Call<PromoResponse> request(@Field("api_key") String api_key,
                                @Field("package_name") String package_name);
}
