/*
 * Working replacement for Firebase Storage. A bucket "gs://NAME" is the folder NAME inside the
 * folder that the system property firebase.storage.root names; with no such setting, or no
 * such file, a download fails as a missing object does.
 */
package com.google.firebase.storage

import java.io.File

class FirebaseStorage private constructor(private val bucket: String) {
    val reference: StorageReference
        get() = StorageReference(this, "")

    internal fun fileOf(path: String): File? {
        val root = System.getProperty(ROOT_PROPERTY) ?: return null
        return File(File(root, bucket), path)
    }

    companion object {
        const val ROOT_PROPERTY = "firebase.storage.root"

        fun getInstance(url: String) = FirebaseStorage(url.removePrefix("gs://").trimEnd('/'))
    }
}

class StorageReference internal constructor(private val storage: FirebaseStorage, val path: String) {
    fun child(pathString: String) =
        StorageReference(storage, if (path.isEmpty()) pathString else "$path/$pathString")

    fun getFile(destinationFile: File): FileDownloadTask {
        val task = FileDownloadTask()
        val source = storage.fileOf(path)
        try {
            if (source == null || !source.isFile) throw StorageException("Object does not exist at location: $path")
            source.copyTo(destinationFile, overwrite = true)
            task.succeed(FileDownloadTask.TaskSnapshot(destinationFile.length()))
        } catch (e: Exception) {
            task.fail(e)
        }
        return task
    }
}

class StorageException(message: String) : Exception(message)

class FileDownloadTask internal constructor() : StorageTask<FileDownloadTask.TaskSnapshot>() {
    class TaskSnapshot(val totalByteCount: Long)
}
