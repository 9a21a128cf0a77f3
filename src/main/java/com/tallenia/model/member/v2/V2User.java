package com.tallenia.model.member.v2;

import com.tallenia.model.member.DownlineUser;

/**
 * A member of a V2 system group. V2 names its fields like the CMLM lists (first_name, last_name,
 * member_id), and the member lists treat every picked member as a DownlineUser, so it is one.
 */
public class V2User extends DownlineUser {

    public V2User(String firstName, String lastName, String memberId) {
        super(memberId, firstName, lastName);
    }
}
