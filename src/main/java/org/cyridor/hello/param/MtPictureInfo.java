/*
 * Describes one file: the File and its path, a length kept as a string, a type, an id, pt, au, an
 * action type and a long time. The constructor fills all nine fields, and each one has its own
 * getter and setter, so any field can change later without the others. Nothing ties file to
 * file_path, and the length is never parsed here, so a caller has to keep them consistent.
 */
package org.cyridor.hello.param;

import java.io.File;

public class MtPictureInfo {
    private File file;
    private String file_path;
    private String file_length;
    private String type;
    private String id;
    private int pt;
    private String au;
    private String actionType;
    private long time;

    public String getActionType() {
        return this.actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getFile_length() {
        return file_length;
    }

    public void setFile_length(String file_length) {
        this.file_length = file_length;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPt() {
        return pt;
    }

    public void setPt(int pt) {
        this.pt = pt;
    }

    public String getAu() {
        return au;
    }

    public void setAu(String au) {
        this.au = au;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * The argument order differs from the field order: time comes second, right after file, so
     * positional callers must follow this list, not the declarations.
     */
    public MtPictureInfo(File file, long time, String file_path, String file_length, String type, String id, int pt, String au, String actionType) {
        this.file = file;
        this.file_path = file_path;
        this.file_length = file_length;
        this.type = type;
        this.id = id;
        this.pt = pt;
        this.au = au;
        this.actionType = actionType;
        this.time = time;
    }

    @Override
    public String toString() {
        // Prints the type field under the label "types" and time as a raw long; log searches have
        // to use those labels.
        return "MtPictureInfo{" +
                "file=" + file +
                ", file_path='" + file_path + '\'' +
                ", file_length='" + file_length + '\'' +
                ", types='" + type + '\'' +
                ", id='" + id + '\'' +
                ", pt=" + pt +
                ", au='" + au + '\'' +
                ", actionType='" + actionType + '\'' +
                ", time=" + time +
                '}';
    }
}
