/*
 * Adds a nullable name to Entity and extends equality, hashing and cloning so that both id and
 * name take part, reusing the base helpers.
 */
package com.selnenia.kace.common.domain

open class NamedEntity constructor(id: Long? = null, @JvmField var name: String? = null) : Entity(id) {

    companion object {
        private const val serialVersionUID = 1L
    }

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other == null || javaClass != other.javaClass -> false
            !super.equals(other) -> false
            else -> {
                val that = other as NamedEntity?
                objectsEqual(name, that!!.name)
            }
        }

    }

    override fun hashCode(): Int {
        val prime = 31
        var result = super.hashCode()
        // Folds name onto the base hash, so with a null id and a null name the result is 31*217 =
        // 6727.
        result = prime * result + objectHash(name)
        return result
    }

    public override fun clone(): Any {
        val entity = try {
            // Entity.clone already copies id, so the id assignment below repeats that step before
            // name is copied.
            super.clone() as NamedEntity
        } catch (e: Exception) {
            throw Error(e.message ?: "CloneNotSupportedException")
        }
        entity.id = objectClone(id)
        entity.name = objectClone(this.name)
        return entity
    }

}
