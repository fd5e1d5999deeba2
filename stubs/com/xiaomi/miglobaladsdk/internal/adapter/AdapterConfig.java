// Stand-in for the mediation ad SDK (not served by any registry): the app's adapter settings given to init.
package com.xiaomi.miglobaladsdk.internal.adapter;

public class AdapterConfig {
}
