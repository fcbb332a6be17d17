/*
 * Immutable message that the sync code posts over EventBus. As posted in the sync service and the
 * Dropbox link, PROGRESS carries only text, while UPLOAD, DOWNLOAD and AUTH carry only a status.
 */
package com.quatalor.sync.model;

public class SyncEvent {
    public enum Type { DOWNLOAD, UPLOAD, AUTH, PROGRESS }

    public enum Status { SUCCESS, FAIL }

    private final Type mType;
    private final Status mStatus;
    private final String mProgressText;

    public SyncEvent(Type type, Status status, String progressText) {
        mType = type;
        mStatus = status;
        mProgressText = progressText;
    }

    public Type getType() {
        return mType;
    }

    public Status getStatus() {
        return mStatus;
    }

    public String getProgressText() {
        return mProgressText;
    }
}
