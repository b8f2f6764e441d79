/*
 * Plain serializable record of one course node, filled from course detail by PlayVideoPresenter
 * and from the database by DownFileDao, and updated by DownManager while it downloads. getKey is
 * the identity used for the database row and for the download maps. getFilePath combines sdPath,
 * downName and the extension of the download URL into the local file path.
 */
package com.sytanix.baoying.downmanager;

import java.io.Serializable;

/**
 * One node of a course: what the player shows and plays, and its download
 * (state 0 not started, 1 downloading, 2 paused, 3 waiting, 4 finished).
 */
public class DownFileInfo implements Serializable {
    private String courseId;
    private String courseName;
    private String nodeId;
    private String nodeName;
    private String downName;
    private String downloadUrl;
    private String sdPath;
    private int duration;
    /** Seconds of the course before this node. */
    private int start;
    /**
     * Text sizes: "0M" until a download reports progress, then strings such as "5.00M" written by
     * DownManager.
     */
    private String size = "0M";
    private String currentLength = "0M";
    private int progress;
    private int state;

    public String getKey() {
        // Joined without a separator: course "Math" with download name "12" gives the key
        // "Math12".
        return courseName + downName;
    }

    /** The local file the node is downloaded to. */
    public String getFilePath() {
        String url = downloadUrl == null ? "" : downloadUrl;
        return sdPath + "/" + downName + "." + url.substring(url.lastIndexOf('.') + 1);
    }

    public String getCourseId() { return courseId; }
    public void setCourseId(String courseId) { this.courseId = courseId; }
    public String getCourseName() { return courseName; }
    public void setCourseName(String courseName) { this.courseName = courseName; }
    public String getNodeId() { return nodeId; }
    public void setNodeId(String nodeId) { this.nodeId = nodeId; }
    public String getNodeName() { return nodeName; }
    public void setNodeName(String nodeName) { this.nodeName = nodeName; }
    public String getDownName() { return downName; }
    public void setDownName(String downName) { this.downName = downName; }
    public String getDownloadUrl() { return downloadUrl; }
    public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }
    public String getSdPath() { return sdPath; }
    public void setSdPath(String sdPath) { this.sdPath = sdPath; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public int getStart() { return start; }
    public void setStart(int start) { this.start = start; }
    public String getSize() { return size; }
    public void setSize(String size) { this.size = size; }
    public String getCurrentLength() { return currentLength; }
    public void setCurrentLength(String currentLength) { this.currentLength = currentLength; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
}
