/*
 * Retrofit endpoints on one relative path: a GET returning an RxJava Observable, and a
 * form-encoded POST that sends an API key and package name and is parsed into PromoResponse.
 */
package com.cytevio.rxjavaretrofit;

import promo.PromoResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

public interface ApiInterface {

    @GET("CyteVio/data.json")
    Observable getData();

    @FormUrlEncoded
    @POST("CyteVio/data.json")
    Call<PromoResponse> request(@Field("api_key") String apiKey,
                                @Field("package_name") String packageName);
}
