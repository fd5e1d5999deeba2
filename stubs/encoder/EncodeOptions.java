// Stand-in for Glide's encoder options as the app names them (Glide's Options, not reached here).
package encoder;

public class EncodeOptions {
}
