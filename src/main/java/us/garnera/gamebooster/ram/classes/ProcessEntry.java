package us.garnera.gamebooster.ram.classes;

/**
 * Plain holder: string fields stay null and count stays 0 until set.
 */
public class ProcessEntry {
    private String label;
    private String title;
    private String path;
    private String description;
    private int count;
    private String key,tag;

    public String getKey() {
        return this.key;
    }

    public void setPath(String path) {
        this.path=path;
    }

    public void setDescription(String description) {
        this.description=description;
    }

    public void setTitle(String title) {
        this.title=title;

    }

    public void setTag(String tag) {
        this.tag=tag;
    }

    public String getTag() {
        return this.tag;

    }

    public String getLabel() {
        return this.label;
    }

    public void setKey(String key) {
        this.key=key;
    }

    public String getPath() {
        return this.path;
    }

    public int getCount() {
        return this.count;
    }

    public String getDescription() {
        return this.description;
    }

    public String getTitle() {
        return this.title;
    }

    public void setLabel(String label) {
        this.label=label;

    }

    public void setCount(int count) {
        this.count=count;
    }
}
