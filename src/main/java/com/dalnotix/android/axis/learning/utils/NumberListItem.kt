package com.dalnotix.android.axis.learning.utils

/**
 * This class has only one attribute which is used to get the ordinal number of the list item.
 *
 * @param number: the ordinal number of the list item.
 */

class NumberListItem(val number: Int) : Mark
