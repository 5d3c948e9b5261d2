package com.cynebex.DaveNet.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.google.gson.Gson

class CynebexProsSharedPreferenceHelper(context: Context)  : SharedPreferences, SharedPreferences.Editor {

    // Take reference for Activity/Context
    var mContext: Context = context
    // Take reference for Shared Preference
    var mSharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    var mPrefsEditor: SharedPreferences.Editor = mSharedPreferences.edit()

    val Key = "MyListPreferenceKey"

    fun saveList(context: Context, stringList: List<String>) {
        val gson = Gson()
        val jsonString = gson.toJson(stringList)
        this.mPrefsEditor.putString(this.Key, jsonString)
        this.mPrefsEditor.apply()
    }

    fun getList(context: Context): List<String> {
        val jsonString = mSharedPreferences.getString(Key, null)
        if (jsonString != null) {
            try {
                val gson = Gson()
                val stringList = gson.fromJson(jsonString, Array<String>::class.java).toList()
                return stringList
            } catch (e: Exception) {
                println("Error deserializing JSON: ${e.message}")
            }
        }
        return emptyList()

    }

    /**
     * Get All maps current preferences
     * @return
     */
    override fun getAll(): Map<String, *> {
        return mSharedPreferences.all
    }

    /**
     * Get the string value
     * @param key      Key to find value
     * @param defValue Value to return if this preference does not exist
     * @return
     */
    override fun getString(key: String?, defValue: String?): String? {
        return mSharedPreferences.getString(key,defValue)
    }

    /**
     * Get the string set
     * @param key       Key to find value
     * @param defValues Value to return if this preference does not exist
     * @return
     */
    override fun getStringSet(key: String?, defValues: MutableSet<String>?): MutableSet<String>? {
        return mSharedPreferences.getStringSet(key, defValues)
    }

    /**
     * Get integer value
     * @param key      Key to find value
     * @param defValue Value to return if this preference does not exist
     * @return
     */
    override fun getInt(key: String?, defValue: Int): Int {
        return mSharedPreferences.getInt(key,defValue)
    }

    /**
     * Get Long value
     * @param key      Key to find value
     * @param defValue Value to return if this preference does not exist
     * @return
     */
    override fun getLong(key: String?, defValue: Long): Long {
        return mSharedPreferences.getLong(key,defValue)
    }

    /**
     * Get the Float value
     * @param key      Key to find value
     * @param defValue Value to return if this preference does not exist
     * @return
     */
    override fun getFloat(key: String?, defValue: Float): Float {
        return mSharedPreferences.getFloat(key,defValue)
    }

    /**
     * Get the boolean value
     * @param key      Key to find value
     * @param defValue Value to return if this preference does not exist
     * @return
     */
    override fun getBoolean(key: String?, defValue: Boolean): Boolean {
        return mSharedPreferences.getBoolean(key,defValue)
    }

    override fun contains(key: String?): Boolean {
        TODO()
    }

    override fun edit(): SharedPreferences.Editor {
        TODO()
    }

    /**
     * Registers a callback to be invoked when a change happens to a preference.
     * @param listener The callback that will run.
     */
    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        mSharedPreferences.registerOnSharedPreferenceChangeListener(listener)
    }

    /**
     * Unregisters a previous callback.
     * @param listener The callback that should be unregistered.
     */
    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(listener)
    }

    /**
     * Store the string value
     * @param key
     * @param value
     * @return
     */
    override fun putString(key: String?, value: String?): SharedPreferences.Editor {
        mPrefsEditor.putString(key, value).apply()
        return mPrefsEditor
    }

    /**
     * Store the string set value
     * @param key
     * @param values
     * @return
     */
    override fun putStringSet(key: String?, values: MutableSet<String>?): SharedPreferences.Editor {
        return mPrefsEditor.putStringSet(key,values)
    }

    /**
     * Store the integer value
     * @param key
     * @param value
     * @return
     */
    override fun putInt(key: String?, value: Int): SharedPreferences.Editor {
        return mPrefsEditor.putInt(key,value)
    }

    /**
     * Store the long value
     * @param key
     * @param value
     * @return
     */
    override fun putLong(key: String?, value: Long): SharedPreferences.Editor {
        return mPrefsEditor.putLong(key,value)
    }

    /**
     * Store the float value
     * @param key
     * @param value
     * @return
     */
    override fun putFloat(key: String?, value: Float): SharedPreferences.Editor {
        return mPrefsEditor.putFloat(key,value)
    }

    /**
     * Store the boolean value
     * @param key
     * @param value
     * @return
     */
    override fun putBoolean(key: String?, value: Boolean): SharedPreferences.Editor {
        mPrefsEditor.putBoolean(key,value).apply()
        return mPrefsEditor
    }

    /**
     * Remove the items specific key
     * @param key
     * @return
     */
    override fun remove(key: String?): SharedPreferences.Editor {
        return mPrefsEditor.remove(key);
    }

    /**
     * Clear all items
     * @return
     */
    override fun clear(): SharedPreferences.Editor {
       return mPrefsEditor.clear()
    }

    /**
     * Commits your edits
     * @return returns false if the values could not be written to persistent storage.
     * True if the new values were successfully written to persistent storage.
     */
    override fun commit(): Boolean {
        return mPrefsEditor.commit();
    }

    /**
     * Apply your all data on background thread
     */
    override fun apply() {
        mPrefsEditor.apply();
    }
}
