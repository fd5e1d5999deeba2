package app.search.config2;

import app.display.ModeHolder;

public abstract class VocabularyConfig {
	/**
	 * Shared vocabulary_config_pref store, created once when this class loads.
	 */
	public static final ModeHolder vocabularyConfigPrefs = new ModeHolder("vocabulary_config_pref");

	/** vocabularyConfigPrefs, under the name its readers use. */
	public static final ModeHolder instance = vocabularyConfigPrefs;
}
