/*
 * ViewPager2 adapter whose page count and pages depend on the tab state. DisplayTeamsTab gives two
 * pages, team manager first and then my courses, and any other state gives one my-courses page.
 */
package com.dalnotix.android.axis.learning.ui

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.dalnotix.android.axis.MyCoursesFragment
import com.dalnotix.android.axis.TeamManagerFragment

class LearningViewPagerAdapter(
    fragment: Fragment,
    learningTabState: LearningTabState
) : FragmentStateAdapter(fragment) {

    /**
     * Assigning this alone does not notify the adapter that the page count has changed.
     */
    var getTabState: LearningTabState = learningTabState

    override fun getItemCount(): Int {
        return if (getTabState is LearningTabState.DisplayTeamsTab)
            2
        else
            1
    }

    override fun createFragment(position: Int) :  Fragment {
        return if (getTabState is LearningTabState.DisplayTeamsTab) {
            when (position) {
                0 -> TeamManagerFragment()
                else -> MyCoursesFragment()
            }
        } else
            MyCoursesFragment()
    }
}
