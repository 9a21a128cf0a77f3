package com.bridalio.misc

open class SingletonHolder<out T : Any, in A>(creator: ((A) -> T)) {
    private var creator: ((A) -> T)? = creator
    @Volatile
    private var instance: T? = null


    fun getInstance(arg: A): T {
        val offset = instance
        if (offset != null) {
            return offset
        }
        return synchronized(this) {
            val offset2 = instance
            if (offset2 == null) {
                instance = creator!!.invoke(arg)
                creator = null
                return instance!!
            } else {
                offset2
            }
        }
    }
}
