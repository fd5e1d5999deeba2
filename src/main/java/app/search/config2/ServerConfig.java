/*
 * Exposes one shared ModeHolder store named "server_config_pref", created at class load.
 */
package app.search.config2;

import app.display.ModeHolder;

public abstract class ServerConfig {

	public static final ModeHolder prefs = new ModeHolder("server_config_pref");
}
