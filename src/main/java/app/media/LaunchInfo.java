/*
 * ORM row for launch settings, keyed by mVersion, holding a show count, an interval, an ad launch
 * count and one value per device category, all stored as strings. DatabaseManager.findLaunchInfo
 * returns the first row, or null when the table is empty or the query fails.
 */
package app.media;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "LaunchInfo")
public class LaunchInfo {
    /**
     * This is the primary key, so saving a row with an existing version overwrites it rather than
     * adding a second row.
     */
    @Column(isId = true, name = "mVersion")
    private String mVersion;
    @Column(name = "mShowTimes")
    private String mShowTimes;
    @Column(name = "mInterval")
    private String mInterval;
    @Column(name = "mAdLaunchTimes")
    private String mAdLaunchTimes;
    @Column(name = "mType_DV")
    private String mType_DV;
    @Column(name = "mType_AUTO")
    private String mType_AUTO;
    @Column(name = "mType_IPC")
    private String mType_IPC;
    @Column(name = "mType_Other")
    private String mType_Other;

    public String getmVersion() {
        return mVersion;
    }

    public String getmShowTimes() {
        return mShowTimes;
    }

    public String getmInterval() {
        return mInterval;
    }

    public String getmAdLaunchTimes() {
        return mAdLaunchTimes;
    }

    public String getmType_DV() {
        return mType_DV;
    }

    public String getmType_AUTO() {
        return mType_AUTO;
    }

    public String getmType_IPC() {
        return mType_IPC;
    }

    public String getmType_Other() {
        return mType_Other;
    }

    public void setmVersion(String mVersion) {
        this.mVersion = mVersion;
    }

    public void setmShowTimes(String mShowTimes) {
        this.mShowTimes = mShowTimes;
    }

    public void setmInterval(String mInterval) {
        this.mInterval = mInterval;
    }

    public void setmAdLaunchTimes(String mAdLaunchTimes) {
        this.mAdLaunchTimes = mAdLaunchTimes;
    }

    public void setmType_DV(String mType_DV) {
        this.mType_DV = mType_DV;
    }

    public void setmType_AUTO(String mType_AUTO) {
        this.mType_AUTO = mType_AUTO;
    }

    public void setmType_IPC(String mType_IPC) {
        this.mType_IPC = mType_IPC;
    }

    public void setmType_Other(String mType_Other) {
        this.mType_Other = mType_Other;
    }
}
