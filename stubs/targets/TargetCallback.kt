// Stand-in for a Play services task callback (play-services-base is not served): the object it acts
// on and which of its steps it runs.
package targets

class TargetCallback(@JvmField val target: Any?, @JvmField val kind: Int)
