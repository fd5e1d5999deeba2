package cards;

import com.mi.appfinder.common.bean.FinderEntity;

/**
 * A settings card among search results: the setting it switches, its id as text, the title and
 * summary shown, and whether it is on.
 */
public class CardEntity extends FinderEntity {
    public String settingKey;
    public String idText;
    public String title;
    public String summary;
    public boolean checked;
}
