/*
 * Pairs a configuration type name with its cached md5. Equality and hashing use only content, and
 * toString renders the pair as a JSON-like object.
 */
package com.xiaomi.miglobaladsdk.config.mediationconfig;

public class Config {
    String content;
    String md5;

    public Config(String content, String md5) {
        this.content = content;
        this.md5 = md5;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Config config = (Config) o;
        return content.equals(config.content);
    }

    @Override
    public int hashCode() {
        return content.hashCode();
    }

    @Override
    public String toString() {
        // For example, content "banner" with md5 "abc" prints {"cfmd5":"abc","ct":"banner"}.
        return "{\"cfmd5\":\"" + md5 + "\",\"ct\":\"" + content + "\"}";
    }
}
