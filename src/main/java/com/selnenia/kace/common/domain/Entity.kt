/*
 * Gives domain objects value semantics keyed on a nullable id: equals and hashCode compare and
 * hash only id, and clone makes a shallow copy and then re-copies id. The objectsEqual, objectHash
 * and objectClone overloads are null-tolerant helpers that subclasses call for each field when
 * they extend those three methods. This keeps a subclass's equality, hash and copy consistent with
 * this base.
 */
package com.selnenia.kace.common.domain

import android.graphics.Bitmap
import com.selnenia.kace.k1mobile.domain.Time
import java.io.Serializable
import java.util.Date

open class Entity @JvmOverloads constructor(@JvmField var id: Long? = null) : Serializable, Cloneable {
    companion object {
        private const val serialVersionUID = 1L
    }
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            // The runtime class must match exactly, so a subclass instance never equals a base
            // instance with the same id, and two same-class instances whose ids are both null
            // compare equal.
            other != null && javaClass == other.javaClass -> {
                val that = other as Entity?
                objectsEqual(id, that!!.id)
            }
            else -> false
        }
    }

    override fun hashCode(): Int {
        val prime = 31
        var result = 7
        // Seeds with 7 and folds id in with prime 31: a null id hashes to 0, giving 217, and id 5
        // gives 31*7+5 = 222.
        result = prime * result + objectHash(id)
        return result
    }

    public override fun clone(): Any {
        val entity = try {
            // Object.clone copies every field shallowly; id is then reassigned from objectClone,
            // and any CloneNotSupportedException is rethrown as an Error.
            super.clone() as Entity
        } catch (e: CloneNotSupportedException) {
            throw Error(e.message ?: "CloneNotSupportedException")
        }
        entity.id = objectClone(this.id)
        return entity
    }

    fun objectsEqual(one: String?, other: String?): Boolean {
        // The identity check covers the same reference and the both-null case; otherwise a
        // non-null left side decides through equals, so null against non-null is false.
        return one === other || one != null && one == other
    }

    fun objectsEqual(one: Boolean?, other: Boolean?): Boolean {
        return one === other || one != null && one == other
    }

    fun objectsEqual(one: Int?, other: Int?): Boolean {
        return one === other || one != null && one == other
    }

    fun objectsEqual(one: Long?, other: Long?): Boolean {
        return one === other || one != null && one == other
    }

    fun objectsEqual(one: Double?, other: Double?): Boolean {
        return one === other || one != null && one == other
    }

    fun objectsEqual(one: Date?, other: Date?): Boolean {
        return one === other || one != null && one == other
    }

    fun objectsEqual(one: Time?, other: Time?): Boolean {
        return one === other || one != null && one == other
    }

    fun objectsEqual(one: Bitmap?, other: Bitmap?): Boolean {
        return one == other || one != null && one == other
    }

    fun objectHash(value: String?): Int {
        return value?.hashCode() ?: 0
    }

    fun objectHash(value: Boolean?): Int {
        return value?.hashCode() ?: 0
    }

    fun objectHash(value: Int?): Int {
        return value?.hashCode() ?: 0
    }

    fun objectHash(value: Long?): Int {
        return value?.hashCode() ?: 0
    }

    fun objectHash(value: Double?): Int {
        return value?.hashCode() ?: 0
    }

    fun objectHash(value: Date?): Int {
        return value?.hashCode() ?: 0
    }

    fun objectHash(value: Time?): Int {
        return value?.hashCode() ?: 0
    }

    /**
     * Null contributes 0 in every objectHash overload, which matches objectsEqual treating two
     * nulls as equal.
     */
    fun objectHash(value: Bitmap?): Int {
        return value?.hashCode() ?: 0
    }

    fun objectClone(value: String?): String? {
        return value?.toString()
    }

    fun objectClone(value: Boolean?): Boolean? {
        return if (value == null) null else java.lang.Boolean.valueOf(value)
    }

    fun objectClone(value: Int?): Int? {
        return if (value == null) null else value.toInt()
    }

    fun objectClone(value: Long?): Long? {
        return if (value == null) null else value.toLong()
    }

    fun objectClone(value: Double?): Double? {
        return if (value == null) null else value.toDouble()
    }

    fun objectClone(value: Date?): Date? {
        return if (value == null) null else value.clone() as Date
    }

    fun objectClone(value: Time?): Time? {
        return if (value == null) null else value.clone() as Time
    }

    fun objectClone(value: Bitmap?): Bitmap? {
        return if (value == null) null else Bitmap.createBitmap(value)
    }

}
