package com.dalnotix.android.axis.learning.utils

/**
 * Interface represents list item marks, e.g. [NumberListItem] for ordered lists.
 * */
interface Mark {}
