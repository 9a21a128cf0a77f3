/*
 * Lazily builds one T from the first argument given, using a volatile field with double-checked
 * locking so concurrent callers share it; later arguments are ignored and the creator is released
 * after use.
 */
package com.bridalio.misc

open class SingletonHolder<out T : Any, in A>(creator: ((A) -> T)) {
    private var creator: ((A) -> T)? = creator
    @Volatile
    private var instance: T? = null


    fun getInstance(arg: A): T {
        val existing = instance
        if (existing != null) {
            return existing
        }
        return synchronized(this) {
            val existingLocked = instance
            if (existingLocked == null) {
                instance = creator!!.invoke(arg)
                creator = null
                return instance!!
            } else {
                existingLocked
            }
        }
    }
}
