/*
 * Data holder for one reward task: package name, icon, task id, title, credit count, banner and
 * description, each reached through a plain getter and setter with no checks.
 */
package us.garnera.gamebooster.ram.classes;

/**
 * Plain holder: string fields stay null and credits stays 0 until set.
 */
public class RewardTask {
    /**
     * Setters accept null as well as any string, so values must be checked before use.
     */
    private String packageName;
    private String icon;
    private String taskId;
    private String title;
    private int credits;
    private String banner,description;

    public String getBanner() {
        return this.banner;
    }

    public void setTaskId(String taskId) {
        this.taskId=taskId;
    }

    public void setTitle(String title) {
        this.title=title;
    }

    public void setIcon(String icon) {
        this.icon=icon;

    }

    public void setDescription(String description) {
        this.description=description;
    }

    public String getDescription() {
        return this.description;

    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setBanner(String banner) {
        this.banner=banner;
    }

    public String getTaskId() {
        return this.taskId;
    }

    public int getCredits() {
        return this.credits;
    }

    public String getTitle() {
        return this.title;
    }

    public String getIcon() {
        return this.icon;
    }

    public void setPackageName(String packageName) {
        this.packageName=packageName;

    }

    public void setCredits(int credits) {
        this.credits=credits;
    }
}
