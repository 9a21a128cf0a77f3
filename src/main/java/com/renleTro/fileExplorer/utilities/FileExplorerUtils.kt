package com.renleTro.fileExplorer.utilities

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Size
import android.webkit.MimeTypeMap
import com.renleTro.common.CrashLogHelper
import com.renleTro.fileExplorer.models.Attachment
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Date
import java.util.regex.Pattern
import kotlin.math.max

object FileExplorerUtils {
    fun removeExtension(filename: String?): String? {
        if (filename == null) return null
        val index: Int = getExtensionDotIndex(filename)
        return if (index == -1) filename else filename.substring(0, index)
    }
    fun deleteFileOnThePath(filePath : String){
        val file = File(filePath)
        if(file.exists()){
            file.delete()
        }
    }
    private fun getExtensionDotIndex(s: String?): Int {
        if (s == null) return -1
        val i = s.lastIndexOf('.')
        // A dot that sits before the last slash or backslash belongs to a directory name, so
        // "a.b/c" yields -1 and "c" counts as having no extension.
        return if (getLastSeparatorIndex(s) > i) -1 else i
    }
    private fun getLastSeparatorIndex(s: String?): Int {
        if (s == null) return -1
        val forwardSlashIndex = s.lastIndexOf('/')
        val backwardSlashIndex = s.lastIndexOf('\\')
        return max(forwardSlashIndex, backwardSlashIndex)
    }
    /**
     * This method will Execute a pattern Matcher on String
     *
     * @param name    Should be as first parameter.
     * @param iboID   Should be the second parameter.
     * @return an Unique String that matches to a set of requirements.
     */
    // Helper function to generate a unique name based on IBO ID and a regex pattern
    fun uniquePattern(name: String, iboID: String): String {
        val pattern = Pattern.compile("[^a-zA-Z0-9\\.]").matcher(name)
        // For name "my file (1).pdf" and iboID "7", this gives "7-<millis>-myfile1.pdf". Only
        // letters, digits and dots survive.
        return iboID + "-" + Date().time + "-" + pattern.replaceAll("")
    }

    /*
  ============================================================================================
  THUMBNAIL WORK
  ==============================================================================================
*/

    /**
     *
     * @param context       Should be as first parameter, the context.
     * @return  this method will return the external file directory of the device.
     */
    fun getExternalFileDir (context: Context): String {
        // This throws when the platform reports no external files directory.
        return context.getExternalFilesDir(null)!!.absolutePath
    }

    fun getFileNameWithoutExtension(fileName: String): String? {
        return removeExtension(fileName)
    }
    /**
     *
     * @param context       Should be as first parameter, the context.
     * @param fileName      Should be as second parameter.
     * @return  this method will return the Absolute Path From The External File Directory.
     */
    fun getThumbnailFileDir(context: Context?, fileName: String): String {
        return getThumbnailMainDirectory(context) + getFileNameWithoutExtension(fileName) + ".jpeg"
    }

    /**
     *
     * @param context       Should be as first parameter, the context.
     * @return  the thumbnail directory inside the external file directory
     */
    fun getThumbnailMainDirectory(context: Context?) : String {
        return getExternalFileDir(context!!) + "/.thumb/"
    }

