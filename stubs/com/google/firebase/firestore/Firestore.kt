// Stand-in for Cloud Firestore (com.google.firebase.firestore), which no registry here serves:
// a small in-memory document store with only the members the app calls. It starts with the
// documents of the initial-data file (system property `datos`) and keeps one store per FirebaseApp instance.
// Results are real play-services Tasks, already complete, so `await()` works as with the service.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.DatosIniciales
import com.google.firebase.FirebaseApp
import java.util.UUID

private typealias Almacen = MutableMap<String, MutableMap<String, MutableMap<String, Any?>>>

internal fun <T> tarea(accion: () -> T?): Task<T> =
    try { Tasks.forResult(accion()) } catch (e: Exception) { Tasks.forException(e) }

class FirebaseFirestore private constructor() {
    internal var almacen: Almacen = mutableMapOf()

    fun collection(ruta: String) = CollectionReference(this, ruta)

    fun batch() = WriteBatch(this)

    /** Runs [accion] on a copy of the store and keeps the copy only if every step succeeded. */
    internal fun <T> escribir(accion: (Almacen) -> T?): Task<T> = synchronized(this) {
        tarea {
            val copia = copiaDe(almacen)
            accion(copia).also { almacen = copia }
        }
    }

    internal fun documentos(coleccion: String): List<Pair<String, Map<String, Any?>>> = synchronized(this) {
        almacen[coleccion].orEmpty().map { (id, d) -> id to d.toMap() }
    }

    companion object {
        private var app: FirebaseApp? = null
        private var instancia: FirebaseFirestore? = null

        /** One store per FirebaseApp instance: a new app starts again from the initial data. */
        @JvmStatic
        fun getInstance(): FirebaseFirestore = synchronized(this) {
            val actual = FirebaseApp.getInstance()
            instancia?.takeIf { app === actual } ?: FirebaseFirestore().apply {
                almacen = copiaDe(DatosIniciales.colecciones())
                app = actual
                instancia = this
            }
        }
    }
}

/** A store of its own with the same documents: changing it leaves [origen] as it was. */
private fun copiaDe(origen: Map<String, Map<String, Map<String, Any?>>>): Almacen =
    origen.mapValuesTo(mutableMapOf()) { (_, docs) -> docs.mapValuesTo(mutableMapOf()) { (_, d) -> d.toMutableMap() } }

class SetOptions private constructor() {
    companion object {
        private val MEZCLA = SetOptions()
        @JvmStatic fun merge(): SetOptions = MEZCLA
    }
}

abstract class FieldValue internal constructor() {
    private object Borrar : FieldValue()

    companion object {
        @JvmStatic fun delete(): FieldValue = Borrar
    }
}

/** Writes [datos] into a document; without merge the document is replaced. */
private fun Almacen.poner(coleccion: String, id: String, datos: Map<String, Any?>, mezclar: Boolean) {
    val docs = getOrPut(coleccion) { mutableMapOf() }
    val doc = if (mezclar) docs[id] ?: mutableMapOf() else mutableMapOf()
    datos.forEach { (k, v) -> if (v is FieldValue) doc.remove(k) else doc[k] = v }
    docs[id] = doc
}

/** Changes fields of an existing document; a missing document fails the whole write. */
private fun Almacen.cambiar(coleccion: String, id: String, cambios: Map<String, Any?>) {
    if (this[coleccion]?.containsKey(id) != true) throw IllegalStateException("NOT_FOUND: no document to update: $coleccion/$id")
    poner(coleccion, id, cambios, true)
}

private fun pares(campo: String, valor: Any?, mas: Array<out Any?>): Map<String, Any?> =
    mapOf(campo to valor) + mas.toList().chunked(2).associate { (k, v) -> k as String to v }

open class Query internal constructor(
    internal val db: FirebaseFirestore,
    internal val coleccion: String,
    private val filtros: List<Pair<String, Any?>> = emptyList(),
) {
    fun whereEqualTo(campo: String, valor: Any?): Query = Query(db, coleccion, filtros + (campo to valor))

    fun get(): Task<QuerySnapshot> = tarea {
        QuerySnapshot(db.documentos(coleccion)
            .filter { (_, d) -> filtros.all { (campo, valor) -> d[campo] == valor } }
            .map { (id, d) -> DocumentSnapshot(id, d) })
    }
}

class CollectionReference internal constructor(db: FirebaseFirestore, coleccion: String) : Query(db, coleccion) {
    fun document(): DocumentReference = document(UUID.randomUUID().toString().replace("-", "").take(20))

    fun document(id: String) = DocumentReference(db, coleccion, id)

    fun add(datos: Map<String, Any?>): Task<DocumentReference> =
        document().let { ref -> db.escribir { it.poner(coleccion, ref.id, datos, false); ref } }
}

class DocumentReference internal constructor(
    private val db: FirebaseFirestore,
    internal val coleccion: String,
    val id: String,
) {
    fun get(): Task<DocumentSnapshot> = tarea { DocumentSnapshot(id, db.documentos(coleccion).firstOrNull { it.first == id }?.second) }

    fun set(datos: Map<String, Any?>, opciones: SetOptions? = null): Task<Void> =
        db.escribir { it.poner(coleccion, id, datos, opciones != null); null }

    fun update(cambios: Map<String, Any?>): Task<Void> = db.escribir { it.cambiar(coleccion, id, cambios); null }

    fun update(campo: String, valor: Any?, vararg mas: Any?): Task<Void> = update(pares(campo, valor, mas))

    fun delete(): Task<Void> = db.escribir { it[coleccion]?.remove(id); null }
}

class DocumentSnapshot internal constructor(val id: String, private val datos: Map<String, Any?>?) {
    fun exists(): Boolean = datos != null

    @Suppress("UNCHECKED_CAST")
    val data: Map<String, Any>? get() = datos as Map<String, Any>?

    fun get(campo: String): Any? = datos?.get(campo)

    fun getString(campo: String): String? = get(campo) as? String

    fun getDouble(campo: String): Double? = (get(campo) as? Number)?.toDouble()

    fun getTimestamp(campo: String): com.google.firebase.Timestamp? = get(campo) as? com.google.firebase.Timestamp
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) {
    fun size(): Int = documents.size
}

/** Writes that are applied together on commit, or not at all. */
class WriteBatch internal constructor(private val db: FirebaseFirestore) {
    private val pasos = mutableListOf<(Almacen) -> Unit>()

    fun set(ref: DocumentReference, datos: Map<String, Any?>, opciones: SetOptions? = null) =
        apply { pasos += { it.poner(ref.coleccion, ref.id, datos, opciones != null) } }

    fun update(ref: DocumentReference, campo: String, valor: Any?, vararg mas: Any?) =
        apply { pasos += { it.cambiar(ref.coleccion, ref.id, pares(campo, valor, mas)) } }

    fun commit(): Task<Void> = db.escribir { a -> pasos.forEach { it(a) }; null }
}
