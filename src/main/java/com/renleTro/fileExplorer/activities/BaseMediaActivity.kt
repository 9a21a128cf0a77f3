/*
 * Runs a one-shot media picker. onCreate reads the intent extras, lets the subclass choose the
 * allowed extensions and the title, then checks storage permission before opening the system
 * content picker. The picked result is copied into the cache off the main thread and filtered
 * against the extensions. The resulting files go to the subclass through parseSelectedList.
 * Subclasses fill the hooks getExtraData, updateData, redirectToOpenFiles and parseSelectedList,
 * and extensions must be set before a picker result arrives. Coroutines run on the main dispatcher
 * under a job created in onCreate and cancelled in onDestroy.
 */
package com.renleTro.fileExplorer.activities

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.renleTro.R
import com.renleTro.common.AlertDialogAndToastUtility
import com.renleTro.common.CrashLogHelper
import com.renleTro.common.CustomProgressDialog
import com.renleTro.common.ProgressDialogUtility
import com.renleTro.fileExplorer.enums.MessageType
import com.renleTro.fileExplorer.utilities.AttachmentConstants.LibraryAttachmentConstants
import com.renleTro.fileExplorer.utilities.FileExplorerUtils
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

abstract class BaseMediaActivity : AppCompatActivity(), CoroutineScope {

    private lateinit var coroutineJob: Job

    /**
     * The getter is evaluated each time a coroutine is launched, so every launch is a child of
     * coroutineJob and is cancelled with it.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + coroutineJob + exceptionHandler

    /**
     * Any uncaught failure in this scope, such as cacheFiles throwing inside the awaited async, is
     * recorded, shown as the unsupported-file toast, and ends the screen.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, e ->
        CrashLogHelper.trackThrowable(e)
        showUnsupportedFileToast()
        finish()
    }

    protected lateinit var extensions: Array<String>
    private var progressDialog: CustomProgressDialog? = null
    /**
     * Read from the "isProfile" extra; when true, the photo picker allows only a single selection.
     */
    private var profileMode = false
    /**
     * Holds an ordinal of Attachment.MediaTypesEnum, which only LibraryAttachmentActivity sets; it
     * stays 0 otherwise.
     */
    protected var mediaType = 0
    protected lateinit var messageType: MessageType
    protected lateinit var iboID: String
    private lateinit var context: Context

    /**
     * The order matters. The job must exist before any launch, getExtraData fills the fields that
     * updateData reads, and updateData must set extensions before checkStoragePermission, which
     * may open the picker at once.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this

        coroutineJob = Job()

        setContentView(R.layout.activity_library_attachment)
        getExtraData()
        updateData()
        checkStoragePermission()
    }

    protected open fun getExtraData() {
        // The !! throws if the activity was started without extras.
        profileMode = intent.extras!!.getBoolean("isProfile", false)
    }

    override fun onDestroy() {
        // Cancelling first stops a caching coroutine that is still running, so it never calls back
        // into a destroyed activity; the dialog is then dismissed so it does not outlive the
        // screen.
        coroutineJob.cancel()
        dismissProgress()
        super.onDestroy()
    }

    private fun createProgressDialog() {
        progressDialog = CustomProgressDialog(this)
    }

    private fun showProgress() {
        // Any earlier dialog is dismissed first, so repeated results never stack two dialogs.
        dismissProgress()
        createProgressDialog()
        ProgressDialogUtility.showProgressDialog(
                progressDialog,
                getString(R.string.please_wait),
                getString(R.string.preparing_your_data_message),
                false)
    }

    private fun dismissProgress() {
        ProgressDialogUtility.dismissProgressDialog(progressDialog)
        progressDialog = null
    }

    /**
     * Default does nothing; subclasses set extensions and the title here.
     */
    open fun updateData() {

    }

    protected fun setDataForVideoFiles() {
        extensions = arrayOf(".3gp", ".mp4", ".mkv", ".webm", ".mpeg")
        title = getString(R.string.label_video_attachment)
    }

    protected fun setDataForImageFiles() {
        title = getString(R.string.label_photo_attachment)
        extensions = arrayOf(".jpg", ".jpeg", ".png", ".bmp", ".webp", ".gif")
    }

    protected fun setDataForAudioFiles() {
        extensions = arrayOf(".mp3", ".aac", ".amr", ".wav", ".flac", ".mid", ".m4a")
        title = getString(R.string.label_audio_attachment)
    }

    private fun checkStoragePermission() {
        // Below API 23 the permission is granted at install time, so the picker opens directly;
        // otherwise request code 0 is answered in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(READ_EXTERNAL_STORAGE), 0)
            } else {
                redirectToOpenFiles()
            }
        } else {
            redirectToOpenFiles()
        }
    }

    open fun redirectToOpenFiles() {

    }

    /**
     * A denial, empty results or any other request code closes the activity.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            0 -> {
                // An interrupted permission request delivers empty results
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    redirectToOpenFiles()
                } else {
                    finish()
                }
            }
            else -> {
                finish()
            }
        }
    }

    protected fun openPhotoFiles() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        // Only the photo picker honours profileMode; the audio and video pickers always allow
        // multiple selection. All three share one request code, so a single branch in
        // onActivityResult handles them.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !profileMode)
        intent.putExtra(Intent.EXTRA_DONT_KILL_APP, true)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(intent, LibraryAttachmentConstants.SELECT_FILES_FROM_GALLERY)
    }

    protected fun openAudioFiles() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "audio/*"
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        intent.putExtra(Intent.EXTRA_DONT_KILL_APP, true)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(intent, LibraryAttachmentConstants.SELECT_FILES_FROM_GALLERY)
    }

    protected fun openVideoFiles() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "video/*"
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        intent.putExtra(Intent.EXTRA_DONT_KILL_APP, true)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(intent, LibraryAttachmentConstants.SELECT_FILES_FROM_GALLERY)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Runs on the main dispatcher, so showProgress and parseSelectedList touch the UI
            // safely; a cancelled pick or missing data just finishes.
            LibraryAttachmentConstants.SELECT_FILES_FROM_GALLERY -> launch {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    showProgress()

                    // Copies the picked files into the cache off the main thread
                    val uriList = async(Dispatchers.IO) {
                        return@async FileExplorerUtils.cacheFiles(context, data, extensions)
                    }
                    val fileList = uriList.await()
                    // When first is true the unsupported-file toast is shown, but the files in
                    // second are still passed on. The progress dialog stays up until onDestroy
                    // dismisses it after the subclass finishes.
                    if (fileList.first) {
                        showUnsupportedFileToast()
                    }
                    parseSelectedList(fileList.second)
                } else {
                    finish()
                }
            }
        }
    }

    open fun parseSelectedList(selectedFileList: List<File>) {

    }

    /**
     * Overriding without calling super swallows Back, so the screen only closes through a result
     * or finish.
     */
    override fun onBackPressed() {

    }

    internal fun showUnsupportedFileToast() {
        AlertDialogAndToastUtility.showLongToast(context, getString(R.string.unsupported_file_error))
    }
}
