package enums;

/**
 * The companion object of an enum type.
 */
public interface EnumCompanion {
}
