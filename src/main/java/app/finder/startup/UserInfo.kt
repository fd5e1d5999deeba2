package app.finder.startup

/**
 * A signed-in user, as SessionHolder hands it out.
 */
class UserInfo
