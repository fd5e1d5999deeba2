package app.callback

/**
 * A verification code's owner.
 */
class VerificationCode
