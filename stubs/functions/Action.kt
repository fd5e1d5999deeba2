// Stand-in for WorkManager 2.9's background block (not served at 2.7.1): work that gives a value.
package functions

typealias Action = () -> Any?
