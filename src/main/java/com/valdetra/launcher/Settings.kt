/*
 * Wraps the car_launcher preferences: boolean toggles for embedded apps, common apps and media
 * expansion, plus lists stored as JSON array strings. Component lists hold objects with pkg and
 * clazz fields, and the embedded app list holds objects with only pkg. Readers skip entries that
 * lack a field and keep whatever they parsed before any error, so a missing or corrupt value
 * yields an empty or partial list. Toggles and commonApps commit synchronously, while
 * setEmbeddedApps and setComponentNames use apply and return before the disk write.
 */
package com.valdetra.launcher

import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Settings (val context: Context) {

    val mSp: SharedPreferences by lazy {
        context.getSharedPreferences("car_launcher", Context.MODE_PRIVATE)
    }

    fun isEmbeddedEnable(): Boolean = mSp.getBoolean(KEY_EMBEDDED_NAME,false)

    fun setEmbeddedEnable(enable: Boolean): Unit = with(mSp.edit()){
        putBoolean(KEY_EMBEDDED_NAME,enable)
        commit()
    }

    fun isCommonAppEnable(): Boolean = mSp.getBoolean(KEY_COMMON_ENABLE_NAME,false)

    fun setCommonAppEnable(enable: Boolean) {
        mSp.edit().putBoolean(KEY_COMMON_ENABLE_NAME,enable).commit()
    }

    fun isMediaExpand(): Boolean = mSp.getBoolean(KEY_MEDIA_EXPAND,false)

    fun setMediaExpand(expand: Boolean): Unit = with(mSp.edit()) {
        putBoolean(KEY_MEDIA_EXPAND, expand)
        commit()
    }

    var commonApps: List<ComponentName>
    get() {
        // The empty default makes JSONArray throw, so an unset key reads as an empty list.
        val appsStr = mSp.getString(KEY_COMMON_APPS_NAME,"")
        val result = mutableListOf<ComponentName>()
        try {
            val jsonArray = JSONArray(appsStr)
            val length = jsonArray.length()
            for (i in 0 until length) {
                val jsonObject = jsonArray.getJSONObject(i)
                if (jsonObject.has("pkg") && jsonObject.has("clazz")) {
                    result.add(ComponentName(jsonObject.getString("pkg"),jsonObject.getString("clazz")))
                }
            }
        }catch (e:Exception) { }
        // On a parse error partway through, the entries read so far are still returned.
        return result
    }

    set(list) {
        val jsonArray = JSONArray()
        list.forEach {
            val jsonObject = JSONObject()
            jsonObject.put("pkg",it.packageName)
            jsonObject.put("clazz",it.className)
            jsonArray.put(jsonObject)
        }
        with(mSp.edit()) {
            putString(KEY_COMMON_APPS_NAME,jsonArray.toString())
            commit()
        }
    }

    /**
     * Only the pkg field is read; objects without it are skipped.
     */
    fun getEmbeddedApps(): List<String> {
        val appsStr = mSp.getString(KEY_EMBEDDED_APPS_NAME,"")
        val result = mutableListOf<String>()
        try {
            val jsonArray = JSONArray(appsStr)
            val length = jsonArray.length()
            for (i in 0 until length) {
                val jsonObject = jsonArray.getJSONObject(i)
                if (jsonObject.has("pkg")) {
                    result.add(jsonObject.getString("pkg"))
                }
            }
        }catch (e:Exception) { }
        // Duplicates are removed through a HashSet, so stored order is lost: a stored [a, b, a]
        // returns a and b in hash order.
        return result.toHashSet().toMutableList()
    }

    @Throws(JSONException::class)
    fun setEmbeddedApps(list: List<String>) {
        val jsonArray = JSONArray()
        list.forEach {
            val jsonObject = JSONObject()
            jsonObject.put("pkg",it)
            jsonArray.put(jsonObject)
        }
        with(mSp.edit()) {
            putString(KEY_EMBEDDED_APPS_NAME,jsonArray.toString())
            apply()
        }
    }

    /**
     * Same format as commonApps but under any key. apply updates the in-memory map at once, so a
     * getComponentNames call right after setComponentNames sees the new list before it reaches
     * disk.
     */
    fun getComponentNames(key:String): List<ComponentName> {
        val appsStr = mSp.getString(key,"")
        val result = mutableListOf<ComponentName>()
        try {
            val jsonArray = JSONArray(appsStr)
            val length = jsonArray.length()
            for (i in 0 until length) {
                val jsonObject = jsonArray.getJSONObject(i)
                if (jsonObject.has("pkg") && jsonObject.has("clazz")) {
                    result.add(ComponentName(jsonObject.getString("pkg"),jsonObject.getString("clazz")))
                }
            }
        }catch (e:Exception) { }
        return result
    }

    fun setComponentNames(key: String,list: List<ComponentName>) {
        val jsonArray = JSONArray()
        list.forEach {
            val jsonObject = JSONObject()
            jsonObject.put("pkg",it.packageName)
            jsonObject.put("clazz",it.className)
            jsonArray.put(jsonObject)
        }
        with(mSp.edit()) {
            putString(key,jsonArray.toString())
            apply()
        }
    }

    companion object{
        val KEY_EMBEDDED_NAME = "embedded_enable"
        val KEY_EMBEDDED_APPS_NAME = "embedded_apps"
        val KEY_COMMON_ENABLE_NAME = "common_app_enable"
        val KEY_COMMON_APPS_NAME = "common_apps"
        val KEY_MEDIA_EXPAND = "media_expand"
    }
}
