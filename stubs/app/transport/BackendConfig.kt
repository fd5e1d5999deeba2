// Small replacement for Firebase datatransport's backend settings (not served): the read timeout and the
// encoder registry its bodies are written with.
package app.transport

import app.encoder.RegistryBuilder

class BackendConfig(val readTimeout: Int, val encoderConfig: EncoderConfig) {
    class EncoderConfig(val delegate: RegistryBuilder)
}
