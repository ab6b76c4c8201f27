package com.gmail.develop.dolgikh.chainreact

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import com.google.firebase.storage.FileDownloadTask
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.StorageTask

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Job

/**
 * Runs when a manual file fails: the downloads still pending on the failing storage are
 * cancelled, so the storage is switched once, and the files not yet downloaded are started from
 * the next reserve storage. After the last one the reserve site is offered.
 */
class ReserveStorageSwitcher(private val activeStorageNum: Ref.IntRef,
                             private val storageRef: Ref.ObjectRef<StorageReference>,
                             private val downloadTaskArray: Array<StorageTask<FileDownloadTask.TaskSnapshot>?>,
                             private val manualDialogView: View,
                             private val negativeButton: Button,
                             private val neutralButton: Button,
                             private val progressImitationCorrutine: Job) : () -> Unit {
    lateinit var starter: DownloadManualContentStarter

    override fun invoke() {
        if (activeStorageNum.element >= InformationActivity.MANUAL_STORAGES.size) return
        for (task in downloadTaskArray) {
            task?.cancel()
        }
        activeStorageNum.element++
        if (activeStorageNum.element < InformationActivity.MANUAL_STORAGES.size) {
            storageRef.element = FirebaseStorage.getInstance(InformationActivity.MANUAL_STORAGES[activeStorageNum.element]).reference
            starter()
        } else {
            progressImitationCorrutine.cancel()
            manualDialogView.findViewById<ProgressBar>(R.id.downloadManualProgressBar).visibility = View.GONE
            val explanation = manualDialogView.findViewById<TextView>(R.id.downloadManualExplanationTextView)
            explanation.text = explanation.context.getString(R.string.downloadManualFailed)
            negativeButton.visibility = View.VISIBLE
            neutralButton.visibility = View.VISIBLE
        }
    }
}
