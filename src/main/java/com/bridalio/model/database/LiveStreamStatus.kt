/*
 * Stores one stream as a Realm row keyed by streamID, linking a member and a title to a file name
 * and a local path.
 */
package com.bridalio.model.database

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class LiveStreamStatus(@PrimaryKey var streamID: String = "",
                            var memberID: String = "",
                            var streamTitle: String = "",
                            var fileName: String = "",
                            var localFilePath: String = ""): RealmObject()
