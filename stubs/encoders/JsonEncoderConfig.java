// Stand-in for the Firebase JSON encoder's settings (firebase-encoders-json is not served).
package encoders;

public class JsonEncoderConfig {
    public boolean indent;
    public String separator = ",";
    public boolean dropNullables;
    public boolean escapeHtml;
}
