package com.mi.appfinder.ui.config.apihost;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Gson's type for the API host list; b is the list type.
 */
public class ApiHost$1 extends TypeToken<List<ApiHost$HostConfig>> {
    public final Type b = getType();
}
