/*
 * Builds a collections header from the localized title and the list size in parentheses,
 * lowercased, with only its first character title-cased.
 */
@file:JvmName("CollectionsHeaderKt")

package app.library.util

import android.content.res.Resources
import com.dalnotix.android.R
import com.dalnotix.s9object.CollectionResult
import java.util.Locale

fun List<CollectionResult>.getCollectionsHeader(resources: Resources): String {
    val title = java.lang.String.format(
        Locale.getDefault(),
        "%s (%d)",
        resources.getString(R.string.collections_title),
        size
    )
    // For example, "My Collections (3)" becomes "My collections (3)".
    return title.lowercase(Locale.getDefault()).replaceFirstChar {
        if (it.isLowerCase()) it.titlecase(
            Locale.getDefault()
        ) else it.toString()
    }
}
