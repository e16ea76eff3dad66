/*
 * Keeps game resource balances in a two-level JSON object: outer keys are resource types, each
 * mapping to an object of integer amounts keyed by currency. The companion functions read and
 * write that layout on any JSONObject they are given, treating a missing type as an empty object
 * and a missing currency as zero. Adding or subtracting reads the current amount, then writes the
 * new one into the stored sub-object. An instance owns one such object, zero-filled when built,
 * and forwards its calls to the companion functions.
 */
package com.quanevo.dominiclub

import org.json.JSONObject
import kotlin.math.abs

class GameRes() {
    enum class ResType(public val _field: String)
    {
        COINS("COINS"),
        CRYSTALS("CRYSTALS")
    }

    /**
     * _field is the key of an amount inside a type's sub-object, and getResTotalByType sums over
     * all three constants.
     */
    enum class CurrencyType(public val _field: String)
    {
        ADS("ADS"),
        FREE("FREE"),
        PAID("PAID")
    }

    enum class TypeBonusServer(public val _field: String)
    {
        registrationBonus("registrationBonus"),
        inviteBonus("inviteBonus")
    };

    companion object staticFields {
        @JvmStatic fun getResTotalByTypeCPP(resObj: JSONObject, resType: String): Int {
            return getResTotalByType(resObj, ResType.valueOf(resType))
        }

        fun addResByTypeAndCurrency(resObj: JSONObject, resType: ResType, resCurrency: CurrencyType, resValue: Int) {
            val storedValue = getResByTypeAndCurrency(resObj, resType, resCurrency)
            // Because of abs, a negative argument still raises the amount: adding -3 to 10 stores
            // 13.
            val absValue = abs(resValue)

            // The absolute value is added to the stored amount
            setResByTypeAndCurrency(resObj, resType, resCurrency, storedValue + absValue)
        }

        /**
         * Returns the stored sub-object itself, so writes to it change resObj; when the type key
         * is absent it returns a new empty object that is not attached to resObj.
         */
        fun getResByType(resObj: JSONObject, resType: ResType): JSONObject {
            var resVal: JSONObject = JSONObject()

            if (resObj.has(resType._field))
                resVal = resObj.getJSONObject(resType._field)

            return resVal
        }

        fun getResByTypeAndCurrency(resObj: JSONObject, resType: ResType, resCurrency: CurrencyType): Int {
            val resSubObj = getResByType(resObj, resType)
            var resVal: Int =0

            // A missing currency reads as 0; getInt throws JSONException when the stored value
            // cannot be read as a number.
            if (resSubObj.has(resCurrency._field))
                resVal = resSubObj.getInt(resCurrency._field)

            return resVal
        }

        fun getResTotalByType(resObj: JSONObject, resType: ResType): Int {
            var resVal: Int = 0;

            // Example: ADS 5, FREE 10 and PAID 0 give a total of 15.
            for(currency in CurrencyType.values())
            {
                resVal += getResByTypeAndCurrency(resObj, resType, currency)
            }

            return resVal
        }

        fun setResByType(resObj: JSONObject, resType: ResType, resValue: JSONObject) {
            resObj.put(resType._field, resValue)
        }

        fun setResByTypeAndCurrency(resObj: JSONObject, resType: ResType, resCurrency: CurrencyType, resValue: Int) {
            val resSubObj = getResByType(resObj, resType)

            // The write reaches resObj only when the type key already exists, since otherwise
            // getResByType hands back a detached object.
            resSubObj.put(resCurrency._field, resValue)
        }

        fun subResByTypeAndCurrency(resObj: JSONObject, resType: ResType, resCurrency: CurrencyType, resValue: Int) {
            val storedValue = getResByTypeAndCurrency(resObj, resType, resCurrency)
            // There is no lower bound: subtracting 5 from 3 stores -2, and -5 acts the same as 5.
            val absValue = abs(resValue)

            // The absolute value is subtracted from the stored amount
            setResByTypeAndCurrency(resObj, resType, resCurrency, storedValue - absValue)
        }
    }


    var m_resObj: JSONObject = JSONObject()

    /**
     * Builds the full layout up front, two type keys each holding three currency entries set to 0,
     * so setResByTypeAndCurrency finds the sub-objects it writes into.
     */
    init {
        for(res in ResType.values())
        {
            var resSubObj: JSONObject = JSONObject()

            for(currency in CurrencyType.values())
            {
                resSubObj.put(currency._field, 0)
            }

            m_resObj.put(res._field, resSubObj)
        }
    }

    fun addResByTypeAndCurrency(resType: ResType, resCurrency: CurrencyType, resValue: Int) {
        GameRes.addResByTypeAndCurrency(m_resObj, resType, resCurrency, resValue)
    }

    /**
     * Returns the live sub-object of m_resObj, so changes to it show up in toJSON.
     */
    fun getResByType(resType: ResType): JSONObject {
        return GameRes.getResByType(m_resObj, resType)
    }
    fun getResByTypeAndCurrency(resType: ResType, resCurrency: CurrencyType): Int {
        return GameRes.getResByTypeAndCurrency(m_resObj, resType, resCurrency)
    }
    fun getResTotalByType(resType: ResType): Int {
        return GameRes.getResTotalByType(m_resObj, resType)
    }

    fun toJSON(): String {
        return m_resObj.toString()
    }
}
