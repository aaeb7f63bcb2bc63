package com.dorvania.benniu.utils

import android.content.Context
import com.dorvania.benniu.base.BaseApplication
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** What the app keeps between runs, in its SharedPreferences. */
object SaveUtil {
    /**
     * The preferences are looked up on each access, which needs BaseApplication.onCreate to have
     * run.
     */
    private val sp get() = BaseApplication.mContext.getSharedPreferences("benniu", Context.MODE_PRIVATE)

    /** The nine places of the checklist, in order: check1 is 电视机 ... check9 is 空调. */
    private val places = listOf("电视机", "插座", "照明", "感烟器", "淋浴头", "排气扇", "遥控器", "餐巾盒", "空调")

    var token: String?
        get() = sp.getString("token", null)
        @JvmName("putToken") set(value) = sp.edit().putString("token", value).apply()

    fun setToken(token: String) {
        this.token = token
    }

    /** True until the terms have been accepted once. */
    fun getPrivate() = !sp.getBoolean("private", false)

    /**
     * true means the terms were accepted, and getPrivate inverts it.
     */
    fun setPrivate(accepted: Boolean) = sp.edit().putBoolean("private", accepted).apply()

    fun setExamine(isOpen: Int) = sp.edit().putInt("examine", isOpen).apply()

    /** true: the place is still to be checked. */
    private class Check : ReadWriteProperty<SaveUtil, Boolean> {
        // The property name is the key, so renaming check1 to check9 loses stored progress. A
        // place never set reads true.
        override fun getValue(thisRef: SaveUtil, property: KProperty<*>) = sp.getBoolean(property.name, true)
        override fun setValue(thisRef: SaveUtil, property: KProperty<*>, value: Boolean) =
            sp.edit().putBoolean(property.name, value).apply()
    }

    /**
     * check1 to check9 follow the order of places. setCheck builds the key from indexOf + 1, e.g.
     * 插座 gives check2, and an unknown name gives check0.
     */
    var check1 by Check()
    var check2 by Check()
    var check3 by Check()
    var check4 by Check()
    var check5 by Check()
    var check6 by Check()
    var check7 by Check()
    var check8 by Check()
    var check9 by Check()

    /** Marks the named place as checked. */
    fun setCheck(name: String) = sp.edit().putBoolean("check" + (places.indexOf(name) + 1), false).apply()
}
