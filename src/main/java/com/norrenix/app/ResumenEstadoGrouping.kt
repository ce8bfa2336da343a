package com.norrenix.app

import com.google.firebase.firestore.DocumentSnapshot

/**
 * Lets documents be counted or folded by their estado field with Kotlin's Grouping operations.
 */
class ResumenEstadoGrouping(private val source: Iterable<DocumentSnapshot>) :
    Grouping<DocumentSnapshot, String> {
    override fun sourceIterator(): Iterator<DocumentSnapshot> = source.iterator()

    /**
     * Documents without an estado string all fall under the single "SIN ESTADO" key.
     */
    override fun keyOf(element: DocumentSnapshot): String = element.getString("estado") ?: "SIN ESTADO"
}
