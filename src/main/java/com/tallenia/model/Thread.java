/*
 * Holds one conversation row and lets a newer copy of the same thread refresh it in place through
 * init, while setters let the list change the name, unread count, mute flag and user-deleted flag.
 * Identity rests on the id alone, so a refreshed copy with a new name or snippet still matches the
 * row it replaces in lists, sets and maps.
 */
package com.tallenia.model;

/**
 * One conversation of the thread list: the thread details plus this member's flags for it.
 * Threads are equal when their ids are.
 */
public class Thread extends BaseObject {

    private String id;
    private String name;
    private String lastMessageSnippet;
    private long lastMessageTimestamp;
    private String icon;
    private int unreadCount;
    private boolean groupThread;
    private int recipientsCount;
    private boolean deleted;
    private String creatorId;
    private boolean muted;
    private boolean included;
    /**
     * Not a constructor parameter: it starts false and changes only through setIsDeletedByUser or
     * a copy made by init.
     */
    private boolean deletedByUser;

    public Thread(String id, String name, String lastMessageSnippet, Long lastMessageTimestamp, String icon,
                  int unreadCount, boolean groupThread, int recipientsCount, boolean deleted, String creatorId,
                  boolean muted, boolean included) {
        this.id = id;
        this.name = name;
        this.lastMessageSnippet = lastMessageSnippet;
        // The timestamp arrives as a Long and is unboxed here, so a null timestamp throws
        // NullPointerException; callers must pass a value.
        this.lastMessageTimestamp = lastMessageTimestamp;
        this.icon = icon;
        this.unreadCount = unreadCount;
        this.groupThread = groupThread;
        this.recipientsCount = recipientsCount;
        this.deleted = deleted;
        this.creatorId = creatorId;
        this.muted = muted;
        this.included = included;
    }

    /**
     * Takes over every value of the other thread except the unread count, which is kept up to
     * date separately from the recipient node.
     */
    public void init(Thread other) {
        // The id is copied too, so hashCode stays the same only when other has the same id;
        // refreshing with a thread of another id while this object sits in a hash set leaves it
        // filed under the old hash.
        this.id = other.id;
        this.name = other.name;
        this.lastMessageSnippet = other.lastMessageSnippet;
        this.lastMessageTimestamp = other.lastMessageTimestamp;
        this.icon = other.icon;
        this.groupThread = other.groupThread;
        this.recipientsCount = other.recipientsCount;
        this.deleted = other.deleted;
        this.creatorId = other.creatorId;
        this.muted = other.muted;
        this.included = other.included;
        this.deletedByUser = other.deletedByUser;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastMessageSnippet() {
        return lastMessageSnippet;
    }

    public long getLastMessageTimestamp() {
        return lastMessageTimestamp;
    }

    public String getIcon() {
        return icon;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public boolean isGroupThread() {
        return groupThread;
    }

    public int getRecipientsCount() {
        return recipientsCount;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setIsMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isIncluded() {
        return included;
    }

    public boolean isDeletedByUser() {
        return deletedByUser;
    }

    public void setIsDeletedByUser(boolean deletedByUser) {
        this.deletedByUser = deletedByUser;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Thread)) {
            return false;
        }
        // A thread with a null id equals only itself, through the identity check above, and never
        // another thread whose id is also null.
        return id != null && id.equals(((Thread) o).id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which agrees with equals because such a thread only equals
        // itself.
        return id != null ? id.hashCode() : 0;
    }
}
