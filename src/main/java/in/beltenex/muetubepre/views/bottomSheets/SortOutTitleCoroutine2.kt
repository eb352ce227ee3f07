/*
 * Puts the parsed video title into the long-press sheet's title on the main dispatcher. Nothing
 * changes when alertTitle is null.
 */
package `in`.beltenex.muetubepre.views.bottomSheets

import `in`.beltenex.muetubepre.models.VideoIDJsonInfo
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun LongPressVideoBottomSheetView.sortOutTitle(info: Ref.ObjectRef<VideoIDJsonInfo>) = withContext(Dispatchers.Main) {
    alertTitle?.text = info.element.title
}
