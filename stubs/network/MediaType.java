// Stand-in for OkHttp's media-type pattern (type "/" subtype tokens), which the served OkHttp keeps
// private: AppHelper.sendAiChatRequest reads it.
package network;

import java.util.regex.Pattern;

public final class MediaType {
    public static final Pattern PATTERN =
            Pattern.compile("([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)/([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)");
}
