package com.mi.appfinder.common.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a class whose names must survive shrinking, such as a bean read by Gson.
 */
@Retention(RetentionPolicy.CLASS)
public @interface KeepAll {
}
