/*
 * Holds the eight string fields of a received push notification and carries them between Android
 * components as a Parcelable. The secondary constructor reads the fields from a Parcel in the same
 * order that writeToParcel writes them, so the two methods must always list the fields
 * identically. Setters are module-internal, so other modules can only read the values.
 */
package com.bridalio.model.push

import android.os.Parcel
import android.os.Parcelable

class PushReceiverDTO : Parcelable {

    var alert: String
        internal set
    var conferenceId: String
        internal set
    var conferenceAlias: String
        internal set
    var pushType: String
        internal set
    var sound: String
        internal set
    var streamId: String
        internal set
    var memberId: String
        internal set
    var streamType: String
        internal set

    constructor(alert: String, conferenceId: String, conferenceAlias: String,
                pushType: String, sound: String, streamId: String, memberId: String,
                streamType: String) {
        this.alert = alert
        this.conferenceId = conferenceId
        this.conferenceAlias = conferenceAlias
        this.pushType = pushType
        this.sound = sound
        this.streamId = streamId
        this.memberId = memberId
        this.streamType = streamType
    }

    /**
     * Fields are read positionally, so any reordering here or in writeToParcel swaps values
     * silently; a null string in the parcel makes the !! throw NullPointerException.
     */
    constructor(parcel: Parcel) {
        alert = parcel.readString()!!
        conferenceId = parcel.readString()!!
        conferenceAlias = parcel.readString()!!
        pushType = parcel.readString()!!
        sound = parcel.readString()!!
        streamId = parcel.readString()!!
        memberId = parcel.readString()!!
        streamType = parcel.readString()!!
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A null dest makes every write a no-op rather than throwing, and flags is not used.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(alert);
        dest?.writeString(conferenceId);
        dest?.writeString(conferenceAlias);
        dest?.writeString(pushType);
        dest?.writeString(sound);
        dest?.writeString(streamId);
        dest?.writeString(memberId);
        dest?.writeString(streamType);
    }
    /**
     * Android's Parcelable unmarshalling looks up a static field named CREATOR, which naming the
     * companion this way provides.
     */
    companion object CREATOR : Parcelable.Creator<PushReceiverDTO> {
        override fun createFromParcel(parcel: Parcel): PushReceiverDTO {
            return PushReceiverDTO(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<PushReceiverDTO?> {
            return arrayOfNulls(size)
        }
    }

}
