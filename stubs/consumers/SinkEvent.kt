// Stand-in for the value an event sink takes (library type not served): any value.
package consumers

typealias SinkEvent = Any?
