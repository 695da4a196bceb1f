/*
 * Builds the home screen, all of whose setup runs in onViewCreated and only while the fragment has
 * an activity. There it styles the status bar and header, asks for storage permission if it is
 * missing, and loads ads when hosted by MainActivity. It also takes the library view model from
 * the activity's scope and fills a tag cloud with fixed search terms. Tag clicks and the search
 * button both swap a SearchFragment into the main container through replaceInto; a tag passes its
 * text as the preset query.
 */
package app.ui.fragments

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.ads.AdManager
import app.viewmodel.LibraryViewModel
import co.lujun.androidtagview.TagView
import com.torlavan.app.musicdownloader.MainActivity
import com.torlavan.app.musicdownloader.R
import com.torlavan.app.musicdownloader.view.setDarkStatusIcon
import com.torlavan.app.musicdownloader.view.setStatusColor
import kotlinx.android.synthetic.main.fragment_home.*

class HomeFragment : BaseFragment() {

  // Assigned only in onViewCreated; downloadCurrentSong called before that would throw because the
  // property is still uninitialized.
  lateinit var songsFragmentViewModel: LibraryViewModel

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ): View {
    return inflater.inflate(R.layout.fragment_home, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    // Inside this block "this" is the activity, so the fragment's own synthetic views need the
    // explicit this@HomeFragment receiver.
    activity?.apply {
      setDarkStatusIcon(true)
      setStatusColor(
        ContextCompat.getColor(this, android.R.color.transparent)
      )
      // Fragment views are looked up through the fragment, not the activity
      this@HomeFragment.tv_header.setGradientText()
      this@HomeFragment.btn_start_search.setOnClickListener(
        SearchClickListener(
          this
        )
      )
      // Permission is requested only when hasStoragePermission reports it missing, so repeated
      // view creation does not ask again once it is granted.
      if (!hasStoragePermission(this)) {
        checkStoragePermission(
          this
        )
      }
      if (this is MainActivity) {
        // The ad container is looked up on the activity, not in this fragment's layout.
        AdManager.instance.loadBanner(findViewById<FrameLayout>(R.id.ad_container), "YOUR_PLACEMENT_ID")
        AdManager.instance.scheduleInterstitial()
      }

      // Scoped to the activity, so other fragments that ask the same activity's provider get this
      // same instance.
      songsFragmentViewModel = ViewModelProvider(this).get(LibraryViewModel::class.java)

      this@HomeFragment.tag_container.setTags(
        arrayOf(
          "Love", "Think About You", "Talk", "Rockstar", "One Kiss",
          "Better", "Falling", "Who Do You Love", "Life Is Good",
          "No Sleep", "Takeaway", "Save Me", "Giant",
          "BadGuy", "Boyfriend", "I Do", "Just Us"
        ).asList()
      )
      this@HomeFragment.tag_container.setOnTagClickListener(TagClickListener(this))
    }
  }

  // Here a download request only asks the library repository to query again.
  override fun downloadCurrentSong() {
    songsFragmentViewModel.songRepository.requery()
  }

  // Opens SearchFragment with the tag text under "ARG_QUERY"; null text opens nothing. Long and
  // cross clicks are ignored.
  class TagClickListener(private val activity: FragmentActivity) : TagView.OnTagClickListener {
    override fun onTagClick(position: Int, text: String?) {
      text?.let {
        val fragment = SearchFragment()
        fragment.arguments = Bundle().apply {
          putString("ARG_QUERY", it)
        }
        replaceInto(activity, fragment)
      }
    }

    override fun onTagLongClick(position: Int, text: String?) = Unit

    override fun onTagCrossClick(position: Int) = Unit
  }

  // Opens SearchFragment with no arguments, so no query is preset.
  class SearchClickListener(private val activity: FragmentActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
      replaceInto(activity, SearchFragment())
    }
  }
}

// Paints the text with a horizontal gradient across its width
fun TextView.setGradientText() {
  // The gradient spans the measured text width, not the view width, so wide views still show the
  // full colour range over the text; CLAMP keeps the end colour past that width.
  val width = paint.measureText(text.toString())
  paint.shader = LinearGradient(0f, 0f, width, 0f, Color.parseColor("#FF3D6E"), Color.parseColor("#FF9A3D"), Shader.TileMode.CLAMP)
  invalidate()
}

// Puts the fragment in place of the tabs; back (popBackStack) brings them back
fun replaceInto(activity: FragmentActivity, fragment: Fragment) {
  // Adding to the back stack with a null name lets one popBackStack undo exactly this replace.
  activity.supportFragmentManager.beginTransaction().replace(R.id.main_fragment, fragment).addToBackStack(null).commit()
}
