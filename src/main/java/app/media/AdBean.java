/*
 * Persistent record of one ad entry, which the xUtils ORM maps to the AdBean table.
 * DatabaseManager.findAdBean reads the first row whose mParentType equals a given type.
 */
package app.media;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "AdBean")
public class AdBean {


    /**
     * This is the primary key. It has no getter or setter, so callers can only read and write the
     * other three columns.
     */
    @Column(isId = true, name = "mID")
    private int mID;
    @Column(name = "mContentUrl")
    private String mContentUrl;
    @Column(name = "mParentType")
    private String mParentType;
    @Column(name = "mPicUrl")
    private String mPicUrl;

    public String getmContentUrl() {
        return mContentUrl;
    }

    public String getmParentType() {
        return mParentType;
    }

    public String getmPicUrl() {
        return mPicUrl;
    }

    public void setmContentUrl(String mContentUrl) {
        this.mContentUrl = mContentUrl;
    }

    public void setmParentType(String mParentType) {
        this.mParentType = mParentType;
    }

    public void setmPicUrl(String mPicUrl) {
        this.mPicUrl = mPicUrl;
    }
}
