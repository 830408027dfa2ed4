/*
 * Plain in-memory holder for one item's path, tag, author, title, descriptive text and URL. It has
 * no database mapping.
 */
package app.media;

public class ItemDetails{
    private String path;
    private String tag;
    /**
     * Public and defaults to an empty string, so callers can read or assign it directly as well as
     * through setExtra.
     */
    public String extra = "";
    private String author;
    private String title;
    private String description;
    private String note;
    private String summary;
    private String url;
    private String subtitle;
    /**
     * Public counter starting at 0; no method in this class changes it.
     */
    public int count = 0;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSummary() {
        return summary;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public String getAuthor() {
        return author;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
