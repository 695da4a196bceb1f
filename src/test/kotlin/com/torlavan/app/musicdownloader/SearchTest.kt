/*
 * Drives search end to end against a local MusicServer, started through Harness.startServer and
 * stopped with MusicServer.stop to make requests fail. The helpers open Home, submit a query
 * through the search field's editor action and return SearchFragment's child BaseServerFragment
 * tabs. One test calls the seven paged search classes and the tenth server's request directly.
 * Another walks the empty, server-error, retry and load-more states through the UI.
 */
package com.torlavan.app.musicdownloader

import android.Manifest
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.search.EighthSongSearch
import app.search.EightSongSearch
import app.search.NineSongSearch
import app.search.RequestQueueHolder
import app.search.SearchCallback
import app.search.SearchErrorListener
import app.search.SearchState
import app.search.SecondSongSearch
import app.search.SeventhSongSearch
import app.search.SixthSearch
import app.search.TenSongResponseListener
import app.search.ThirdSearch
import app.search.UserAgentRequest
import app.ui.fragments.BaseServerFragment
import app.ui.fragments.SearchFragment
import app.ui.fragments.TenServerFragment
import com.android.volley.VolleyError
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.torlavan.app.musicdownloader.model.ISong
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.MusicServer

/** Home opens the search screen; a query goes to all eight server tabs, which page. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SearchTest {
    /**
     * Set only by home(); a test that calls search() without it hits an uninitialised lateinit.
     */
    private lateinit var activity: MainActivity

    private fun home() {
        Harness.startServer()
        Harness.bindMusicService()
        activity = Harness.launch().get()
        Harness.idle(5100)
    }

    private fun search(query: String): List<BaseServerFragment> {
        val edit = activity.findViewById<EditText>(R.id.edt_search)
        edit.setText(query)
        // IME_ACTION_SEARCH goes through the field's editor-action listener, the same path as the
        // keyboard's search key.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // single() throws unless exactly one SearchFragment is attached, so the search screen must
        // already be open.
        val search = activity.supportFragmentManager.fragments.filterIsInstance<SearchFragment>().single()
        return search.childFragmentManager.fragments.filterIsInstance<BaseServerFragment>()
    }

    private val BaseServerFragment.songs get() = getOnlineAdapter()!!.data
    private fun BaseServerFragment.shows(id: Int) = view!!.findViewById<View>(id).visibility == View.VISIBLE
    private fun BaseServerFragment.errorTitle() = (view!!.findViewById<View>(R.id.error_view)
        .findViewById<android.widget.TextView>(R.id.tv_title)).text.toString()

    @Test
    fun homeSearchListsSongsInEveryTab() {
        home()
        // Home asks for the missing storage permission and fills the banner container
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        assertEquals(1, activity.findViewById<ViewGroup>(R.id.ad_container).childCount)
        activity.findViewById<View>(R.id.btn_start_search).performClick()
        Harness.idle(100)
        val tabs = search("love")
        assertEquals(8, tabs.size)
        // The threshold is at least 20 because the 21 hits for "love" come as 20 + 1 in the paged
        // tabs and all at once in the tenth.
        assertTrue(Harness.await { tabs.all { it.songs.size >= 20 } })
        val first = tabs.map { it.songs[0] }
        assertTrue(first.all { it.songTitle == "Love Me Slowly" && it.songArtist == "Amber Vale" })
        Harness.idle(500, 2000)
        // Glide cross-fades the thumbnails: the first draw starts the fade, the second shows it done
        Harness.screenshot(activity.window.decorView, "search.png")
        Harness.idle(400)
        Harness.screenshot(activity.window.decorView, "search.png")

        // A suggestion tag opens the search screen with its text preset
        activity.supportFragmentManager.popBackStack()
        Harness.idle(100)
        // Child 1 is the second tag, whose text is expected preset in the field.
        activity.findViewById<ViewGroup>(R.id.tag_container).getChildAt(1).performClick()
        Harness.idle(100)
        assertEquals("Think About You", activity.findViewById<EditText>(R.id.edt_search).text.toString())
    }

    /** Each search class against the stand-in: 21 hits for "love" are 20 + 1, then an empty page. */
    @Test
    fun eachSearchClassCountsPagesAndParsesItsAnswer() {
        Harness.startServer()
        // Asks for pages 1 to 3 in turn, waiting for each callback before the next. onError throws
        // instead of setting got, so a failure cannot pass as a page.
        fun pages(run: (SearchCallback<List<ISong>>, Int) -> Unit) = (1..3).map { page ->
            var got: List<ISong>? = null
            run(object : SearchCallback<List<ISong>> {
                override fun onSuccess(data: List<ISong>) { got = data }
                override fun onError(error: VolleyError) = throw error
            }, page)
            // The await result is not asserted here; if no answer came, got!! throws.
            Harness.await { got != null }
            got!!
        }
        val all = listOf(
            pages { c, p -> SeventhSongSearch().apply { query = "love" }.search(c, "t", p) },
            pages { c, p -> EighthSongSearch().apply { query = "love" }.search(c, "t", p) },
            pages { c, p -> SixthSearch().apply { query = "love" }.search(c, "t", p) },
            pages { c, p -> SecondSongSearch().apply { query = "love" }.search(c, "t", p) },
            pages { c, p -> EightSongSearch().apply { query = "love" }.search(c, "t", p) },
            pages { c, p -> NineSongSearch().apply { query = "love" }.search(c, "t", p) },
            pages { c, p -> ThirdSearch().apply { query = "love" }.search(c, "t", p) })
        for (p in all) {
            // The 21 hits per class come as a full page of 20, a page of 1, then an empty page.
            assertEquals(listOf(20, 1, 0), p.map { it.size })
            assertEquals("Love Me Slowly" to "Amber Vale", p[0][0].songTitle to p[0][0].songArtist)
        }
        val thumb = "http://localhost:8089/thumb/101.png" // the eight server has none; the third builds it
        // In list order, so "" belongs to EightSongSearch (fifth) and the alb101 path to
        // ThirdSearch (seventh).
        assertEquals(listOf(thumb, thumb, thumb, thumb, "", thumb, thumb.replace("101", "alb101")),
            all.map { it[0][0].songThumbUrl })
        // The tenth server answers in one page, its durations as m:ss
        val ten = pages { c, p -> if (p > 1) c.onSuccess(emptyList()) else {
            val state = SearchState().apply { query = "love" }
            RequestQueueHolder.getInstance(App.getInstance()).queue.value.add(UserAgentRequest(state, "love", c, 0,
                App.getInstance().tenServerUrl.replace("{query}", "love"), TenSongResponseListener(state, c), SearchErrorListener(state, c)))
        } }
        assertEquals(21, ten[0].size)
        // 204000 ms is 204 s, that is 3:24 written as m:ss.
        assertEquals(204000, ten[0][0].songDuration)
    }

    @Test
    fun emptyAnswerServerErrorRetryAndLoadMore() {
        home()
        activity.findViewById<View>(R.id.btn_start_search).performClick()
        Harness.idle(100)
        var tabs = search("no such song")
        val empty = activity.getString(R.string.title_error_empty)
        // An unknown query must end with every tab on the error view titled with the empty-result
        // text, and no tab still loading.
        assertTrue(Harness.await { tabs.all { it.shows(R.id.error_view) && it.errorTitle() == empty } })
        assertTrue(tabs.none { it.shows(R.id.loading) })

        MusicServer.stop()
        tabs = search("love")
        val server = activity.getString(R.string.title_error_server)
        assertTrue(Harness.await { tabs.all { it.shows(R.id.error_view) && it.errorTitle() == server } })
        Harness.startServer()
        // Once the server is back, a click on each error view retries. Every tab must then get its
        // first page with the error view gone.
        tabs.forEach { it.view!!.findViewById<View>(R.id.error_view).performClick() }
        assertTrue(Harness.await { tabs.all { it.songs.size >= 20 && !it.shows(R.id.error_view) } })

        // Reaching the end loads the next page; an empty page ends paging (the tenth has one page)
        fun scrollToEnd() = tabs.forEach {
            val list = it.view!!.findViewById<RecyclerView>(R.id.recycler_view)
            // The last adapter position is the load-more footer, and reaching it asks for the next
            // page; the 50 ms idle lets that request start.
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            Harness.idle(50)
        }
        // A failed next page, retried from the list's footer, is asked for again
        MusicServer.stop()
        scrollToEnd()
        // The tenth tab is left out: with a single page it has no next page to fail.
        val paged = tabs.filter { it !is TenServerFragment }
        fun status() = paged.map { it.getOnlineAdapter()!!.loadMoreModule.loadMoreStatus }
        assertTrue(Harness.await { status() == List(7) { LoadMoreStatus.Fail } })
        Harness.startServer()
        paged.forEach {
            val list = it.view!!.findViewById<RecyclerView>(R.id.recycler_view)
            list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1)!!.itemView.performClick()
        }
        assertTrue(Harness.await { tabs.all { it.songs.size == 21 } })
        scrollToEnd()
        // The third page is empty, so paging stops with End in every tab.
        assertTrue(Harness.await { tabs.all { it.getOnlineAdapter()!!.loadMoreModule.loadMoreStatus == LoadMoreStatus.End } })
        assertEquals(List(8) { 21 }, tabs.map { it.songs.size })
        // A new query starts again from the first page
        search("love")
        // A new search goes back to page 1: seven tabs hold 20 again, and the tenth its single
        // page of 21.
        assertTrue(Harness.await { tabs.map { it.songs.size } == List(7) { 20 } + 21 })
    }
}
