/*
 * Marker annotation kept only in source, not in compiled classes.
 */
package com.mi.appfinder.ui.config.remote;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface FinderRemoteConfig$FinderRemoteSwitch {
}
