package com.selravan.kids.network;

import com.android.volley.NetworkResponse;

import java.lang.reflect.Type;
import java.nio.charset.Charset;

import common.utils.GsonFactory;

/**
 * Reads a reply (UTF-8 JSON) into its Result class.
 */
public class Parser {

    public static <T> T parse(NetworkResponse response, Type type) {
        return GsonFactory.newInstance().fromJson(new String(response.data, Charset.forName("UTF-8")), type);
    }
}
