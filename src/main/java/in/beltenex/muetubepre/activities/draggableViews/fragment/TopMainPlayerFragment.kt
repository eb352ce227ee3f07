/*
 * A fragment that inflates the top main player layout. Once its activity is created, it attaches
 * the shared TouchLayerClickListener to the view with id ViewIds.touchLayer, so a click there
 * collapses the main player.
 */
package `in`.beltenex.muetubepre.activities.draggableViews.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.ViewIds

class TopMainPlayerFragment : Fragment() {
    @SuppressLint("ClickableViewAccessibility")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // If the layout has no touch layer view, the safe calls attach no listener.
        view
            ?.findViewById<View>(ViewIds.touchLayer)
            ?.setOnClickListener(TouchLayerClickListener)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_top_main_player, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
