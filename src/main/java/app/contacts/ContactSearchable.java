package app.contacts;

import result.ActionEntry;

/**
 * A settings row of the search results (container type 30): the entry with the settings item, its
 * stored intent (the JSON of IntentJsonConverter), that opens its screen.
 */
public class ContactSearchable extends ActionEntry {
    public String settingsItem;
}
