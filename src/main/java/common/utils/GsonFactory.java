package common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The Gson used for request and reply JSON and for the objects kept in preferences.
 */
public class GsonFactory {

    public static Gson newInstance() {
        return new GsonBuilder().disableHtmlEscaping().create();
    }
}
