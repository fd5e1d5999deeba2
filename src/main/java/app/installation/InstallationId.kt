/*
 * Data holder for an installation id and an auth token, with a custom toString that prints both
 * fields.
 */
package app.installation

data class InstallationId(val fid: String?, val authToken: String?) {
    override fun toString(): String {
        return "FirebaseInstallationId(fid=" + this.fid + ", authToken=" + this.authToken + ')'
    }
}
