/*
 * ORM row holding one head photo URL, which is also its key, and the username it belongs to. It
 * maps to the table named AdBean, the same name the AdBean class uses.
 */
package app.media;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "AdBean")
public class HeadPhotoInfo {
    @Column(isId = true, name = "headPhotoUrl")
    private String headPhotoUrl;

    @Column(name = "username")
    private String username;

    public String getHeadPhotoUrl() {
        return headPhotoUrl;
    }

    public String getUsername() {
        return username;
    }

    public void setHeadPhotoUrl(String headPhotoUrl) {
        this.headPhotoUrl = headPhotoUrl;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
