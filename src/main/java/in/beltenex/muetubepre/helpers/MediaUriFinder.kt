/*
 * Finds the URI of a stored video or audio file whose name contains the given file name, comparing
 * both with special characters removed. When isAndroidQOrAbove is false, it walks the public
 * Movies or Music directory and wraps matching files with FileProvider. Otherwise it filters
 * MediaStore URIs by their file names. If several match, the last one wins. If none match, it
 * returns null.
 */
package `in`.beltenex.muetubepre.helpers

import android.net.Uri
import android.os.Environment
import androidx.core.content.FileProvider
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.utils.removeSpecialCharacters

suspend fun findMediaURIInStorage(video : Boolean, fileName : String): Uri? {
    return if (!FunctionHelper.isAndroidQOrAbove()) {
        // Get all the children, loop over it to match the song name.
        Environment.getExternalStoragePublicDirectory(if (video) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_MUSIC).walkTopDown()
                .filter {
                    // The whole path is matched, not just the file name, so a folder name
                    // containing the text also matches.
                    it.path.removeSpecialCharacters().contains(
                                    fileName.removeSpecialCharacters()
                    )
                }
                .map {
                    FileProvider.getUriForFile(
                            App.AppContext,
                            VideoRepository.authority,
                            it
                    )
                }
                .lastOrNull()
    } else {
        // Get all the children, loop over it to match the song name.
        getAllMediaStoreURIs(video)
                .filter {
                    FunctionHelper.getFileNameFromUri(it).removeSpecialCharacters().contains(
                            fileName.removeSpecialCharacters()
                    )
                }
                .lastOrNull()
    }
}
