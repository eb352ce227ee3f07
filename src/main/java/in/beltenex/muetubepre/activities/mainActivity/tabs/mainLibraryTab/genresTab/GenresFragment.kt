/*
 * Shows the genres library tab as a fixed inflated layout; no data is loaded and view creation
 * only defers to the base Fragment.
 */
package `in`.beltenex.muetubepre.activities.mainActivity.tabs.mainLibraryTab.genresTab

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import `in`.beltenex.muetubepre.R

class GenresFragment : Fragment() {
    /**
     * Inflates with attachToRoot false because the fragment manager adds the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_genres_new_view, container, false)

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
}
