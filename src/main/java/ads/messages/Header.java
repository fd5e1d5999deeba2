/*
 * Header carries a name string and a value string, both starting empty, plus a bitField int. It
 * builds one default instance when the class loads. It has no newBuilder or setters of its own,
 * and zzn case 4 constructs a y5_2 from that default instance.
 */
package ads.messages;

import ads_mobile_sdk.W4_2;
import ads_mobile_sdk.Z4_2;
import ads_mobile_sdk.y5_2;
import ads_mobile_sdk.zzdzj;
import ads_mobile_sdk.zzdzn;

public final class Header extends zzdzn implements W4_2 {
    private static final Header DEFAULT_INSTANCE;
    private static volatile Z4_2 PARSER;
    private int bitField;
    private String name = "";
    private String value = "";

    static {
        // The instance is created and passed to zzaz first, because every zzn case that returns
        // DEFAULT_INSTANCE or builds a parser reads this field.
        Header header = new Header();
        DEFAULT_INSTANCE = header;
        zzdzn.zzaz(Header.class, header);
    }

    // Runtime dispatch: init flag, schema, new instance, builder, default instance and lazily created parser.
    @Override
    public final Object zzn(int i, Object obj, Object obj2) {
        Z4_2 parser;
        switch (i - 1) {
            case 0:
                return (byte) 1;
            default:
                throw null;
            case 2:
                return zzdzn.zzaA(DEFAULT_INSTANCE, "", new Object[]{"", "", ""});
            case 3:
                return new Header();
            case 4:
                return new y5_2(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                parser = PARSER;
                // Re-read under the Header class lock so that concurrent first calls end up
                // sharing one parser.
                if (parser == null) {
                    synchronized (Header.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new zzdzj(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
        }
    }
}
