/*
 * Retrofit converter that reads the whole response body as text and parses it into a JSONObject,
 * cast to the requested type.
 */
package com.mibedor.bellepos.http;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

final class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T>{
    @Override
    public T convert(ResponseBody value) throws IOException {
        JSONObject objectData=null;
        try {
            objectData = new JSONObject(value.string());
        } catch (JSONException e) {

        }
        // When the body text is not valid JSON, null is returned instead of throwing.
        return (T) objectData;
    }
}
