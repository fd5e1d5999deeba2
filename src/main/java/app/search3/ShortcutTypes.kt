package app.search3

/**
 * Shortcut type names.
 */

object ShortcutTypes {
	val shortcutInfoLink = "link/" + ContactConstants.shortcutInfoKey
	val searchMoreLink = "link/" + ContactConstants.searchMoreSavedKey
	val contentLink = "link/" + ContactConstants.contentKey
	val navigationLink = "link/" + ContactConstants.navigationKey
	val branchNavigationLink = "link/" + ContactConstants.branchNavigationKey

	val appComponent = "app_component"

	val contactType = "contact"
	/**
	 * Dial and SMS share the phone MIME type and differ only by suffix.
	 */
	val dialType = "contact/" + ContactConstants.phoneMimeType + "-dial"
	val smsType = "contact/" + ContactConstants.phoneMimeType + "-sms"
	val emailType = "contact/" + ContactConstants.emailMimeType
	val whatsappType = "contact/" + ContactConstants.whatsappProfileMimeType

	val contactTypes = arrayOf(contactType, dialType, smsType, emailType, whatsappType)

	/**
	 * The bare "link" comes first, followed by each prefixed link subtype.
	 */
	val linkTypes = arrayOf(
		"link",
		shortcutInfoLink,
		searchMoreLink,
		contentLink,
		navigationLink,
		branchNavigationLink
	)

	fun isContactType(type: String): Boolean {
		return contactTypes.indexOf(type) > 0
	}

	/**
	 * "app_component" comes first, then the contact types, then the link types, in their declared
	 * order.
	 */
	@JvmField
	val allTypes = arrayOf("app_component") + contactTypes + linkTypes

	// The names the branch library's callers use for the types above.
	val linkContent get() = contentLink
	val linkSearchMoreSaved get() = searchMoreLink
	val linkNavigation get() = navigationLink
	/** The type the Settings shortcuts are stored under (SettingsShortcutCoroutine's navigation links). */
	val SETTINGS get() = navigationLink
	val linkShortcutInfo get() = shortcutInfoLink
	val linkBranchNavigation get() = branchNavigationLink
	val contactWhatsapp get() = whatsappType
	val contactPhoneSms get() = smsType
	val contactPhoneDial get() = dialType
	val contactEmail get() = emailType
	val allDeepLinks get() = linkTypes
	val allShortcuts get() = allTypes

	// A type in a request's list that asks for the shortcuts of every user, not only one.
	val allUsersType = "all_users"
	// Links into an installed app's own pages: their results show the app's icon.
	val appLink = "app_link"
	val appAction = "app_action"
	val appPage = "app_page"
	val appScreen = "app_screen"
	// Types whose typeData1 holds the id a zero-state request names after its package (pkg:id).
	val CLASS_BASED = arrayOf(shortcutInfoLink)
}
