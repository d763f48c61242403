/*
 * Empty class implementing the Mark interface; it carries no state.
 */
package com.dalnotix.android.axis.learning.utils

class BulletListItem: Mark {}
