/*
 * Supplies the comparison text for the base class's exact search, choosing how to read each item
 * from kind, which is fixed at construction.
 */
package search.sections;

import com.mi.appfinder.common.bean.FinderEntity;
import com.mi.appfinder.ui.globalsearch.searchPage.bean.ExtendsBean;

import model.BodyEntity;

import result.ActionEntry;

import app.contacts.ContactSearchable;

import java.util.List;

public final class KindedSearchSection extends AbstractSearchSection {

    public final int kind;

    public KindedSearchSection(SearchType searchType, List list, int i) {
        super(searchType, list);
        this.kind = i;
    }

    @Override // search.sections.AbstractSearchSection
    public final String getItemText(Object obj) {
        // Kind 0 reads ExtendsBean content ("" when absent) and kind 1 a BodyEntity body. Any
        // other value reads a contact's text1, or else the entity title. Items of the wrong class
        // make the casts throw.
        switch (this.kind) {
            case 0:
                ExtendsBean extendsBean = (ExtendsBean) obj;
                return extendsBean.getContent() == null ? "" : extendsBean.getContent().toString();
            case 1:
                return ((BodyEntity) ((FinderEntity) obj)).body;
            default:
                FinderEntity finderEntity = (FinderEntity) obj;
                return finderEntity instanceof ContactSearchable ? ((ActionEntry) finderEntity).text1 : finderEntity.title.toString();
        }
    }
}
