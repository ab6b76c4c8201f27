/*
 * Starts Firebase Storage downloads for the manual pages and content files that have not yet
 * succeeded. Each download goes into the app's files directory, with one task per index. A success
 * for index i goes to DownloadManualContentSuccessListener along with this starter, and each
 * failure calls setReserveStorage. The activeStorageNum counter and the storageRef holder are read
 * when invoke runs, so it uses whatever values other code has stored there.
 */
package com.gmail.develop.dolgikh.chainreact

import android.content.Context
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog

import com.google.firebase.storage.FileDownloadTask
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.StorageTask

import java.io.File

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Job

/**
 * Starts a Firebase Storage download for every index whose successDownloadFiles entry is false.
 * Each task is stored in downloadTaskArray at that same index.
 */
class DownloadManualContentStarter(val activity: InformationActivity,
                                   val successDownloadFiles: Array<Boolean>,
                                   val activeStorageNum:Ref.IntRef,
                                   val storageRef: Ref.ObjectRef<*>,
                                   val userLanguage:String,
                                   val downloadTaskArray:Array<StorageTask<FileDownloadTask.TaskSnapshot>?>,
                                   val context:Context,
                                   val processBar: ProgressBar,
                                   val progressImitationCorrutine: Job,
                                   val myLayout:View,
                                   val firstStart:Boolean,
                                   val myAlertDialog: AlertDialog,
                                   val v1Extention:Boolean,
                                   val setReserveStorage: ReserveStorageSwitcher): () -> Unit {
    /**
     * Walks the indices in ascending order, so if it stops early, only the lower indices have been
     * started.
     */
    override fun invoke() {
        for (i in 0 until successDownloadFiles.size){
            // This is read on every pass, though this method never changes it. At 3 or more,
            // invoke returns at once and leaves the remaining indices unstarted.
            if (activeStorageNum.element >= 3){
                return
            }
            if (!successDownloadFiles[i]) {
                // Indices 0..12 are manual pages, the rest are images and videos
                val fileName = when (i) {
                    in 0..12 -> {
                        "manual_" + i + ".html"
                    }
                    // For example, index 13 gives content_13.png and index 20 gives
                    // content_20.png.
                    13, in 16..27 -> {
                        "content_" + i + ".png"
                    }
                    // For example, index 15 gives content_15.mp4 and index 29 gives
                    // content_29.mp4.
                    14, 15, in 28..31 -> {
                        "content_" + i + ".mp4"
                    }
                    else -> "null"
                }

                // The holder's element must be a StorageReference or the cast throws. With
                // userLanguage en and index 3, the path is manual_content/en/manual_3.html.
                val storageContentRef = (storageRef.element as StorageReference)
                    .child("manual_content/$userLanguage/$fileName")
                val downloadTask = storageContentRef.getFile(File(context.filesDir, fileName))
                    .addOnSuccessListener(DownloadManualContentSuccessListener(this, i))
                    .addOnFailureListener{
                        // Runs once per failed file, so several failures call setReserveStorage
                        // several times.
                        setReserveStorage()
                    }

                // Only entries for unfinished indices are replaced, and any earlier task at that
                // index is overwritten.
                downloadTaskArray[i] = downloadTask
            }
        }
    }
}
