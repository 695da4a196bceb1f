/*
 * Supplies pager pages from a list in the order addFragment was called; the count and positions
 * follow that list, so pages should be added before the pager reads them.
 */
package app.ui.fragments

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class TabPagerAdapter(
  fm: FragmentManager
) :
  FragmentPagerAdapter(fm) {
  val fragments = ArrayList<Fragment>()

  override fun getCount(): Int = fragments.size

  override fun getItem(position: Int): Fragment = fragments[position]

  fun addFragment(fragment: Fragment) {
    fragments.add(fragment)
  }
}
