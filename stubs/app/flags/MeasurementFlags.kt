// Stand-in for the Google Measurement SDK's feature flags (the SDK's internals are not served): the
// names that the runtime's config is asked about; none is enabled.
package app.flags

object MeasurementFlags {
    @JvmField
    val RECORD_BEFORE_CANCEL = "measurement.session.record_before_cancel"
}
