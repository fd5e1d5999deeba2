// The Play services task of any result, as Firebase remote config's callers name it.
package v4

typealias ResultTask = com.google.android.gms.tasks.Task<*>
