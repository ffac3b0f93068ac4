/*
 * Walks the game catalogue screens after the same data load LoadActivity runs: a StubServer,
 * callInit, pullAllData, pullRedBoosterGame, then G.init. `waitFor` polls a condition while
 * advancing the main looper. `start` builds any activity from an intent aimed at its class. `tap`
 * and `open` click a view and build whatever activity that click started, so one test can follow a
 * chain of screens. `find` and `shown` search the view tree but look only at visible views, so the
 * tests check what the user could actually see. The tests cover the Games tab and ranks, back
 * handling, recreation, network loss, categories, search, game details, screenshots, permissions
 * and web pages.
 */
package com.baidu.gamebooster.screens

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.baidu.gamebooster.BoosterApp
import com.baidu.gamebooster.BrowserActivity
import com.baidu.gamebooster.G
import com.baidu.gamebooster.MainActivity
import com.baidu.gamebooster.WebActivity
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.ui.fragment.MainFragment
import com.baidu.ybb.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.Servers
import stubserver.StubServer
import java.time.Duration

/** The game catalogue screens against the stand-in server, after the engine has loaded its data. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer

    @Before
    fun load() {
        server = Servers.start(app.getString(R.string.server_url))
        // the load, as LoadActivity runs it
        (app as BoosterApp).callInit()
        runBlocking {
            BoosterEngine.pullAllData()
            BoosterEngine.pullRedBoosterGame(G.isTest(app), G.cuid)
        }
        G.init()
    }

    @After
    fun stop() = server.stop()

    /**
     * Each round advances the main looper's clock by 20 ms so delayed posts run, then sleeps 20 ms
     * so background work can finish. The condition is tested before the deadline, and the loop
     * fails with the given name once 10 seconds have passed.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /**
     * setClass overwrites the intent's component, so a caller's extras and data are kept but the
     * class is always `cls`. Note that it modifies the intent passed in.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().get()

    /** MainActivity after the load, on its Games tab with the recommended games listed. */
    private fun gamesTab(): MainActivity {
        val main = start(MainActivity::class.java)
        main.findViewById<View>(R.id.games).performClick()
        // recommend_list may not exist yet right after the tab click, hence the nullable lookup.
        waitFor("recommended games") {
            main.findViewById<View?>(R.id.recommend_list)?.let { "星际赛车" in shown(it) } == true
        }
        return main
    }

    /** Taps the shown text [text] under [root] (its nearest clickable view); see [open]. */
    private fun tap(from: Activity, root: View, text: String): Activity {
        var view: View = find(root, text) ?: error("no \"$text\" shown")
        // The loop climbs parents until one has a click listener, so a click that is handled by a
        // row or card around the text is still reached.
        while (!view.hasOnClickListeners()) view = view.parent as View
        return open(from, view)
    }

    /** Clicks [view] and starts the activity that it opened from [from]. */
    private fun open(from: Activity, view: View): Activity {
        view.performClick()
        // nextStartedActivity takes the intent from the activity's queue, so each call sees only
        // what the latest click started.
        val next = shadowOf(from).nextStartedActivity ?: error("the click opened nothing")
        @Suppress("UNCHECKED_CAST")
        return start(Class.forName(next.component!!.className) as Class<Activity>, next)
    }

    /**
     * A depth-first search in child order. The first visible TextView whose text equals `text`
     * exactly is returned, and hidden subtrees are skipped.
     */
    private fun find(view: View, text: String): TextView? = when {
        view.visibility != View.VISIBLE -> null
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), text) }.firstOrNull()
        view is TextView && view.text.toString() == text -> view
        else -> null
    }

    /** The texts of the visible text views under [view]. */
    private fun shown(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        // Texts come out in depth-first layout order, so tests can compare the order in which
        // titles appear.
        view is ViewGroup -> (0 until view.childCount).flatMap { shown(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    @Test
    fun gamesTabListsTheRecommendedGamesAndRanksAndBackLeavesRanksThenExits() {
        val main = gamesTab()
        val hot = listOf("星际赛车", "峡谷竞技场", "塔防传说", "龙之远征")
        val shown = shown(main.findViewById(R.id.recommend_list))
        assertEquals("热门游戏", shown.first())
        // Filtering keeps the other rows out while still checking that the four hot games appear
        // in this order.
        assertEquals(hot, shown.filter { it in hot })

        main.findViewById<View>(R.id.title_rank).performClick()
        val rankHot = listOf("峡谷竞技场", "星际赛车", "龙之远征") // the top of the hot rank
        waitFor("the hot rank") {
            // Compares the filtered list to rankHot, so the rank has to show these three in
            // exactly this order, not just contain them.
            main.findViewById<View?>(R.id.ranks_view_pager)?.let { shown(it).filter { it in rankHot } } == rankHot
        }
        val ranks = main.findViewById<View>(R.id.ranks_view_pager)
        assertEquals(listOf("热门榜", "新游榜"), shown(main.findViewById(R.id.ranks_tab_layout)))
        main.onBackPressed()
        // The first back press leaves the ranks and returns to the recommend page.
        waitFor("the recommend page again") { !ranks.isShown }

        // With no page left to close, the first back press only shows a toast and the second one
        // finishes the activity.
        main.onBackPressed()
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun theMainScreenRecreatedKeepsOneSetOfPages() {
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent().setClass(app, MainActivity::class.java))
            .setup().recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, main.supportFragmentManager.fragments.count { it is MainFragment })
    }

    @Test
    fun losingTheNetworkIsToldOnTheMainScreen() {
        start(MainActivity::class.java)
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        // The active network is cleared before the broadcast, so the receiver finds no connection.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitFor("the network toast") { ShadowToast.getTextOfLatestToast() == "网络异常，请检查网络设置" }
    }

    @Test
    fun categoryFromTheGamesTabListsThatCategorysGames() {
        val main = gamesTab()
        val list = main.findViewById<RecyclerView>(R.id.recommend_list)
        // A RecyclerView creates views only for the positions it lays out, so the list is scrolled
        // before the category text is searched for.
        list.scrollToPosition(2)
        waitFor("the category part") { "角色扮演" in shown(list) }
        val category = tap(main, list, "角色扮演")
        val games = category.findViewById<RecyclerView>(R.id.category_content_list)
        waitFor("the category's games") { "龙之远征" in shown(games) }
        // A recommended game from another category must not be listed.
        assertFalse("星际赛车" in shown(games))
    }

    @Test
    fun searchFindsAGameByPinyinPrefixKeepsTheKeyAndShowsHotGamesWhenNothingMatches() {
        val main = gamesTab()
        // The lookup starts from the pager's parent, so it finds the Games page's own search
        // input.
        val games = main.findViewById<View>(R.id.games_view_pager).parent as View
        val search = open(main, games.findViewById(R.id.search_input))
        val input = search.findViewById<EditText>(R.id.search_input)
        val results = search.findViewById<RecyclerView>(R.id.search_list)
        input.setText("xingji")
        search.findViewById<View>(R.id.search_btn).performClick()
        waitFor("search results") { "星际赛车" in shown(results) }
        // The history preference keeps the key exactly as typed.
        assertEquals("xingji", app.getSharedPreferences("search_history", Context.MODE_PRIVATE)
            .getString("search_history", null))

        input.setText("zzzz")
        search.findViewById<View>(R.id.search_btn).performClick()
        // When nothing matches, the result list is empty, and the hot games box and the feedback
        // prompt are shown instead.
        waitFor("the empty result") { results.adapter!!.itemCount == 0 }
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.search_hot_box).visibility)
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.search_tell_me).visibility)
    }

    @Test
    fun detailPageShowsTheGameItsScreenshotsAndItsPermissions() {
        val main = gamesTab()
        val detail = tap(main, main.findViewById(R.id.recommend_list), "星际赛车")
        val shots = detail.findViewById<RecyclerView>(R.id.game_screenshot_list)
        // Both screenshots have been laid out as child views.
        waitFor("the screenshots") { shots.childCount == 2 }
        assertEquals("星际赛车", detail.findViewById<TextView>(R.id.name).text.toString())

        val images = open(detail, shots.getChildAt(1).findViewById(R.id.image))
        val pager = images.findViewById<ViewPager>(R.id.images_pager)
        waitFor("screenshot pages") { pager.adapter?.count == 2 }
        // The second screenshot (index 1) was tapped, so the viewer opens on page 1 of 2.
        assertEquals(1, pager.currentItem)

        // The detail page's queue was emptied by the previous `open`, so this one gets the
        // permissions page.
        val permissions = open(detail, detail.findViewById(R.id.rights_info))
        val list = permissions.findViewById<RecyclerView>(R.id.permission_box)
        waitFor("permission rows") { list.childCount == 2 }
        assertEquals(listOf("访问网络", "查看网络状态"),
            (0 until 2).map { list.getChildAt(it).findViewById<TextView>(R.id.title).text.toString() })
    }

    @Test
    fun webPagesLoadTheirLinks() {
        val url = server.url() + "/booster/files/privacy.html"
        // WebActivity reads its page address from the "url" extra and its heading from the "title"
        // extra.
        val web = start(WebActivity::class.java, Intent().putExtra("url", url).putExtra("title", "隐私政策"))
        assertEquals("隐私政策", web.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(url, shadowOf(web.findViewById<WebView>(R.id.boost_web_view)).lastLoadedUrl)

        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://games.example/page?id=7")).setPackage(app.packageName)
        // An https VIEW intent limited to this package resolves to BrowserActivity, so the
        // manifest's filter for it is checked as well.
        assertEquals(BrowserActivity::class.java.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        val browser = start(BrowserActivity::class.java, link)
        // The browser loads the link's data string unchanged.
        assertEquals(link.dataString, shadowOf(browser.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }
}
