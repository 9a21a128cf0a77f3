package com.tallenia.model;

/**
 * One pending membership change from the group diff: the member and its group, whether the
 * creator has ticked it, and its UserStatus value (1 to be added, 2 to be removed).
 */
public class MemberUpdate extends BaseObject {

    private UserObj userObject;
    private boolean selected;
    private int status;

    public MemberUpdate(UserObj userObject, boolean selected, int status) {
        this.userObject = userObject;
        this.selected = selected;
        this.status = status;
    }

    public UserObj getUserObject() {
        return userObject;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setIsSelected(boolean selected) {
        this.selected = selected;
    }

    public int getStatus() {
        return status;
    }
}
