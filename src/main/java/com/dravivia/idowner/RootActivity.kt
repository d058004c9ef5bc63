/*
 * Hosts a navigation graph inside a drawer layout that holds a side menu and an about panel.
 * onCreate wires the bottom bar to the NavController. Drawer menu callbacks toggle the about
 * panel's visibility, and the back button first hides that panel and then closes the drawer. A
 * fragment calls setupToolbarForDrawerNavigation to attach its toolbar. When the drawer closes, a
 * HomeFragment shown in the nav host is notified.
 */
package com.dravivia.idowner

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import com.dravivia.idowner.ui.NavigationMenu
import com.google.android.material.bottomnavigation.BottomNavigationView
import androidx.drawerlayout.widget.DrawerLayout

class RootActivity : AppCompatActivity(), AboutFragment.AboutFragmentActionListener,
    NavigationMenu.NavItemSelectedListener, NavigationMenu.MenuNavIconClickListener,
    BottomNavigationView.OnNavigationItemSelectedListener {

    private lateinit var navController: NavController
    private lateinit var navHostFragment: NavHostFragment
    /**
     * These getters run findViewById on every access. The `!!` throws if the view is absent from
     * the current layout.
     */
    private val root_nav_drawer: DrawerLayout get() = findViewById(R.id.root_nav_drawer)!!
    private val about_fragment_container: FrameLayout get() = findViewById(R.id.about_fragment_container)!!
    /**
     * Nullable, so setupBottomNavigation does nothing when the layout has no bottom bar.
     */
    private val bottom_nav_bar: BottomNavigationView? get() = findViewById(R.id.bottom_nav_bar)
    private val root_nav_menu: NavigationMenu get() = findViewById(R.id.root_nav_menu)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.root_activity_layout)

        // The cast throws if that container does not hold a NavHostFragment.
        val hostFragment =
            supportFragmentManager.findFragmentById(R.id.root_activity_nav_host_fragment) as NavHostFragment
        navHostFragment = hostFragment
        navController = navHostFragment.navController
        setupBottomNavigation(navController)
    }

    override fun onStart() {
        super.onStart()

        // Each return to the foreground starts with the about panel hidden.
        val aboutView = findViewById<FrameLayout>(R.id.about_fragment_container)
        aboutView?.visibility = View.GONE
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see the newest one.
        setIntent(intent)
    }

    /**
     * Back presses unwind in layers. With the drawer open, the first press hides a visible about
     * panel and the next closes the drawer. Only with the drawer shut does the default back
     * handling run.
     */
    override fun onBackPressed() {
        if (root_nav_drawer.isDrawerOpen(GravityCompat.START)) {
            if (about_fragment_container.visibility != View.GONE){
                about_fragment_container.visibility = View.GONE
            } else {
                root_nav_drawer.closeDrawers()
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.bottom_nav_my_info -> {
                // The requests held by IdOwnerGlobal are copied into an array and passed as the
                // destination's argument.
                val requests: NavGraphDirections.ActionGlobalBottomNavMyInfo =
                    NavGraphDirections.actionGlobalBottomNavMyInfo(
                        IdOwnerGlobal.getInstance().requestsAsList.toTypedArray()
                    )
                navController.navigate(requests)
                return true
            }
            else -> {
                // Other items go to the graph destination whose id matches the item. If there is
                // none, the options-menu fallback is used.
                NavigationUI.onNavDestinationSelected(item, navController) || super.onOptionsItemSelected(item)
            }
        }
    }

    private fun setupBottomNavigation(navController: NavController) {
        bottom_nav_bar?.let {
            NavigationUI.setupWithNavController(it, navController)
            // Set after setupWithNavController so this activity, not the default NavigationUI
            // handler, receives bottom-bar selections.
            it.setOnNavigationItemSelectedListener(this)
        }
    }

    override fun onNavigationIconClicked() {
        about_fragment_container.visibility = View.GONE
    }

    override fun onNavigationItemSelected(selectedItemId: Int) {
        // The drawer is closed before any item is handled. For the about item it is then reopened
        // with the panel shown.
        root_nav_drawer.closeDrawers()
        when (selectedItemId) {
            R.id.nav_about_evident -> {
                about_fragment_container.visibility = View.VISIBLE
                root_nav_drawer.openDrawer(GravityCompat.START, true)
            }
        }
    }

    override fun onNavIconClicked() {
        root_nav_drawer.closeDrawers()
    }

    /**
     * Needs onCreate to have run, because the drawer listener reads navHostFragment.
     */
    fun setupToolbarForDrawerNavigation(toolbar: Toolbar){
        toolbar.setNavigationIcon(R.drawable.icon_menu)
        root_nav_menu.bindActivity(this)
        setSupportActionBar(toolbar)
        val drawerToggle: ActionBarDrawerToggle = object : ActionBarDrawerToggle(
            this, root_nav_drawer, toolbar,
            R.string.nav_drawer_open,
            R.string.nav_drawer_close
        ) {
            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)

                with(navHostFragment.childFragmentManager){
                    // Only the first fragment in the nav host is checked, and it is notified only
                    // when it is a HomeFragment.
                    if(fragments[0] is HomeFragment){
                        (fragments[0] as HomeFragment).onDrawerClosed()
                    }
                }
            }
        }
        root_nav_drawer.addDrawerListener(drawerToggle)
    }
}
