package items;

/**
 * An entry of a multi-type list: it tells its adapter which item layout it takes.
 */
public interface ListItem {
    int getItemType();
}
