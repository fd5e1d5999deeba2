// Stand-in name: the Google Measurement SDK's runtime, which other callers name AppMeasurement.
package app.flags

typealias MeasurementRuntime = AppMeasurement
