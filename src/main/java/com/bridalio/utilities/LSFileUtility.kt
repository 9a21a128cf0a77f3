package com.bridalio.utilities

import java.io.File

object LSFileUtility {

    /**
     * Deletes the file at filePath. Returns false when there was no such file or it could not be
     * deleted.
     */
    fun deleteFileFromStorage(filePath: String): Boolean = File(filePath).delete()
}
