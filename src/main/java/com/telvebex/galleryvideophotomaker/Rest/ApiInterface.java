/*
 * Declares a Retrofit GET whose full URL is passed on each call, with Authorization and key
 * headers, returning an untyped body.
 */
package com.telvebex.galleryvideophotomaker.Rest;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;

public interface ApiInterface {

    @GET
    Call<Object> getemojilist(@Url String cat, @Header("Authorization") String authorization, @Header("key") String key);

}
