package com.dalnotix.android.axis

/**
 * Type values select a repository through ServiceLocator.getRepository.
 */
interface DalnotixRepository {

    /**
     * Kinds of repository, used to look one up
     */
    enum class Type {
        LEARNING,
        NOTICES,
        ALERTS,
        CONTENT_STATUS,
        SITE,
        LAUNCHER
    }

}
