/*
 * ORM row for one filter, with a name, a type and edit and hide flags, keyed by its rule string.
 * DatabaseManager.saveFilters replaces the whole set at once.
 */
package app.media;

import android.text.TextUtils;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "FilterInfo")
public class FilterInfo {
    @Column(name = "mName")
    private String mName;
    @Column(name = "is_edit")
    private String is_edit;
    @Column(name = "isHide")
    private String isHide;
    @Column(isId = true, name = "mRule")
    private String mRule;
    @Column(name = "mType")
    private String mType;

    public String getIsHide() {
        return isHide;
    }

    public String getIs_edit() {
        return is_edit;
    }

    public String getmName() {
        return mName;
    }

    public String getmRule() {
        return mRule;
    }

    public String getmType() {
        return mType;
    }

    public void setIsHide(String isHide) {
        this.isHide = isHide;
    }

    public void setIs_edit(String is_edit) {
        this.is_edit = is_edit;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public void setmRule(String mRule) {
        // A null or empty rule falls back to one fixed default. Two such filters therefore share a
        // key, and saveOrUpdate keeps only the last of them.
        if(TextUtils.isEmpty(mRule)){
            this.mRule = "eken";
        }else{
            this.mRule = mRule;
        }
    }

    public void setmType(String mType) {
        this.mType = mType;
    }
}