    fun generateThumbnail(filePath: String?): Bitmap? {
        return if (filePath != null) {
            // API 29 and later take a File and a target size of 100x100. Older releases use the
            // path-based MICRO_KIND thumbnail.
            if (Build.VERSION.SDK_INT >= 29)
                try { ThumbnailUtils.createVideoThumbnail(File(filePath), Size(100, 100), null) } catch (e: IOException) { null }
            else
                ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MICRO_KIND)
        } else {
            null
        }
    }

    fun getCopiedScaledFile(
        context: Context?,
        fileName: String,
        bmp: Bitmap?,
        downSize: Int
    ): File? {
        try {
            val scaledBitmap = createSquareScaledBitmap(bmp, downSize)
            scaledBitmap?.let {
                val thumbnailDir = File(getThumbnailMainDirectory(context))
                if(!thumbnailDir.exists()) thumbnailDir.mkdirs()
                // The saved path matches getThumbnailFileDir only when fileName is passed without
                // its extension.
                val file = File(thumbnailDir, "$fileName.jpeg")
                FileOutputStream(file).use { fos ->
                    // JPEG quality is 60 out of 100.
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos)
                    fos.flush()
                }
                return file
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    // Helper function to crop a bitmap to a centered square and scale it
    private fun createSquareScaledBitmap(bitmap: Bitmap?, downSize: Int): Bitmap? {
        return bitmap?.let {
            // This crops the centred square from the bitmap. For a 400x300 bitmap, the x offset is
            // 200 - 150 = 50 and the crop is 300x300. A taller bitmap is offset on y instead.
            val squareBitmap = if (it.width >= it.height) {
                Bitmap.createBitmap(
                    it, it.width / 2 - it.height / 2, 0, it.height, it.height
                )
            } else {
                Bitmap.createBitmap(
                    it,
                    0, it.height / 2 - it.width / 2, it.width, it.width
                )
            }
            // The result is always downSize by downSize, whatever the source aspect ratio.
            return Bitmap.createScaledBitmap(squareBitmap, downSize, downSize, true)
        }
    }

    /*
    ============================================================================================
    CACHE DIRECTORY WORK
    ==============================================================================================
  */

    fun cacheFiles(context: Context, data: Intent, extensionFilter: Array<String>): Pair<Boolean, List<File>> {
        var isError = false
        val outputFiles = arrayListOf<File>()

        if (data.clipData != null) {
            val mClipData = data.clipData!!
            (0 until mClipData.itemCount).forEach {
                val mFile = writeFileContent(context, data.clipData!!.getItemAt(it).uri, extensionFilter)
                // A failing item sets the error flag but does not stop the loop, so the other
                // items are still cached and returned.
                if (mFile != null) outputFiles.add(mFile) else isError = true
            }
        } else {
            // Without clip data, the intent must carry a single data Uri, or this line throws.
            val singleFile = writeFileContent(context, data.data!!, extensionFilter)
            if (singleFile != null) outputFiles.add(singleFile) else isError = true
        }

        return Pair(isError, outputFiles)
    }
    @Throws(IOException::class)
    fun writeFileContent(context: Context, uri: Uri, extensionFilter: Array<String>): File? {
        try {
            val inputStream: InputStream? = context.contentResolver.openInputStream(uri)

            if (inputStream != null) {
                val (cacheDirectory, isCacheReady) = ensureCacheDirectory(context)
                if (isCacheReady) {
                    val extension = getMimeExtension(context, uri)

                    // Filter entries are compared with a leading dot, so they must look like
                    // ".pdf", not "pdf".
                    if (extensionFilter.contains(".$extension")) {
                        val name = getFileName(context, uri)
                        val timeStamp = System.currentTimeMillis().toString()
                        // The millisecond suffix keeps repeated picks of the same display name
                        // from overwriting each other. With no display name, the timestamp alone
                        // becomes the base name.
                        val fileName = if (name != null) "${getFileNameWithoutExtension(File(name).name)}_$timeStamp" else timeStamp

                        val filePath = "${cacheDirectory.absolutePath}/$fileName.$extension"
                        // The write happens only when the resolved file sits directly inside the
                        // cache directory. Otherwise nothing is written and null is returned.
                        if (File(filePath).canonicalFile.parentFile == cacheDirectory.canonicalFile) {
                            try {
                                FileOutputStream(filePath).use { fileOutputStream ->
                                    val buffer: ByteArray = ByteArray(1024)
                                    var length: Int = inputStream.read(buffer)

                                    // read returns -1 at end of stream, which ends the copy.
                                    while (length > 0) {
                                        fileOutputStream.write(buffer, 0, length)
                                        length = inputStream.read(buffer)
                                    }

                                    fileOutputStream.flush()
                                }
                            } finally {
                                inputStream.close()
                            }

                            return File(filePath)
                        }
                    }
                }
                // This closes the input on every path that returns without writing a file.
                inputStream.close()
            }
        } catch (e: IOException) {
            CrashLogHelper.trackThrowable(e)
        }
        return null
    }
    /**
     *  this method will check if a cache directory had been made on the external directory if not, then will
     *  be created
     *
     * @param context the context where the operation will be executed
     * @return a File with the completed route, and a boolean if the function succeed
     */
    private fun ensureCacheDirectory(context: Context): Pair<File, Boolean> {
        //Getting the external directory
        val externalFileDir = getExternalFileDir(context)
        //Getting the cache dir name
        val mainCacheDirectory = Attachment.getMediaDirectories()[Attachment.MediaTypesEnum.CACHE_DIRECTORY] as String
        val cacheFile = File(externalFileDir, mainCacheDirectory)

        // The flag is true when the directory already existed or mkdirs created it.
        var success: Boolean = cacheFile.exists()

        if (!success) success = cacheFile.mkdirs()

        return Pair(cacheFile, success)
    }
    fun getFileName(context: Context, uri: Uri): String? {
        return when (uri.scheme) {
            ContentResolver.SCHEME_CONTENT -> queryDisplayName(context, uri)
            // A file Uri is expected to carry a path. The name is its last segment.
            ContentResolver.SCHEME_FILE -> File(uri.path!!).name
            else -> null
        }
    }
    private fun queryDisplayName(context: Context, uri: Uri): String? {
        try {
            val cursor = context.contentResolver.query(uri, null, null, null, null)
            cursor?.use {
                if (it.moveToFirst()) {
                    // This returns null when the provider yields no rows. A query failure is
                    // swallowed the same way.
                    return it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                }
            }
        } catch (e: Exception) {
            // The display name stays unknown
        }
        return null
    }
    private fun getMimeExtension(context: Context, uri: Uri): String? {
        val mimeType: String? = context.contentResolver.getType(uri)
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
    }
}
